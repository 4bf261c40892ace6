/*
 * Turns main-menu commands into actions by matching each Swing action-command string in one
 * if-else chain. Most commands open a dialog as an internal frame through GuiCommons.makeFrame.
 * The rest run database, spatial-index and repository jobs. Long jobs (crawl, export, import,
 * annotation correction, repository download) first show a progress panel and then start a
 * background thread that reports to it. The listener keeps no state of its own: it reaches
 * configuration and the spatial index through their getInstance singletons, and builds a fresh
 * SRDBEndpoint wherever it needs database access.
 */
package dfki.km.medico.srdb.gui;

import dfki.km.medico.aperture.PersistentFileSystemCrawlerExample;
import dfki.km.medico.srdb.evaluation.utils.RepositoryUtils;
import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.batchjob.SRDBCrawler;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.evaluation.RepositoryDownloader;
import dfki.km.medico.srdb.evaluation.utils.SRDBRDFRepository;
import dfki.km.medico.srdb.gui.dialogs.AnatomicalEntityDistancesDialog;
import dfki.km.medico.srdb.gui.dialogs.CheckDuplicateMeshesDialog;
import dfki.km.medico.srdb.gui.dialogs.CheckGenderDialog;
import dfki.km.medico.srdb.gui.dialogs.ConsistencyCheckDialog;
import dfki.km.medico.srdb.gui.dialogs.DetailedStatsDialog;
import dfki.km.medico.srdb.gui.dialogs.DirectionsToNeighboursDialog;
import dfki.km.medico.srdb.gui.dialogs.DuplicatesCheckDialog;
import dfki.km.medico.srdb.gui.dialogs.EntitiesOnTheSameHorizontalSliceDialog;
import dfki.km.medico.srdb.gui.dialogs.InformationExtractionDialog;
import dfki.km.medico.srdb.gui.dialogs.PlotOrganPositionsDialog;
import dfki.km.medico.srdb.gui.dialogs.ProgressPanel;
import dfki.km.medico.srdb.gui.dialogs.SRDBStats;
import dfki.km.medico.srdb.gui.dialogs.ShowAllEntitiesDialog;
import dfki.km.medico.srdb.gui.dialogs.ShowAllOrganTypesDialog;
import dfki.km.medico.srdb.gui.dialogs.ShowAllVolumesDialog;
import dfki.km.medico.srdb.gui.dialogs.ShowEntitiesBySeriesIdDialog;
import dfki.km.medico.srdb.gui.dialogs.ShowImageDialog;
import dfki.km.medico.srdb.gui.dialogs.TermFrequenciesDialog;
import dfki.km.medico.srdb.gui.dialogs.VolumeExamination;
import dfki.km.medico.srdb.gui.shared.GuiCommons;
import dfki.km.medico.srdb.gui.threads.AnatomicalConceptCorrectorThread;
import dfki.km.medico.srdb.gui.threads.ExportDBThread;
import dfki.km.medico.srdb.gui.threads.ImportDBThread;
import dfki.km.medico.srdb.spatialIndex.SpatialIndex;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.exception.ModelRuntimeException;
import org.ontoware.rdf2go.model.Model;
import org.openrdf.repository.RepositoryException;

/**
 * Stateless, so one instance can be registered on any number of menu items. Each item must set an
 * action command that matches one of the strings tested below.
 */
public class MainMenuActionListener implements ActionListener {
	
	/**
	 * Records unknown commands and failures of the repository, crawl and download jobs.
	 */
	private static final Logger logger = org.apache.log4j.Logger.getLogger(MainMenuActionListener.class.getCanonicalName());

