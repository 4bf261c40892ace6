/*
 * Shows an internal frame that measures, for each selected image acquisition, four
 * center-to-center distances between the left and right kidneys and lungs, and can plot them.
 * Calculate builds a fresh table model from database lookups through getDistance and installs it
 * in both the table and the model field. Plot reads that field, writes a tab-separated data file
 * and a gnuplot script under src/main/resources/gnuplot-data, runs gnuplot and opens the resulting
 * PNG in a new frame. Plot therefore depends on an earlier Calculate, which the Plot button checks
 * by row count.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;
import dfki.km.medico.srdb.gui.SRDBStatisticsRegistry;
import dfki.km.medico.srdb.gui.shared.AnatomyDistanceTableModel;
import dfki.km.medico.srdb.gui.shared.GuiCommons;
import dfki.km.medico.srdb.gui.shared.ImageAcquisionIDList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

public class AnatomicalEntityDistancesDialog extends JInternalFrame {
	
	private static final long serialVersionUID = 1716088471874977280L;

	private final ImageAcquisionIDList imageAcquisionIDList;
	
	/**
	 * The model shown in the table; calculate replaces it and plot reads it, so both must refer to
	 * the same object or plot would export other rows than the user sees.
	 */
	private AnatomyDistanceTableModel model;
	
	private final JTable table;
	
	private static final Logger logger = Logger.getLogger(AnatomicalEntityDistancesDialog.class.getCanonicalName());
	
	/**
	 * Created once in the constructor and reused for every lookup in getDistance.
	 */
	private final SRDBEndpoint endpoint;
	
	/**
	 * The constructor just creates the GUI.
	 */
	public AnatomicalEntityDistancesDialog() {
		super("Distances between major anatomical entites");
		
		this.setResizable(true);
		this.setVisible(true);
		this.setClosable(true);
		this.setResizable(true);
		this.setMaximizable(true);
		this.setIconifiable(true);
		
		model = new AnatomyDistanceTableModel();
		table = new JTable(model);
		
		this.endpoint = new SRDBEndpoint();
		
		int width = 640;
		int height = 480;
		this.setSize(width, height);
		
		this.setLayout(new BorderLayout());
		
		imageAcquisionIDList = new ImageAcquisionIDList();
		
		this.add(imageAcquisionIDList, BorderLayout.NORTH);
		
		// Package table into a scroll pane and add it to the dialog
		
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Results"), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
		
		this.add(scrollPane, BorderLayout.CENTER);
		
		// Control panel at the bottom
		this.add(getControlPanel(), BorderLayout.SOUTH);
		
	}
	
	/**
	 * Adds four rows per selected acquisition, labelled d1 to d4: left to right kidney, left to
	 * right lung, left kidney to left lung, right kidney to right lung, each pair taken from the
	 * same acquisition. Column 1 holds the distance (NaN when it cannot be measured) and column 2
	 * the abbreviated acquisition ID, so two selected acquisitions give eight rows.
	 */
	private void calculate() {
		
		AnatomyDistanceTableModel newModel = new AnatomyDistanceTableModel();
		
		for (Object itemObject : imageAcquisionIDList.getSelectedItems()) {

			Object[] newRow1 = new Object[3];
			newRow1[0] = "d1";
			newRow1[1] = this.getDistance("http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Left_kidney", itemObject.toString(), "http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Right_kidney", itemObject.toString());
			newRow1[2] = GuiCommons.abbreviateImageAcquisitionId(itemObject.toString());
			newModel.addRow(newRow1);
			
			Object[] newRow2 = new Object[3];
			newRow2[0] = "d2";
			newRow2[1] = this.getDistance("http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Left_lung", itemObject.toString(), "http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Right_lung", itemObject.toString());
			newRow2[2] = GuiCommons.abbreviateImageAcquisitionId(itemObject.toString());
			newModel.addRow(newRow2);
			
			Object[] newRow3 = new Object[3];
			newRow3[0] = "d3";
			newRow3[1] = getDistance("http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Left_kidney", itemObject.toString(), "http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Left_lung", itemObject.toString());
			newRow3[2] = GuiCommons.abbreviateImageAcquisitionId(itemObject.toString());
			newModel.addRow(newRow3);
			
			Object[] newRow4 = new Object[3];
			newRow4[0] = "d4";
			newRow4[1] = getDistance("http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Right_kidney", itemObject.toString(), "http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#Right_lung", itemObject.toString());
			newRow4[2] = GuiCommons.abbreviateImageAcquisitionId(itemObject.toString());
			newModel.addRow(newRow4);

		}
		
		// The new model is installed only after all rows exist, and the field is updated with it
		// so plot exports exactly what is displayed.
		table.setModel(newModel);
		GuiCommons.packColumns(table, 1);
		
		model = newModel;
	}
	
	/**
	 * Blocks until gnuplot exits, so plot opens the image only after gnuplot is done with it;
	 * errors are only printed.
	 */
	private void generateGraphics() {
		try {
			
			// The script path is its own array element, so it stays one argument on the command line.
			String[] command = { SRDBConfig.getInstance().getGnuplotBin(), "src/main/resources/gnuplot-data/distances.gnuplot" };
			
			logger.debug("gnuplot command line: '" + String.join(" ", command) + "'");

			Process child = Runtime.getRuntime().exec(command);
			child.waitFor();

		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
	}
	
	private JComponent getControlPanel() {
		
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		
		JButton calculateButton = new JButton("Calculate");
		calculateButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {

				calculate();
				
			}
		});
		panel.add(calculateButton);
		
		JButton plotButton = new JButton("Plot");
		plotButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {

				// An empty result, such as a calculation with no acquisitions selected, also
				// blocks plotting.
				if (model.getRowCount() == 0) {
					
					JOptionPane.showMessageDialog(null, "Can only plot data from the table.\nPlease perform a calculation first!");
					
				} else {
					
					plot();
					
				}
				
			}
		});
		panel.add(plotButton);
		
		return panel;
	}

	/**
	 * Returns the Euclidean distance between the centers of exactly one entity per organ and
	 * acquisition, or NaN when a lookup finds zero or several entities or a center fails
	 * SRDBStatisticsCommons.isValid. For centers (3, 4, 0) and (0, 0, 0) the result is 5.
	 */
	private float getDistance(String organAanatomicalEntity, String organAimageAcquisitionID, String organBanatomicalEntity, String organBimageAcquisitionID) {
		
		List<SpatialEntity> organAEntities = endpoint.getAll(organAanatomicalEntity, organAimageAcquisitionID);
		
		if (organAEntities.size() > 1) {
			logger.error("Multiple anatomical entities with the same entity name and acquisition ID!");
			return Float.NaN;
		}
		
		if (organAEntities.size() == 0) {
			logger.error("No anatomical entity with anatomical entity '" + organAanatomicalEntity + "' and acquisition ID '" + organAimageAcquisitionID + "'!");
			return Float.NaN;
		}
		
		List<SpatialEntity> organBEntities = endpoint.getAll(organBanatomicalEntity, organBimageAcquisitionID);
		
		if (organBEntities.size() > 1) {
			logger.error("Multiple anatomical entities with the same entity name and acquisition ID!");
			return Float.NaN;
		}
		
		if (organBEntities.size() == 0) {
			logger.error("No anatomical entity with anatomical entity '" + organBanatomicalEntity + "' and acquisition ID '" + organBimageAcquisitionID + "'!");
			return Float.NaN;
		}
		
		SpatialEntity organA = organAEntities.get(0);
		
		Point3f organACenter = organA.getCenter();
		
		if (!SRDBStatisticsCommons.isValid(organACenter)) {
			return Float.NaN;
		}
		
		SpatialEntity organB = organBEntities.get(0);
		
		Point3f organBCenter = organB.getCenter();
		
		if (!SRDBStatisticsCommons.isValid(organBCenter)) {
			return Float.NaN;
		}
		
		// sub changes the point returned by getCenter in place, leaving A minus B; the sign is
		// irrelevant because only the length is used.
		organACenter.sub(organBCenter);
		
		Vector3f distanceVector = new Vector3f(organACenter);
		
		return distanceVector.length();
		
	}
	
	/**
	 * The data file gets one line per distinct label, sorted by the TreeSet (d1 to d4), each
	 * followed by that label's values in row order. Because calculate adds rows acquisition by
	 * acquisition, column 2 + i of every line belongs to the i-th acquisition.
	 */
	private void plot() {
		
		Set<String> distances = new TreeSet<String>();
		for (int i = 0; i < this.model.getRowCount(); i++) {
			distances.add((String) this.model.getValueAt(i, 0));
		}
		
		Set<String> imageAcquisitionIdsSet = new TreeSet<String>();
		// The set detects repeats while the list keeps first-seen order, matching the value column
		// order in the data file.
		List<String> imageAcquisitionIdsList = new LinkedList<String>();
		
		try {
			
			BufferedWriter out = new BufferedWriter(new FileWriter("src/main/resources/gnuplot-data" + File.separator + "distances.dat"));
			
			for (String s : distances) {
				
				out.write(s);
				out.write("\t");
				
				for (int i = 0; i < this.model.getRowCount(); i++) {
					
					if (this.model.getValueAt(i, 0).equals(s)) {
						
						// A NaN Float prints as "NaN" and is written as 0, so gnuplot gets a
						// number and every line keeps the same column count.
						if (this.model.getValueAt(i, 1).toString().equals("NaN")) {
							out.write("0");
						} else {
							out.write(this.model.getValueAt(i, 1).toString());
						}
						out.write("\t");
						
						if (!imageAcquisitionIdsSet.contains(this.model.getValueAt(i, 2).toString())) {
							imageAcquisitionIdsSet.add(this.model.getValueAt(i, 2).toString());
							imageAcquisitionIdsList.add(this.model.getValueAt(i, 2).toString());
						}
						
					}
					
				}
				
				out.write("\n");
				
			}
			
			out.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Copies the template, pointing its <imgfilename> placeholder at the PNG path, then
		// appends one plot clause per acquisition.
		try {
			
			BufferedReader in = new BufferedReader(new FileReader("src/main/resources/gnuplot-templates/distances.gnuplot.tmpl"));
			BufferedWriter out = new BufferedWriter(new FileWriter("src/main/resources/gnuplot-data/distances.gnuplot"));
			String line;
			while ((line = in.readLine()) != null) {
				
				line = line.replace("<imgfilename>", "src/main/resources/gnuplot-data/distances.png");
				out.write(line);
				out.write("\n");
				
			}
			
			// Clauses are joined by a comma and backslash-newline continuation; with two
			// acquisitions the script plots column 2 and then column 3, both using column 1 as x
			// tick labels.
			for (int i = 0; i < imageAcquisitionIdsList.size(); i++) {
				
				if (i == 0) {
					out.write("plot ");
				} else {
					out.write(", \\\n");
				}
				
				out.write(" 'src/main/resources/gnuplot-data/distances.dat' using " + (2 + i) + ":xtic(1) title \"" + GuiCommons.abbreviateImageAcquisitionId(imageAcquisitionIdsList.get(i)) + "\"");
				
			}
			
			in.close();
			out.close();
			
		} catch (IOException e4) {
			
			e4.printStackTrace();
			
		}
		
		// Runs after both files are closed, since gnuplot reads them; the image frame is added
		// only afterwards.
		this.generateGraphics();

		SRDBStatisticsRegistry.getInstance().getDesktop().add(new ShowImageDialog("src/main/resources/gnuplot-data/distances.png"));
		
	}
	
}
