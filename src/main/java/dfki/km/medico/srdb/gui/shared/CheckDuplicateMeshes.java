/*
 * Command-line check that takes each image acquisition ID and counts how often each anatomical
 * entity occurs among the spatial entities fetched from an SRDBEndpoint. It prints every entity
 * seen twice or more. The histogram is rebuilt for each ID, and each run starts the totals in the
 * two public static fields afresh.
 */
package dfki.km.medico.srdb.gui.shared;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CheckDuplicateMeshes {

	private static Map<String, Integer> conceptHistogram = new HashMap<String, Integer>();

	public static int seriesWithDuplicateMeshes = 0;

	public static List<String> volumeIdsWithDuplicateMeshes = new LinkedList<String>();

	public static void main(String[] args) {
		seriesWithDuplicateMeshes = 0;
		volumeIdsWithDuplicateMeshes = new LinkedList<String>();
		Collection<String> allIds = SRDBStatisticsCommons
				.getImageAcquisitonIDs();

		SRDBEndpoint endpoint = new SRDBEndpoint();

		for (String id : allIds) {
			List<SpatialEntity> entities = endpoint.getAll(null, id);

			// A fresh map for each ID, so counts from one volume never carry into the next.
			conceptHistogram = new HashMap<String, Integer>();

			System.out.println(id);
			for (SpatialEntity se : entities) {
				addToHistogram(se.getAnatomicalEntity());
			}

			printHistogram(id);
		}

	}

	private static void printHistogram(String volumeId) {

		boolean hasDuplicates = false;

		for (Iterator iterator = conceptHistogram.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			if ( conceptHistogram.get(key).intValue() >= 2) {
				System.out.println(conceptHistogram.get(key) + "\t" + key);
				// Counts repeated concepts, not volumes: a volume with two repeated concepts adds
				// 2.
				seriesWithDuplicateMeshes++;
				hasDuplicates = true;
			}
		}

		if ( hasDuplicates )
			volumeIdsWithDuplicateMeshes.add(volumeId);
	}

	private static void addToHistogram(String concept) {
		// The first occurrence stores 1 and each later one adds one, so a concept seen three times
		// ends at 3.
		if (conceptHistogram.containsKey(concept)) {
			int counter = conceptHistogram.get(concept).intValue();
			conceptHistogram.put(concept, counter + 1);
		} else {
			conceptHistogram.put(concept, 1);
		}

	}

}
