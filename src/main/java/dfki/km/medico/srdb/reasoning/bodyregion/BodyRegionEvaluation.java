/*
 * Reads the stored body-region comparisons back from XML and tallies how often the metadata region
 * agrees with the regions inferred from image content. Each result lands in exactly one of four
 * counters. Each mismatch is printed and its raw metadata value is counted in a static histogram,
 * which is printed after the counters.
 */
package dfki.km.medico.srdb.reasoning.bodyregion;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class BodyRegionEvaluation {

	/**
	 * Keyed by the metadata text as stored, not lower-cased, so "CHEST" and "chest" are counted
	 * separately.
	 */
	private static Map<String, Integer> histogram = new HashMap<String, Integer>();
	
	public static void main(String[] args) {

		List<BodyRegionCheckResult> results = loadBodyRegionResults();
		processResults(results);
	}
	
	private static void addToHistogram(String key) {
		if (histogram.containsKey(key)) {
			histogram.put(key, histogram.get(key) + 1);
		}
		else {
			histogram.put(key, 1);
		}
	}

	private static void printHistogram() {
		for (String key: histogram.keySet()) {
			System.out.println(key + " => " + histogram.get(key));
		}
	}

	private static void processResults(List<BodyRegionCheckResult> results) {
		int equals = 0, unequal = 0, metadataEmpty = 0, bodyEmpty = 0;
			
		for (BodyRegionCheckResult r: results) {
			// A volume showing both pelvis and thorax is taken to cover the abdomen as well. This
			// changes the loaded set in place, before the comparison.
			if (r.getImageContentBodyRegion().contains("pelvis") && r.getImageContentBodyRegion().contains("thorax"))
				r.getImageContentBodyRegion().add("abdomen");
			
			// Metadata is unusable when it is missing, shorter than three characters, or the
			// "error" marker the metadata lookup returns when nothing is found.
			if (r.getMetadataBodyRegion() == null 
					|| r.getMetadataBodyRegion().length() < 3
					|| r.getMetadataBodyRegion().equals("error")) {
				metadataEmpty++;
			}
			//contains big problems => comparison not possible
			else {
				if (r.getImageContentBodyRegion().size() == 0)
					bodyEmpty++;
				else if (r.getImageContentBodyRegion().contains(convertMetadataRepresentation(r.getMetadataBodyRegion()))) {
					equals++; 			
				}
				else  {
					System.out.println(r.toString());
					unequal++;
					addToHistogram(r.getMetadataBodyRegion());
				}
			}
		}
		
		System.out.println("equal:" + equals);
		System.out.println("unequal:" + unequal);
		System.out.println("metadataEmpty:" + metadataEmpty);
		System.out.println("bodyEmpty:" + bodyEmpty);
		printHistogram();
	}
	

	/**
	 * Lower-cases the value and maps "chest" to "thorax"; any other value is only lower-cased.
	 */
	private static String convertMetadataRepresentation(String s) {
		String result = s.toLowerCase();
		if (s.toLowerCase().equals("chest"))
			result = "thorax";
		return result;
	}

	private static List<BodyRegionCheckResult> loadBodyRegionResults() {
		// Stays null when the file is missing or unreadable, because those errors are only
		// printed.
		List<BodyRegionCheckResult> result = null;
		XStream xs = new XStream(new DomDriver());
		// reads the region sets without the reflection on TreeSet that Java 17 denies
		xs.registerConverter(new CollectionConverter(xs.getMapper(), TreeSet.class));
		try {
			FileInputStream fis = new FileInputStream("src/main/resources/bodyRegion-comparison.xml");
			result = (List<BodyRegionCheckResult>) xs.fromXML(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	

}
