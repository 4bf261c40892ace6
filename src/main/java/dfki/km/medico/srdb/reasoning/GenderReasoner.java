/*
 * Compares the gender found in each volume's image content with the gender in its metadata. It
 * logs each pair and prints the IDs where they differ. It saves all pairs as XML and prints how
 * many metadata lookups reported "error".
 */
package dfki.km.medico.srdb.reasoning;

import com.thoughtworks.xstream.XStream;

import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;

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

	private static final Logger logger = Logger.getLogger(GenderReasoner.class.getCanonicalName());
	
	/**
	 * Volume ID to a pair: index 0 is the image content gender, index 1 the metadata gender.
	 */
	private static Map<String,String[]> volumeGenders = new HashMap<String,String[]>();
	
	/**
	 * SRDB reasoner to extract additional information out of SRDB data.
	 * 
	 */
	public static void main(String[] args) throws RemoteException {
		
		
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
		Collection<String> allIds = SRDBStatisticsCommons.getImageAcquisitonIDs();
		int errorcounter = 0;
		for (String id : allIds){
			
			String imageContentGender = GenericReasoner.getInstance().getGenderFromImageContent(id);
			
			String metadataGender = GenericReasoner.getInstance().getGenderFromMetadata(id);
			
			// Only metadata errors are counted. A null from the metadata lookup would throw here.
			if (metadataGender.equals("error")){
				errorcounter++;
			}
			
			logger.info("volume:"+id+" image:"+imageContentGender+" metadata:"+metadataGender);
			
			volumeGenders.put(id, new String[]{imageContentGender,metadataGender});
		}
		System.out.println("Differences:");
		for (String key : volumeGenders.keySet()){
			// Each difference prints as "image metadata id", in HashMap order.
			if (!volumeGenders.get(key)[0].equals(volumeGenders.get(key)[1])){
				System.out.println(volumeGenders.get(key)[0]+" "+volumeGenders.get(key)[1]+" "+key);
			}
		}
		//storing results
		XStream xs = new XStream(); 
		FileOutputStream fs;
		try {
			fs = new FileOutputStream("src/main/resources/gender-comparison.xml");
			// The whole map, with the string pairs, goes into one XML file.
			xs.toXML(volumeGenders, fs);
			fs.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		logger.info("Storing results to src/main/resources/gender-comparison.xml");
		
		System.out.println("errors: "+errorcounter);
	}

}
