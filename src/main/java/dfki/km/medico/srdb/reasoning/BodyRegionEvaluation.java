/*
 * Reads the saved body region comparisons and sorts each volume into one of four tallies: metadata
 * unusable, content empty, match or mismatch. It prints every mismatch and then the totals.
 */
package dfki.km.medico.srdb.reasoning;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.TreeSet;

public class BodyRegionEvaluation {
	
	public static void main(String[] args) {
		// If the file cannot be read the list is null.
		List<BodyRegionCheckResult> results = loadBodyRegionResults();
		//evaluate results against Rules
		processResults(results);
	}

	private static void processResults(List<BodyRegionCheckResult> results) {
		int equals = 0;
		int unequal = 0;
		int metadataEmpty = 0;
		int bodyEmpty = 0;
		for (BodyRegionCheckResult r : results){
			// A volume showing both pelvis and thorax is taken to show abdomen too; this changes
			// the loaded object before it is compared.
			if (r.getImageContentBodyRegion().contains("pelvis") && r.getImageContentBodyRegion().contains("thorax")){
				r.getImageContentBodyRegion().add("abdomen");
			}
			// Metadata that is null, shorter than 3 characters or "error" is counted and skipped
			// first, so a volume with both sides empty lands in metadataEmpty.
			if (r.getMetadataBodyRegion() == null || r.getMetadataBodyRegion().length()<3 || r.getMetadataBodyRegion().equals("error")){metadataEmpty++; continue;}
			if (r.getImageContentBodyRegion().size() == 0){bodyEmpty++; continue;}
			// A match needs the normalized metadata region to be one of the content regions, not
			// the only one.
			if (r.getImageContentBodyRegion().contains(convertMetadataRepresentation(r.getMetadataBodyRegion()))){equals++;}
			else {System.out.println(r.toString());unequal++;}
		}
		
		System.out.println("equal:"+equals);
		System.out.println("unequal:"+unequal);
		System.out.println("metadataEmpty:"+metadataEmpty);
		System.out.println("bodyEmpty:"+bodyEmpty);
	}

	/**
	 * Lowercases the region and maps "chest" to "thorax", e.g. "CHEST" gives "thorax" and "Pelvis"
	 * gives "pelvis".
	 */
	private static String convertMetadataRepresentation(String s) {
		String result = s.toLowerCase();
		if (s.toLowerCase().equals("chest")){
			return "thorax";
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static List<BodyRegionCheckResult> loadBodyRegionResults() {
		List<BodyRegionCheckResult> result = null;
		
		XStream xs = new XStream(new DomDriver()); 
		// reads the region sets without the reflection on TreeSet that Java 17 denies
		xs.registerConverter(new CollectionConverter(xs.getMapper(), TreeSet.class));
		FileInputStream fis;
		try {
			fis = new FileInputStream("src/main/resources/bodyRegion-comparison.xml");
			// XStream returns Object, hence the unchecked cast to the list type.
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
