/*
 * Command-line run that takes every image acquisition id and asks the shared reasoner for the body
 * regions found in the image content and the region named in the metadata. It prints each combined
 * result. The whole list is then written as XML to the file the evaluation class reads back. It
 * also counts volumes whose metadata lookup returned the "error" marker.
 */
package dfki.km.medico.srdb.reasoning.bodyregion;

import com.thoughtworks.xstream.XStream;

import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;
import dfki.km.medico.srdb.reasoning.GenericReasoner;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This class can be used to process afterwards the metadata and the image content
 * based capture body regions 
 *
 */
public class BodyRegionReasoner {

	private static final Logger logger = Logger.getLogger(BodyRegionReasoner.class.getCanonicalName());
	/**
	 * Static list that collects one result per id during the loop and is serialized in one piece
	 * at the end.
	 */
	private static List<BodyRegionCheckResult> result = new LinkedList<BodyRegionCheckResult>();
	
	public static void main(String[] args) throws RemoteException {
		// Logging is configured before any reasoner call, so the reasoner's connection and query
		// logging uses these settings.
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
		
		int errorcounter = 0;
		
		Collection<String> allIds = SRDBStatisticsCommons.getImageAcquisitonIDs();
		for (String id: allIds) {
			BodyRegionCheckResult r = new BodyRegionCheckResult();
			r.setVolumeID(id);
			r.setImageContentBodyRegion(GenericReasoner.getInstance().getBodyRegionFromImageContent(id));
			r.setMetadataBodyRegion(GenericReasoner.getInstance().getBodyRegionFromMetadata(id));
			System.out.println(r.toString());
			// Counts volumes whose metadata gave no body region.
			if (r.getMetadataBodyRegion().equals("error"))
				errorcounter++;
			result.add(r);
		}
		
		// The file is written only after every id has been processed, so a RemoteException inside
		// the loop ends the run before anything is stored.
		XStream xs = new XStream();
		try {
			FileOutputStream fs = new FileOutputStream("src/main/resources/bodyRegion-comparison.xml");
			xs.toXML(result, fs);
			fs.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		// This is logged after the write attempt, even when that attempt failed and only printed a
		// stack trace.
		logger.info("Storing results to " + "src/main/resources/bodyRegion-comparison.xml");
		System.out.println("errors: " + errorcounter);
	}
}
