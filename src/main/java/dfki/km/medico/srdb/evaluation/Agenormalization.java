/*
 * Re-buckets a frequency map whose keys are ages in days into ages in whole years, adding up the
 * counts that land in the same year.
 */
package dfki.km.medico.srdb.evaluation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class Agenormalization implements Axisnormlization {

	private static final Logger logger = Logger.getLogger(Agenormalization.class);
	
	@Override
	public void normalize(Map<String, Integer> frequency) {
		// Loops over a copy of the keys because keys are removed during the loop. The year counts
		// are gathered apart, so a year is never read again as a day count.
		Set<String> keys = new HashSet<String>(frequency.keySet());
		Map<String, Integer> years = new HashMap<String, Integer>();
		String age = "";
		Integer value = null;
		
		for (String key : keys) {
			try {
				// Integer division truncates, so 400 and 700 both become 1 and 730 becomes 2;
				// non-numeric keys are logged and left in place.
				age = String.valueOf(Integer.parseInt(key) / 365);
			} catch (NumberFormatException e) {
				logger.error("could not convert age: " + key);
				continue;
			}
			value = frequency.get(key);
			frequency.remove(key);
			// several day counts fall into the same year, so add them up
			if (years.get(age) != null) {
				years.put(age, years.get(age) + value);
			} else
				years.put(age, value);
		}
		frequency.putAll(years);
	}

}
