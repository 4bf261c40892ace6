/*
 * For every image acquisition ID it asks GenericReasoner for the body regions seen in the image
 * content and the region from the metadata. It prints each pairing and collects them in a static
 * list. It then writes the list as XML to the file that BodyRegionEvaluation later reads, and
 * prints how many volumes reported "error".
 */
package dfki.km.medico.srdb.reasoning;

import com.thoughtworks.xstream.XStream;

import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class BodyRegionReasoner {

	private static final Logger logger = Logger.getLogger(BodyRegionReasoner.class.getCanonicalName());
	/**
	 * Static, so results pile up across calls of main within one JVM.
	 */
	private static List<BodyRegionCheckResult> result = new LinkedList<BodyRegionCheckResult>();
	
	/**
	 * SRDB reasoner to extract additional information out of SRDB data.
	 * 
	 */
	
	public static void main(String[] args) throws RemoteException {
		
		// Logging has to be configured before the reasoner calls below log anything.
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
			int errorcounter = 0;
			Collection<String> allIds = SRDBStatisticsCommons.getImageAcquisitonIDs();
			for (String id : allIds){
				BodyRegionCheckResult r = new BodyRegionCheckResult();
				r.setVolumeID(id);
				r.setImageContentBodyRegion(GenericReasoner.getInstance().getBodyRegionFromImageContent(id));
				r.setMetadataBodyRegion(GenericReasoner.getInstance().getBodyRegionFromMetadata(id));
				System.out.println(r.toString());
				// Counts volumes whose metadata gave no body region.
				if (r.getMetadataBodyRegion().equals("error")){errorcounter++;}
				result.add(r);
			}
			//save Result to xml
			XStream xs = new XStream(); 
			FileOutputStream fs;
			try {
				fs = new FileOutputStream("src/main/resources/bodyRegion-comparison.xml");
			// XStream serializes the whole list, including each result's region set.
			xs.toXML(result, fs);
			fs.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			// Logged whether or not the write succeeded.
			logger.info("Storing results to src/main/resources/bodyRegion-comparison.xml");
			System.out.println("errors: "+errorcounter);
	}

}
