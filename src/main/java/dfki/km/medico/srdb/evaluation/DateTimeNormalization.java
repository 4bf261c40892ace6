/*
 * Collapses frequency keys that are XML Schema dateTime strings to their calendar day, adding up
 * the counts that fall on the same day.
 */
package dfki.km.medico.srdb.evaluation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

public class DateTimeNormalization implements Axisnormlization {

	private static final Logger logger = Logger.getLogger(DateTimeNormalization.class);
	
	@Override
	public void normalize (final Map<String, Integer> frequency)
	{
		// Loops over a copy of the keys so entries can be removed and re-added during the loop;
		// keys that cannot be parsed stay as they are.
		Set<String> keys = new HashSet<String>(frequency.keySet());
		Calendar date = null;
		Integer value = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = "";
		for (String key : keys) {
			try {
				// parseDateTime accepts the xsd:dateTime lexical form, and only its yyyy-MM-dd
				// part survives the formatting, with the day taken in the JVM default time zone.
				date = DatatypeConverter.parseDateTime(key);
				dateString = df.format(date.getTime());
			} catch (IllegalArgumentException e) {
				logger.error("Cannot format given Object as a Date:" + key);
				continue;
			}
			value = frequency.get(key);
			frequency.remove(key);
			if (frequency.get(dateString) != null) {
				frequency.put(dateString, frequency.get(dateString) + value);
			} else
				frequency.put(dateString, value);

		}

	}

}
