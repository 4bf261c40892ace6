/*
 * Turns the action commands of the information-extraction dialog's controls into calls on one
 * InformationModel that this listener owns for its whole life. actionPerformed compares the
 * command string against a fixed set of names. File and computation commands build a Runnable that
 * writes a caption to the shared ProgressPanel, calls the model, then finishes the bar; that
 * Runnable is started on a new thread after the comparison chain ends. Option commands (data
 * flags, t-norm, learning method) and the inference and merge commands call the model directly on
 * the calling thread. Because every command reaches the same model, settings chosen earlier shape
 * what later extraction, checking and inference calls see.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning.HistogramLearning;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning.MeanDeviationLearning;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning.ParzenWindowLearning;
import dfki.km.medico.srdb.datatypes.volume.infoextraction.InformationModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

public class IEActionListener implements ActionListener {

	/**
	 * Created once per listener and never replaced, so every command acts on the same atlas, data
	 * and settings; a second listener would hold a separate model.
	 */
	private final InformationModel model = new InformationModel();

	/**
	 * Shared by every background task for its caption and completion. Nothing here waits for an
	 * earlier task, so two quick clicks start two threads that both write to this one panel.
	 */
	private final ProgressPanel panel;

	public IEActionListener(ProgressPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// long-running tasks are run on a separate thread, started at the end
		Thread t = null;
		// A cancelled chooser may still hold the file the user clicked, so only an approved
		// choice is taken; on cancel the file is null, no thread is created and nothing runs.
		if (e.getActionCommand().equals("openModel")) {
			// A relative path, resolved against the process working directory.
			JFileChooser fc = new JFileChooser(new File("./atlas/"));
			File file = fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
			// The suffix test is case-sensitive and silent. Choosing model.ARFF approves the
			// dialog but creates no thread and gives no feedback.
			if (file != null && file.getName().endsWith(".arff")) {
				t = new Thread(new Runnable() {
					@Override
					public void run() {
						panel.setBarText("Opening Atlas");
						// finishBar is reached only if the model call returns normally, since no
						// catch surrounds it; this holds for every background task below.
						model.openModel(file);
						panel.finishBar();
					}
				});
			}
		} else if (e.getActionCommand().equals("saveModel")) {
			JFileChooser fc = new JFileChooser(new File("./atlas/"));
			// Save dialogs apply no extension check, so the chosen name goes to the model
			// unchanged, unlike saveAsOwl below.
			File file = fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
			if (file != null) {
				t = new Thread(new Runnable() {
					@Override
					public void run() {
						panel.setBarText("Saving Atlas");
						model.saveModel(file);
						panel.finishBar();
					}
				});
			}
		} else if (e.getActionCommand().equals("createModel")) {
			t = new Thread(new Runnable() {
				@Override
				public void run() {
					panel.setBarText("Creating Atlas");
					model.startExtraction();
					panel.finishBar();
				}
			});
		} else if (e.getActionCommand().equals("openProperties")) {
			// Unlike the atlas choosers, this path points into the source tree, so it resolves
			// only when the program runs from the project root.
			JFileChooser fc = new JFileChooser(new File(
					"./src/main/resources/IEProperties/"));
			File file = fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
			if (file != null && file.getName().endsWith(".properties")) {
				t = new Thread(new Runnable() {
					@Override
					public void run() {
						panel.setBarText("Opening Properties");
						model.loadExtractionConfig(file);
						panel.finishBar();
					}
				});
			}
		} else if (e.getActionCommand().equals("checkConsistency")) {
			t = new Thread(new Runnable() {
				@Override
				public void run() {
					panel.setBarText("Checking Consistency");
					model.checkConsistency();
					panel.finishBar();
				}
			});
		} else if (e.getActionCommand().equals("saveAsOwl")) {
			JFileChooser fc = new JFileChooser(new File("./atlas/"));
			File file = fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
			if (file != null) {
				// Appends the suffix only when it is missing. Choosing /atlas/liver gives
				// /atlas/liver.owl, and liver.owl is kept as is. The test is case-sensitive, so
				// liver.OWL becomes liver.OWL.owl.
				final File owlFile = file.getName().endsWith(".owl") ? file
						: new File(file.getAbsolutePath() + ".owl");
				t = new Thread(new Runnable() {
					@Override
					public void run() {
						panel.setBarText("Saving Model as OWL File");
						model.saveAsOwl(owlFile);
						panel.finishBar();
					}
				});
			}
		} else if (e.getActionCommand().equals("crossValidation")) {
			t = new Thread(new Runnable() {
				@Override
				public void run() {
					panel.setBarText("Running cross validation...");
					model.crossValidation();
					panel.finishBar();
				}
			});
		} else if (e.getActionCommand().equals("trainingsdata")) {
			// Relative to the working directory even without a leading "./", like the properties
			// chooser.
			JFileChooser fc = new JFileChooser(new File(
					"src/main/resources/trainingdata"));
			File file = fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
			// Training and test data both require a lower-case .csv name; any other choice
			// silently does nothing.
			if (file != null && file.getName().endsWith(".csv")) {
				t = new Thread(new Runnable() {
					@Override
					public void run() {
						panel.setBarText("Opening Training Data");
						model.openTrainingsData(file);
						panel.finishBar();
					}
				});
			}
		} else if (e.getActionCommand().equals("openTestData")) {
			JFileChooser fc = new JFileChooser(new File(
					"src/main/resources/testdata"));
			File file = fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
			if (file != null && file.getName().endsWith(".csv")) {
				t = new Thread(new Runnable() {
					@Override
					public void run() {
						panel.setBarText("Opening Test Data");
						model.openTestData(file);
						panel.finishBar();
					}
				});
			}
		} else if (e.getActionCommand().equals("saveResults")) {
			JFileChooser fc = new JFileChooser(new File("./atlas/"));
			File file = fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
			if (file != null) {
				t = new Thread(new Runnable() {
					@Override
					public void run() {
						panel.setBarText("Saving Results");
						model.saveResults(file);
						panel.finishBar();
					}
				});
			}

		} else if (e.getActionCommand().equals("betweeness")) {
			t = new Thread(new Runnable() {
				@Override
				public void run() {
					panel.setBarText("Deriving Betweeness");
					model.deriveBetweeness();
					panel.finishBar();
				}
			});
		} else if (e.getActionCommand().equals("sufficient")) {
			// Each click inverts the model's flag without reading the check box's own state. Box
			// and flag agree only while the flag started false (the boxes start unticked) and
			// every toggle reaches this listener.
			model.setSufficientData(!model.isSufficientData());
		} else if (e.getActionCommand().equals("perfect")) {
			model.setPerfectData(!model.isPerfectData());
		} else if (e.getActionCommand().equals("wrong")) {
			model.setFalseData(!model.isFalseData());
		} else if (e.getActionCommand().equals("meshes")) {
			model.setDataContainingMeshes(!model.isDataContainingMeshes());
		} else if (e.getActionCommand().equals("landmarks")) {
			model.setDataContainingLandmarks(!model.isDataContainingLandmarks());
		} else if (e.getActionCommand().equals("intersections")) {
			model.setDataContainingIntersections(!model
					.isDataContainingIntersections());
		} else if (e.getActionCommand().equals("containment")) {
			model.setDataContainingContainment(!model
					.isDataContainingContainment());
		} else if (e.getActionCommand().equals("goedel")) {
			// The dialog's ButtonGroup makes these three exclusive. Each selection replaces the
			// model's logic with the instance the factory returns.
			model.setFuzzyLogic(FuzzyLogic.getGoedelInstance());
		} else if (e.getActionCommand().equals("lukas")) {
			model.setFuzzyLogic(FuzzyLogic.getLukasiewiczInstance());
		} else if (e.getActionCommand().equals("product")) {
			model.setFuzzyLogic(FuzzyLogic.getProductInstance());
		} else if (e.getActionCommand().equals("mean")) {
			// A new learning object is built on every click, even a repeat click on the selected
			// button, so the model receives a fresh instance each time.
			model.setMembershipLearning(new MeanDeviationLearning());
		} else if (e.getActionCommand().equals("histogram")) {
			model.setMembershipLearning(new HistogramLearning());
		} else if (e.getActionCommand().equals("parzenWindow")) {
			model.setMembershipLearning(new ParzenWindowLearning());
		} else if (e.getActionCommand().equals("inference")) {
			// Runs on the calling thread, which for a Swing button is the event dispatch thread.
			// The dialog cannot repaint or respond until deriveInstances returns, and no progress
			// caption is shown.
			model.deriveInstances();
		} else if (e.getActionCommand().equals("mergeRelations")) {
			model.mergeInstances();
		} else if (e.getActionCommand().equals("thinOutAttributes")) {
			t = new Thread(new Runnable() {
				@Override
				public void run() {
					panel.setBarText("Thinning out Attributes having only missing values...");
					model.thinOutAttributesinInstances();
					panel.finishBar();
				}
			});
		} else if (e.getActionCommand().equals("saveInference")) {
			JFileChooser fc = new JFileChooser(new File("./atlas/"));
			File file = fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
			if (file != null) {
				t = new Thread(new Runnable() {
					@Override
					public void run() {
						panel.setBarText("Storing Inference");
						model.saveInference(file);
						panel.finishBar();
					}
				});
			}
		}

		// t stays null for option commands, unknown commands, and cancelled or wrong-suffix
		// choices, so the method returns without starting anything.
		if (t != null) {
			t.start();
		}
	}

}
