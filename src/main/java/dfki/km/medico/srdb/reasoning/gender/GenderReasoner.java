/*
 * Compares two gender values for each image acquisition: one that GenericReasoner derives from
 * image content, and one it reads from metadata. Each pair is stored under its acquisition ID, and
 * pairs that differ are printed. The whole map is then written as XStream XML to
 * src/main/resources/gender-comparison.xml, which is the file GenderReasonerEvaluation loads.
 */
package dfki.km.medico.srdb.reasoning.gender;

import com.thoughtworks.xstream.XStream;

import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;
import dfki.km.medico.srdb.reasoning.GenericReasoner;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class GenderReasoner {
	private final static Logger logger = Logger.getLogger(GenderReasoner.class
			.getCanonicalName());
	/**
	 * Maps each acquisition ID to a two-element array: index 0 is the image-content gender and
	 * index 1 is the metadata gender, the order the evaluation reads them in.
	 */
	private static Map<String, String[]> volumeGenders = new HashMap<String, String[]>();

	public static void main(String[] args) throws RemoteException {

		PropertyConfigurator
				.configure("src/main/resources/config/log4j.properties");

		Collection<String> allIds = SRDBStatisticsCommons
				.getImageAcquisitonIDs();
		int errorcounter = 0;
		for (String id : allIds) {
			String imageContentGender = GenericReasoner.getInstance()
					.getGenderFromImageContent(id);
			String metadataGender = GenericReasoner.getInstance()
					.getGenderFromMetadata(id);
			// Counts acquisitions whose metadata lookup returned the string "error"; these are
			// still stored and compared like any other pair.
			if (metadataGender.equals("error"))
				errorcounter++;
			logger.info("volume:" + id + " image:" + imageContentGender
					+ " metadata:" + metadataGender);
			volumeGenders.put(id, new String[] { imageContentGender,
					metadataGender });
		}

		System.out.println("Differences:");
		for (String key : volumeGenders.keySet()) {
			if (!volumeGenders.get(key)[0].equals(volumeGenders.get(key)[1])) {
				System.out.println(volumeGenders.get(key)[0] + " "
						+ volumeGenders.get(key)[1] + " " + key);
			}
		}

		XStream xs = new XStream();
		try {

			FileOutputStream fs = new FileOutputStream(
					"src/main/resources/gender-comparison.xml");

			xs.toXML(volumeGenders, fs);
			fs.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		logger
				.info("Storing results to src/main/resources/gender-comparison.xml");
		System.out.println("errors: " + errorcounter);

	}
}
