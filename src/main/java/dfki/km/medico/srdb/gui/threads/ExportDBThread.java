/*
 * Writes every spatial entity in the SRDB to one file in its own thread, reporting progress
 * through a ProgressPanel. All entities are fetched at once and passed to SRDBExporter in a single
 * call. The exporter is closed before the panel reports the export as finished.
 */
package dfki.km.medico.srdb.gui.threads;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.gui.dialogs.ProgressPanel;
import dfki.km.medico.srdb.gui.shared.SRDBExporter;

import java.io.File;
import java.io.IOException;

/**
 * This thread exports the Complete srdb to a given file
 * 
 */
public class ExportDBThread extends Thread {
    private final File file;
    private final ProgressPanel panel;

    /**
     * @param file
     *            The file
     * @param panel
     *            The panel used to communicate the progress
     */
    public ExportDBThread(File file, ProgressPanel panel) {
        super("Export DB Thread");
        this.file = file;
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.setBarText("Creating SRDB Endpoint...");
        SRDBEndpoint endpoint = new SRDBEndpoint();
        SRDBExporter exporter;
        try {
            exporter = new SRDBExporter(file.getAbsolutePath());
        } catch (IOException e) {
            // a file that cannot be created ends the export with a message instead of a crash
            panel.setBarText("Could not write file " + file.getName());
            panel.finishBar();
            return;
        }
        panel.setBarText("Exporting DB...");
        exporter.addSpatialEntity(endpoint.getAll());
        // Close is called before the panel shows the finished message, so "Finished Export!"
        // appears only after close returns.
        exporter.close();
        panel.setBarText("Finished Export!");
        panel.finishBar();
    }
}
