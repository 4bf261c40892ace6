/*
 * Static cache of intersection volumes keyed by the concatenation of two entity strings, valid for
 * one volume id at a time. Adding a value for a different volume id empties the map and switches
 * to that id. Lookups for any other id return null. The state is shared by every caller in the
 * process.
 */
package dfki.km.medico.srdb.datatypes.measures;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Class which holds cashed values of intersection volumes for two anatomical entity ids.
 * This class will contain the computed vaues and store them.
 * 
 *
 */
public class InclusionCash {
	/**
	 * The volume id which is cashed currently
	 */
	private static String volumeId = "";

	/**
	 * Map holding the computed volumes
	 */
	private static Map<String, Double> cashMap = Maps.newHashMap();
	
	/**
	 * Method to add a intersection volumes in the cash
	 * @param entityString1 first entity
	 * @param entityString2 second entity
	 * @param volumeID volumeID the volume id to which the entities belong
	 * @param volume the computed volume
	 */
	public static void addIntersectionVolume(final String entityString1, final String entityString2, final String volumeID, Double volume){
		//set new cashid
		if(!volumeId.equals(volumeID)){
			// Only one volume's values are kept; switching volume discards all earlier entries
			// before the new one is stored.
			cashMap.clear();
			volumeId = volumeID;
		}
		
		//add in both directions
		cashMap.put(entityString1 + entityString2, volume);
		// Storing both concatenation orders lets getIntersectionVolume answer for either argument
		// order without a second lookup.
		cashMap.put(entityString2 + entityString1, volume);
	}
	
	/**
	 * 
	 * @param entityString1 first entity
	 * @param entityString2 second entity
	 * @param volumeID volumeID the volume id to which the entities belong
	 * @return <code>null</code> or the intersection volume of the two entities
	 */
	public static Double getIntersectionVolume(final String entityString1, final String entityString2, final String volumeID){
		// A lookup for any id other than the current one misses without touching the map; null can
		// also mean the pair was never added.
		if(!volumeId.equals(volumeID)){
			return null;
		}
		else
			return cashMap.get(entityString1 + entityString2);
	}
}