	/**
	 * Runs on the event dispatch thread, so the branches that do work inline (clear, createRepo,
	 * resetRepo, index creation and filling) block the GUI until they finish. A source with no
	 * action command would make the first equals call throw a NullPointerException.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// terminate the program
		if(e.getActionCommand().equals("quit")) {
			// Ends the JVM at once, without confirmation, closing all open frames and stopping any
			// running export, import or crawl threads.
			System.exit(0);
		} 
		// show all meshes in a tabular format
		else if (e.getActionCommand().equals("showAllMeshes")) {
			GuiCommons.makeFrame(new ShowAllEntitiesDialog());
		}
		else if (e.getActionCommand().equals("showAllOrganTypes")) {
			GuiCommons.makeFrame(new ShowAllOrganTypesDialog());
		}
		else if (e.getActionCommand().equals("showOrganLocations")) {
			GuiCommons.makeFrame(new PlotOrganPositionsDialog());
		}
		else if (e.getActionCommand().equals("checkConsistency")) {
			GuiCommons.makeFrame(new ConsistencyCheckDialog());
		}
		else if (e.getActionCommand().equals("horizontalSlice")) {
			GuiCommons.makeFrame(new EntitiesOnTheSameHorizontalSliceDialog());
		}
		else if (e.getActionCommand().equals("calculateDistances")) {
			GuiCommons.makeFrame(new AnatomicalEntityDistancesDialog());
		}
		else if (e.getActionCommand().equals("removeDuplicates")) {
			GuiCommons.makeFrame(new DuplicatesCheckDialog());
		}
		else if (e.getActionCommand().equals("exportDB")) {
			exportDB();
		}
		else if (e.getActionCommand().equals("checkGender")) {
			GuiCommons.makeFrame(new CheckGenderDialog());
		}
		else if (e.getActionCommand().equals("restoreDB")) {
			restoreDB();
		}
		else if (e.getActionCommand().equals("calculateBoundingBoxes")) {
			calculateBoundingBoxesCentroidsVolumes();
		}
		else if (e.getActionCommand().equals("crawlSRDB")) {
			crawlSRDB();
		}
		else if (e.getActionCommand().equals("neighbourDistances")) {
			JInternalFrame frame = new DirectionsToNeighboursDialog();
			GuiCommons.makeFrame(frame);
		}
		else if (e.getActionCommand().equals("showAllVolumeIds")) {
			JInternalFrame frame = new ShowAllVolumesDialog();
			GuiCommons.makeFrame(frame);
		}
		else if (e.getActionCommand().equals("checkDuplicateMeshes")) {
			JInternalFrame frame = new CheckDuplicateMeshesDialog();
			GuiCommons.makeFrame(frame);
		}
		else if (e.getActionCommand().equals("detailedStatsItem")) {
			JInternalFrame frame = new DetailedStatsDialog();
			GuiCommons.makeFrame(frame);
		}
		else if (e.getActionCommand().equals("showDistances")) {
			// The relative image path is resolved against the process's working directory, so the
			// image is found only when the program is started from the project root.
			GuiCommons.makeFrame(new ShowImageDialog("src/main/resources/icons/OrganIllustration.png"));
		}
		else if (e.getActionCommand().equals("correctAnatomicalAnnotations")) {
			correctAnatomicalEntities();
		}
		else if (e.getActionCommand().equals("termFrequencies")) {
			JInternalFrame frame = new TermFrequenciesDialog();
			GuiCommons.makeFrame(frame);
		}
		else if (e.getActionCommand().equals("ie")) {
			JInternalFrame frame = new InformationExtractionDialog();
			GuiCommons.makeFrame(frame);
		}
		else if (e.getActionCommand().equals("volumeExamination")) {
			JInternalFrame frame = new VolumeExamination();
			GuiCommons.makeFrame(frame);
		}
		else if (e.getActionCommand().equals("createIndex")) {			
			createIndex();
		}
		else if (e.getActionCommand().equals("indexSRDB")) {
			indexSRDB();
		}
		else if (e.getActionCommand().equals("showSpecificVolume")) {			
			
			GuiCommons.makeFrame(new ShowEntitiesBySeriesIdDialog());
		}
		
		else if (e.getActionCommand().equals("documentation")) {
			try {
				// Opens the documentation page in the platform's default browser. Platforms
				// without the browse action throw UnsupportedOperationException, which the next
				// handler treats the same as an IOException.
				java.awt.Desktop.getDesktop().browse(new URI("http://ci.example/job/SRDB/site/"));
			} catch (IOException | UnsupportedOperationException e1) {
				System.err.println("IOException because of invalid URI: http://ci.example/job/SRDB/site/");
				e1.printStackTrace();
				JOptionPane.showMessageDialog(null, "The system's browser could not be accessed. \n" +
						"You can use the possibility to set the browser manually (look for detailed information in README.txt)", 
						"Error + Information", JOptionPane.ERROR_MESSAGE);
			} catch (URISyntaxException e1) {
				// A malformed URI only prints a stack trace; the user gets no message.
				e1.printStackTrace();
			}
		}
		else if (e.getActionCommand().equals("clear")) {
			
			// confirm dialog
			int answer = JOptionPane.showConfirmDialog(null, "Do you really want to clear the whole database?");
			
			// showConfirmDialog can also return NO, CANCEL or CLOSED; only an explicit yes clears
			// the database.
			if (answer == JOptionPane.YES_OPTION) {
				SRDBEndpoint srdb = new SRDBEndpoint();
				srdb.clear();
				JOptionPane.showMessageDialog(null, "Spatial Database erased.");
			}
			
		}
		else if (e.getActionCommand().equals("createRepo")) {

			// The repository path is set statically before crawling, so the crawler writes to the
			// configured destination plus "/repo".
			PersistentFileSystemCrawlerExample crawler = new PersistentFileSystemCrawlerExample();
			PersistentFileSystemCrawlerExample.setRepoPath(SRDBConfig.getInstance().getDestRepositoryLoc() + "/repo");
			// The shared repository holds the store's lock; the next initModelSet opens it again.
			SRDBRDFRepository.shutdown();
			try {
				// The crawl uses exactly one root: the source location from the configuration.
				String[] roots = new String[1];
				roots[0] = SRDBConfig.getInstance().getSourceLocation();
				try {
					// Model and repository errors are logged here and not rethrown, so the
					// "created" message below appears even after a failed crawl.
					crawler.doCrawling(roots);
				} catch (ModelRuntimeException e1) {
					logger.error("Crawler error", e1);
				} catch (RepositoryException e1) {
					logger.error("Crawler error", e1);
				}
				JOptionPane.showMessageDialog(null, "MHD Repository created");
			} catch (FileNotFoundException e1) {
				logger.error(e1);
			} catch (IOException e1) {
				logger.error(e1);
			} catch (ModelRuntimeException e1) {
				e1.printStackTrace();
			}

		} else if (e.getActionCommand().equals("resetRepo")) {

			// Uses the same path as createRepo, so the reset acts on the repository that
			// createRepo filled.
			PersistentFileSystemCrawlerExample.setRepoPath(SRDBConfig.getInstance().getDestRepositoryLoc() + "/repo");
			try {
				// Shuts the shared repository down before deleting, as createRepo does, so the
				// deletion is not blocked by the lock the shared repository holds.
				SRDBRDFRepository.shutdown();
				RepositoryUtils.deleteMHDModels(PersistentFileSystemCrawlerExample.getRepository());
				JOptionPane.showMessageDialog(null, "MHD Repository reseted");
			} catch (RepositoryException e1) {
				logger.error(e1);
			}
		} else if (e.getActionCommand().equals("downloadRepo")) {

			RepositoryDownloader download;
			try {
				// A malformed repository URI is caught below before any frame opens, so nothing
				// appears on screen in that case.
				download = new RepositoryDownloader(new URI(SRDBConfig.getInstance().getRepositorySource()),
						SRDBConfig.getInstance().getRepoUsername(), SRDBConfig.getInstance().getRepoPassword(),
						SRDBConfig.getInstance().getDestRepositoryLoc());
				// The 400 by 75 frame holds only the progress bar returned by createBar.
				JInternalFrame frame = new JInternalFrame();
				frame.add(download.createBar());
				frame.setSize(400, 75);
				frame.setResizable(true);
				frame.setClosable(true);
				frame.setResizable(true);
				frame.setMaximizable(true);
				frame.setIconifiable(true);
				GuiCommons.makeFrame(frame);
				// The download starts only after its frame is on the desktop, so the bar is
				// visible from the beginning.
				download.start();
			} catch (URISyntaxException e1) {
				logger.error("URL for repository syntax is not well formed", e1);
			}
		} else if (e.getActionCommand().equals("generalStats")) {
			JInternalFrame frame = new SRDBStats();
			GuiCommons.makeFrame(frame);
		} 
		else {
			// Any command not matched above is only logged; no dialog tells the user.
			logger.error("cannot perform action '" + e.getActionCommand() + "'");
		}
	}
	
	/**
	 * Loads every entity from the database and inserts it into the singleton spatial index. The
	 * size shown afterwards is the index total, which can be larger than this batch if the index
	 * already held entries.
	 */
	private void indexSRDB() {
		SRDBEndpoint endpoint = new SRDBEndpoint();
		
		if (SpatialIndex.getInstance().isActivated()) {
			SpatialIndex.getInstance().insert(endpoint.getAll());
			JOptionPane.showMessageDialog(null, "Index now contains " + SpatialIndex.getInstance().size() + " elements.");
		} else {
			JOptionPane.showMessageDialog(null, "Error: Spatial index is deactivated!");
		}
	}

