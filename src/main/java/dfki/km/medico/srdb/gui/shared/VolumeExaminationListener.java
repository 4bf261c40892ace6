/*
 * Turns action commands from buttons and a text field into calls on the shared
 * VolumeExaminationModel. Every command except "constrain" does its model work on a newly started
 * thread, setting the progress panel's text before and after and then finishing its bar.
 * "constrain" filters the list directly on the thread that delivered the event. The list selection
 * is read when each worker thread runs, not when the action fired, and unmatched commands are
 * ignored.
 */
package dfki.km.medico.srdb.gui.shared;

import dfki.km.medico.srdb.gui.dialogs.ProgressPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.JTextField;

public class VolumeExaminationListener implements ActionListener {

	private final VolumeExaminationModel model;

	private final ProgressPanel panel;

	private final JList list;

	public VolumeExaminationListener(VolumeExaminationModel model, ProgressPanel panel, JList list) {
		this.model = model;
		this.panel = panel;
		this.list = list;

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// equals is called on the command itself, so an event with a null action command throws
		// here.
		if (e.getActionCommand().equals("findVolumes")) {
			Runnable r = new Runnable() {
				@Override
				public void run() {

					panel.setBarText("Retrieving Volumes...");

					// find all image volumes
					model.getAllRelevantImgVolumes();

					panel.setBarText("Retrieval finished");
					panel.finishBar();

				}
			};

			new Thread(r).start();
		} else if (e.getActionCommand().equals("constrain")) {
			// This branch needs the event source to be a JTextField; any other source fails the
			// cast.
			JTextField constraint = (JTextField) e.getSource();

			String text = constraint.getText();
			model.constrainVolumes(text);

		} else if (e.getActionCommand().equals("visualize")) {
			Runnable r = new Runnable() {
				@Override
				public void run() {

					panel.setBarText("Creating Visualizations...");

					for (final Object object : list.getSelectedValues()) {
						model.createVisualization(object);
					}

					panel.setBarText("Creation finished");
					panel.finishBar();
				}
			};

			new Thread(r).start();
		} else if (e.getActionCommand().equals("store")) {
			Runnable r = new Runnable() {
				@Override
				public void run() {

					panel.setBarText("Storing Volume ID...");

					// store toggles membership, so storing a selection that is already stored
					// unmarks it.
					for (final Object object : list.getSelectedValues()) {
						model.store(object);
					}

					panel.setBarText("Volume ID stored...");
					panel.finishBar();
				}
			};

			new Thread(r).start();
		} else if (e.getActionCommand().equals("unvisualize")) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					panel.setBarText("Removing Volume from Buffer...");

					for (final Object object : list.getSelectedValues()) {
						model.removeVisualization(object);
					}

					panel.setBarText("Volume removed");
					panel.finishBar();
				}
			};

			new Thread(r).start();
		}else if (e.getActionCommand().equals("csvExport")) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					panel.setBarText("Exporting as CSV...");

					// Exports the currently filtered view, not the full volume list.
					model.exportAsCSV();
					
					panel.setBarText("Export finished");
					panel.finishBar();
				}
			};

			new Thread(r).start();
		}
	}

}
