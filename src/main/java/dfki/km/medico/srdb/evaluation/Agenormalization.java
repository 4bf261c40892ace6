/*
 * Re-buckets a frequency map whose keys are ages in days into ages in whole years, adding up the
 * counts that land in the same year.
 */
package dfki.km.medico.srdb.evaluation;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class Agenormalization implements Axisnormlization {

	private static final Logger logger = Logger.getLogger(Agenormalization.class);
	
	@Override
	public void normalize(Map<String, Integer> frequency) {
		// Loops over a copy of the keys because keys are removed and added during the loop.
		Set<String> keys = new HashSet<String>(frequency.keySet());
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
			if (frequency.get(age) != null) {
				frequency.put(age, frequency.get(age) + value);
			} else
				frequency.put(age, value);
		}
	}

}