	/**
	 * Show dialog for creating a new spatial index.
	 */
	private void createIndex() {
		// After a successful creation, isActivated reports true, and indexSRDB can then fill the
		// new index.
		JFileChooser fc = new JFileChooser();
		// A cancelled or closed chooser may still hold the file the user clicked, so only an
		// approved choice counts.
		if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
			JOptionPane.showMessageDialog(null, "Error: You have to select a file!");
		} else {
			SpatialIndex spatialIndex = SpatialIndex.getInstance();
			spatialIndex.createSpatialIndex(fc.getSelectedFile().getAbsolutePath());
			if (spatialIndex.isActivated()) {
				JOptionPane.showMessageDialog(null, "Created new spatial index in " + fc.getSelectedFile().getAbsolutePath());
			} else {
				JOptionPane.showMessageDialog(null, "Error during creation of new spatial index in " + fc.getSelectedFile().getAbsolutePath());
			}
		}
	}

	/**
	 * Non-mesh entities are skipped. For each mesh, the bounding-box and centroid results are
	 * discarded and its point data is unloaded afterwards, so at most one mesh's points stay
	 * loaded at a time.
	 */
	private void calculateBoundingBoxesCentroidsVolumes() {
		SRDBEndpoint endpoint = new SRDBEndpoint();
		
		int counter = 0;
		
		List<SpatialEntity> allEntities = endpoint.getAll();
		
		for (SpatialEntity s : allEntities) {
			if (s instanceof Mesh) {
				s.getBoundingBox();
				s.getCentroid();
				((Mesh)s).unloadPointData();
				
				// The check runs before the increment, so messages appear at 0, 50, 100 and so on.
				// For example, the 51st mesh logs "calculated 50", which counts only the meshes
				// finished before it.
				if (counter%50 == 0) {
					logger.info("calculated "+counter+" Bounding Boxes");				
				}
				counter++;
			}
		}
		
		// TODO: update db
	}

	/**
	 * The panel is put on the desktop before the thread starts, so the thread can report progress
	 * to a visible frame.
	 */
	private void correctAnatomicalEntities() {
		ProgressPanel panel = new ProgressPanel();
		GuiCommons.makeFrame(panel);
		AnatomicalConceptCorrectorThread thread = new AnatomicalConceptCorrectorThread(panel);
		thread.start();
		
	}

	private void crawlSRDB() {
		
		// Declared final so the anonymous Runnable below can update the same panel the user sees.
		final ProgressPanel panel = new ProgressPanel();		
		GuiCommons.makeFrame(panel);
		// Crawling and storing run off the event thread, so the GUI stays responsive. Both error
		// paths still call finishBar, so the bar always ends.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				panel.setBarText("Crawling...");
				SRDBCrawler crawler = new SRDBCrawler();
				try {
					crawler.doCrawling();
					Model m = crawler.getResult();
					// Removing the model with the same context URI before adding it makes a
					// repeated crawl replace the earlier result rather than add to it.
					SRDBRDFRepository.initModelSet().removeModel(m.getContextURI());
					SRDBRDFRepository.initModelSet().addModel(m);
					
					panel.setBarText("Crawling finished...");
					panel.finishBar();

				} catch (ModelRuntimeException e1) {
					panel.setBarText("Error see console...");
					logger.error(e1);
					panel.finishBar();
				} catch (IOException e1) {
					panel.setBarText("Error see console...");
					logger.error(e1);
					panel.finishBar();
				}
			}
		});
		t.start();
	}

	private void exportDB() {
		
		JFileChooser fc = new JFileChooser();
		// a cancelled chooser keeps the file the user clicked, so it counts as no selection
		File selFile = fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
		
		if (selFile == null) {
			JOptionPane.showMessageDialog(null, "Error: You have to select a filename!");
		} else if(selFile.exists()) {
			JOptionPane.showMessageDialog(null, "Error: This file already exists!");
		} else {
			ProgressPanel panel = new ProgressPanel();
			GuiCommons.makeFrame(panel);
			ExportDBThread thread = new ExportDBThread(fc.getSelectedFile(), panel);
			thread.start();
		}
	}
	
	private void restoreDB() {
		
		JFileChooser fc = new JFileChooser();
		
		// Cancelling, closing or approving with no file all lead to the same error message, and no
		// import thread is started.
		if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
			JOptionPane.showMessageDialog(null, "Error: You have to select a file!");
		} else {
			ProgressPanel panel = new ProgressPanel();
			GuiCommons.makeFrame(panel);
			ImportDBThread thread = new ImportDBThread(fc.getSelectedFile(), panel);
			thread.start();
		}
	}

}
