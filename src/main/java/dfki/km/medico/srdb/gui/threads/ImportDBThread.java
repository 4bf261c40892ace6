/*
 * Reads spatial entities from a file and adds each one to the SRDB in its own thread, reporting
 * progress on a ProgressPanel. SRDBImporter is asked for one entity at a time until it returns
 * null, and each entity is added through the endpoint as it arrives. Open and read failures are
 * shown on the panel and logged, and finishBar is called on both the success path and the caught
 * failure paths.
 */
package dfki.km.medico.srdb.gui.threads;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.gui.dialogs.ProgressPanel;
import dfki.km.medico.srdb.gui.shared.SRDBImporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * This thread imports a given file into the srdb
 * 
 */
public class ImportDBThread extends Thread {

    private static final Logger logger = Logger.getLogger(ImportDBThread.class);
    private final File file;
    private final ProgressPanel panel;

    public ImportDBThread(File file, ProgressPanel panel) {
        super("Import DB Thread");
        this.file = file;
        this.panel = panel;
    }

    @Override
    public void run() {

        panel.setBarText("Creating SRDB Endpoint...");
        SRDBEndpoint endpoint = new SRDBEndpoint();
        try {
            SRDBImporter importer = new SRDBImporter(file.getAbsolutePath());
            panel.setBarText("Importing DB...");
            SpatialEntity currentEntity;
            // Each call yields the next entity, and null ends the import; entities added before a
            // read failure stay in the store.
            while ((currentEntity = importer.getSpatialEntities()) != null) {
                endpoint.add(currentEntity);
            }
            logger.info("Finished import from " + file.getAbsolutePath());
            panel.setBarText("Finished Import from " + file.getName());
        } catch (FileNotFoundException e) {
            panel.setBarText("Could not find file " + file.getName());
            logger.error("Could not find file " + file.getAbsolutePath(), e);
        } catch (IOException e) {
            panel.setBarText("Could not read file " + file.getName());
            logger.error("Could not read file " + file.getAbsolutePath(), e);
        } 
        // This sits after the try block, so the bar is finished whether the import succeeded or
        // failed with an IOException.
        panel.finishBar();
    }

}
