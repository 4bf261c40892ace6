package dfki.km.medico.srdb.evaluation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartPanel;
import org.ontoware.rdf2go.model.node.URI;

/**
 * Base of the evaluations of the corpus metadata: counts of the values of one property, charted
 * as bars and as a pie.
 */
public abstract class Evaluation {

	/**
	 * The display name, used as chart title and as file name.
	 */
	protected String name;

	/**
	 * The evaluated property.
	 */
	protected URI property;

	/**
	 * Normalizes the counted values before they are charted; null for none.
	 */
	protected Axisnormlization normalizer;

	public Evaluation() {
	}

	public void setNormalizer(Axisnormlization normalizer) {
		this.normalizer = normalizer;
	}

	public abstract void evaluate();

	public abstract ChartPanel plotBar();

	public abstract ChartPanel plotPie();

	/**
	 * Creates a display name from the fragment of a property URI: "studyDescription" becomes
	 * "Study Description".
	 */
	public static String createName(String fragment) {
		String words = fragment.replaceAll("([a-z])([A-Z])", "$1 $2");
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}

	/**
	 * @return the entries of the map, by value, the largest first
	 */
	public static List<Map.Entry<String, Integer>> sortValueMap(Map<String, Integer> map) {
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
		Collections.sort(entries, Collections.reverseOrder(Map.Entry.<String, Integer> comparingByValue()));
		return entries;
	}

	/**
	 * @return the entries of the map, by key
	 */
	public static List<Map.Entry<String, Integer>> sortKeyMap(Map<String, Integer> map) {
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
		Collections.sort(entries, Map.Entry.<String, Integer> comparingByKey());
		return entries;
	}
}
