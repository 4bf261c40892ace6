/*
 * Counts, for each image acquisition ID from SRDBStatisticsCommons, how many images in the RDF
 * store name that ID as their containing series, printing each count as it goes. The ID-to-count
 * map is collected in a static field and then written as XStream XML to
 * src/main/resources/SlicesPerVolume.xml, which SlicesPerVolumeEvaluation reads back.
 */
package dfki.km.medico.srdb.evaluation;

import com.thoughtworks.xstream.XStream;

import dfki.km.medico.srdb.evaluation.utils.SRDBRDFRepository;
import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;
import dfki.km.medico.tsa.generated.unified.DicomImage;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.ModelSet;
import org.ontoware.rdf2go.model.QueryResultTable;
import org.ontoware.rdf2go.model.QueryRow;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class SlicesPerVolumeDatamining {
  private static Map<String, Integer> results = new HashMap<String, Integer>();
  private final static Logger logger = Logger.getLogger(SlicesPerVolumeDatamining.class.getCanonicalName());

  public static void main(String[] args) {
    PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
    ModelSet modelSet = SRDBRDFRepository.initModelSet();
    Collection<String> allIds = SRDBStatisticsCommons.getImageAcquisitonIDs();
    for (String id : allIds) {
      // Each ID is turned into a URI node so its SPARQL form can be placed directly in the triple
      // pattern.
      String query = "SELECT ?image WHERE {?image " + DicomImage.CONTAINEDINSERIES.toSPARQL() + " " + new URIImpl(id).toSPARQL() + " . }";
      QueryResultTable result = modelSet.sparqlSelect(query);
      int i = 0;
      ClosableIterator<QueryRow> iter = result.iterator();
      // Rows are only counted: the update step calls next to advance, and its return value is
      // discarded.
      for (; iter.hasNext(); iter.next()) {
        i++;
      }
      results.put(id, i);
      iter.close();
      System.out.println(i + "\t" + id);
    }

    XStream xs = new XStream();
    try {
      FileOutputStream fs = new FileOutputStream("src/main/resources/SlicesPerVolume.xml");
      xs.toXML(results, fs);
      fs.close();
    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // This message is logged after the write attempt, also when writing failed.
    logger.info("Storing results to src/main/resources/SlicesPerVolume.xml");
  }
}
