/*
 * Rewrites short anatomical labels stored on spatial entities into full FMA ontology URIs, running
 * in its own thread and reporting through a ProgressPanel. It loads every entity from a new
 * SRDBEndpoint and skips those whose label already starts with "http". It maps six known short
 * names to their URIs and writes each changed entity back with its own update call. Any other
 * label is only logged, and finishBar is called once the loop ends.
 */
package dfki.km.medico.srdb.gui.threads;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.gui.dialogs.ProgressPanel;

import java.util.List;

import org.apache.log4j.Logger;
import org.perf4j.log4j.Log4JStopWatch;

/**
 * This correct obviously wrong anatomical concept set by previously imported entries.
 * 
 */
public class AnatomicalConceptCorrectorThread extends Thread {
    private static final Logger logger = Logger.getLogger(AnatomicalConceptCorrectorThread.class.getCanonicalName());
    private ProgressPanel panel;

    public AnatomicalConceptCorrectorThread(ProgressPanel panel) {
        super("Anatomical Concept Corrector");
        this.panel = panel;
    }

    @Override
    public void run() {
        // The measured time covers endpoint creation and the whole correction loop, up to the stop
        // call at the end.
        Log4JStopWatch watch = new Log4JStopWatch("AnatomicalConceptCorrectorThread.run");
        panel.setBarText("Creating SRDB Endpoint...");
        SRDBEndpoint endpoint = new SRDBEndpoint();
        panel.setBarText("Correcting anatomical concepts");
        List<SpatialEntity> allSpatialEntities = endpoint.getAll();
        for (SpatialEntity s : allSpatialEntities) {
            // A label that already begins with "http" is treated as a URI and left alone, so
            // running the thread again changes nothing for entities it has already corrected.
            if (!s.getAnatomicalEntity().startsWith("http")) {
                if (s.getAnatomicalEntity().equals("KidneyLeft")) {
                    s.setAnatomicalEntity("http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Left_kidney");
                    // Each entity is written back as soon as it is changed, so entities corrected
                    // before a failure stay corrected.
                    endpoint.update(s);
                } else if (s.getAnatomicalEntity().equals("KidneyRight")) {
                    s.setAnatomicalEntity("http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Right_kidney");
                    endpoint.update(s);
                } else if (s.getAnatomicalEntity().equals("LungLeft")) {
                    s.setAnatomicalEntity("http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Left_lung");
                    endpoint.update(s);
                } else if (s.getAnatomicalEntity().equals("LungRight")) {
                    s.setAnatomicalEntity("http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Right_lung");
                    endpoint.update(s);
                } else if (s.getAnatomicalEntity().equals("Bladder")) {
                    s.setAnatomicalEntity("http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Urinary_Bladder");
                    endpoint.update(s);
                } else if (s.getAnatomicalEntity().equals("Heart")) {
                    s.setAnatomicalEntity("http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Heart");
                    endpoint.update(s);
                } else {
                    // Unknown short labels stay as they are and only produce a warning, so they
                    // show up again on every run.
                    logger.warn("Don't know how to handle " + s.getAnatomicalEntity());
                }
            }
        }
        panel.setBarText("Done");
        panel.finishBar();
        watch.stop();
    }
}
