/*
 * Contract for rewriting the keys of a label-to-count map in place.
 */
package dfki.km.medico.srdb.evaluation;

import java.util.Map;

public  interface Axisnormlization {
	
	public void normalize (Map<String, Integer> frequency);
}
