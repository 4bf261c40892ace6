/*
 * Plots the 3D center points of selected anatomical entities, for selected image acquisition IDs,
 * by writing a gnuplot script and running gnuplot on it. Each button rewrites tmp.gnuplot under
 * src/main/resources/gnuplot-data, a path relative to the working directory. getGnuplotHeader
 * supplies the terminal and output lines. Then plotOrgan runs once per selected entity: it queries
 * the SRDBEndpoint for every selected ID, writes the centers to a per-entity .dat file and returns
 * one splot clause. The Plot button runs gnuplot through generateGraphics and shows the resulting
 * tmp.png in the frame, while the other buttons target an EPS file or an interactive gnuplot
 * window.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;
import dfki.km.medico.srdb.gui.shared.AnatomicalEntityList;
import dfki.km.medico.srdb.gui.shared.GuiCommons;
import dfki.km.medico.srdb.gui.shared.ImageAcquisionIDList;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * This internal frame plots the positions of anatomical entities with gnuplot
 * 
 */
public class PlotOrganPositionsDialog extends JInternalFrame {
	private static final long serialVersionUID = -2065024092411811555L;

	private static final Logger logger = Logger.getLogger(PlotOrganPositionsDialog.class.getCanonicalName());

	private final SRDBEndpoint srdb;

	/**
	 * Writer for tmp.gnuplot, shared by the three button handlers; each click opens a new one,
	 * which truncates the file, and closes it before gnuplot is started, so gnuplot reads a
	 * complete script.
	 */
	private BufferedWriter gnuplotCommandFile;

	private final AnatomicalEntityList anatomicalEntityList;

	private final ImageAcquisionIDList imageAcquisionIDList;

	public PlotOrganPositionsDialog() {
		super("Organ Positions");

		this.setLayout(new BorderLayout());
		this.setResizable(true);
		this.setVisible(true);
		this.setClosable(true);
		this.setResizable(true);
		this.setMaximizable(true);
		this.setIconifiable(true);
		final int width = 720;
		final int height = 480;
		this.setSize(width, height);
		
		// Removes the PNG and script from an earlier run before the lists are built, so the folder
		// holds no previous output when the frame opens.
		this.cleanUp();

		// list for selected anatomical concepts
		anatomicalEntityList = new AnatomicalEntityList();
		add(anatomicalEntityList, BorderLayout.WEST);

		// list for selected image acquisition IDs
		imageAcquisionIDList = new ImageAcquisionIDList();
		add(imageAcquisionIDList, BorderLayout.NORTH);

		add(this.getControlPanel(), BorderLayout.SOUTH);

		// Only plotOrgan uses this endpoint, and only on button clicks, so creating it after the
		// components is enough.
		this.srdb = new SRDBEndpoint();
	}

	private void cleanUp() {
		// delete any old gnuplot and image files
		if (new File("src/main/resources/gnuplot-data" + File.separator + "tmp.png").exists()) {
			logger.debug("deleteing src/main/resources/gnuplot-data" + File.separator + "tmp.png");
			new File("src/main/resources/gnuplot-data" + File.separator + "tmp.png").delete();
		}

		if (new File("src/main/resources/gnuplot-data" + File.separator + "tmp.gnuplot").exists()) {
			logger.debug("deleteing src/main/resources/gnuplot-data" + File.separator + "tmp.gnuplot");
			new File("src/main/resources/gnuplot-data" + File.separator + "tmp.gnuplot").delete();
		}
	}

	/**
	 * Runs the configured gnuplot binary on tmp.gnuplot and blocks in waitFor until the process
	 * exits, so the output file named in the script header is finished before the Plot handler
	 * reads tmp.png. IOException and interruption are printed, not rethrown.
	 */
	private void generateGraphics() {
		try {
			final String[] command = { SRDBConfig.getInstance().getGnuplotBin(), "src/main/resources/gnuplot-data" + File.separator + "tmp.gnuplot" };
			logger.debug("gnuplot command line: '" + String.join(" ", command) + "'");
			final Process child = Runtime.getRuntime().exec(command);
			child.waitFor();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
	}

	private JPanel getControlPanel() {
		JPanel controlPanel = new JPanel();

		final JButton plotButton = new JButton("Plot");
		plotButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {

				try {
					gnuplotCommandFile = new BufferedWriter(new FileWriter("src/main/resources/gnuplot-data" + File.separator + "tmp.gnuplot"));

					// Checks the acquisition IDs first, then the entities; if either list has no
					// selection a message is shown and no plot is drawn.
					if (imageAcquisionIDList.getSelectedItems().length == 0) {
						JOptionPane.showMessageDialog(null, "You have to select at least one Image Acquisition ID from the list!");
					} else {

						if (anatomicalEntityList.getSelectedItems().length != 0) {

							// generate gnuplot header for PNG
							gnuplotCommandFile.append(getGnuplotHeader("PNG", "src/main/resources/gnuplot-data" + File.separator + "tmp.png"));

							// plot each organ and store result in gnuplotCommandFile

							for (int i = 0; i < anatomicalEntityList.getSelectedItems().length; i++) {
								// The first entity starts the splot command and later ones are
								// joined to it with a comma, a backslash and a newline. With
								// entities A and B the script ends with splot 'A.dat' ... title
								// 'A', continued on the next line by 'B.dat' ... title 'B', giving
								// one 3D command with two point series.
								if (i == 0) {
									gnuplotCommandFile.append(plotOrgan(anatomicalEntityList.getSelectedItems()[i].toString(), imageAcquisionIDList.getSelectedItems()));
								} else {
									gnuplotCommandFile.append(plotOrgan(anatomicalEntityList.getSelectedItems()[i].toString(), imageAcquisionIDList.getSelectedItems(), true));
								}
							}

							// write and close gnuplot command file
							gnuplotCommandFile.close();

							// generate graphics
							generateGraphics();

							// Only the Plot button shows the image, because only its header sends
							// gnuplot's output to tmp.png.
							loadAndShowPng();
						} else {
							JOptionPane.showMessageDialog(null, "You have to select at least one anatomical concept for display!");
						}
					}
				} catch (final IOException e1) {
					e1.printStackTrace();
				}
			}
		});
		controlPanel.add(plotButton);

		final JButton saveAsEpsButton = new JButton("Save as EPS");
		saveAsEpsButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent evt) {

				// Opens in the gnuplot-data folder with tmp.eps as the suggested name; a cancelled
				// dialog counts as no selected file, even with a file clicked, and the handler returns.
				final JFileChooser fc = new JFileChooser(new File("src/main/resources/gnuplot-data" + File.separator + "tmp.eps"));

				final File selFile = fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
				if (selFile == null) {
					// dialog was cancelled
					return;
				}

				try {
					gnuplotCommandFile = new BufferedWriter(new FileWriter("src/main/resources/gnuplot-data" + File.separator + "tmp.gnuplot"));

					// generate gnuplot header for EPS
					gnuplotCommandFile.append(getGnuplotHeader("EPS", selFile.getAbsolutePath()));

					// plot each organ and store result in gnuplotCommandFile
					for (int i = 0; i < anatomicalEntityList.getSelectedItems().length; i++) {

						if (i == 0) {
							gnuplotCommandFile.append(plotOrgan(anatomicalEntityList.getSelectedItems()[i].toString(), imageAcquisionIDList.getSelectedItems()));
						} else {
							gnuplotCommandFile.append(plotOrgan(anatomicalEntityList.getSelectedItems()[i].toString(), imageAcquisionIDList.getSelectedItems(), true));
						}
					}

					// write and close gnuplot command file
					gnuplotCommandFile.close();
				} catch (final IOException e1) {
					e1.printStackTrace();
				}

				// generate graphics
				generateGraphics();
				JOptionPane.showMessageDialog(null, "EPS saved.");

			}
		});
		controlPanel.add(saveAsEpsButton);

		final JButton startExternalGnuplot = new JButton("Start external gnuplot");
		startExternalGnuplot.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {

				try {
					gnuplotCommandFile = new BufferedWriter(new FileWriter("src/main/resources/gnuplot-data" + File.separator + "tmp.gnuplot"));

					// generate gnuplot header for the interactive terminal
					gnuplotCommandFile.append(getGnuplotHeader("Windows", null));

					// plot each organ and store result in gnuplotCommandFile

					for (int i = 0; i < anatomicalEntityList.getSelectedItems().length; i++) {
						if (i == 0) {
							gnuplotCommandFile.append(plotOrgan(anatomicalEntityList.getSelectedItems()[i].toString(), imageAcquisionIDList.getSelectedItems()));
						} else {
							gnuplotCommandFile.append(plotOrgan(anatomicalEntityList.getSelectedItems()[i].toString(), imageAcquisionIDList.getSelectedItems(), true));
						}
					}

					// write and close gnuplot command file
					gnuplotCommandFile.close();
				} catch (final IOException e1) {
					e1.printStackTrace();
				}

				try {
					// -persist asks gnuplot to keep the plot window open after the script ends.
					final String[] command = { SRDBConfig.getInstance().getWindowsGnuplotBin(), "-persist", "src/main/resources/gnuplot-data" + File.separator + "tmp.gnuplot" };
					logger.debug("gnuplot command line: '" + String.join(" ", command) + "'");
					final Process child = Runtime.getRuntime().exec(command);
					child.waitFor();
				} catch (final IOException e2) {
					e2.printStackTrace();
				} catch (final InterruptedException e2) {
					e2.printStackTrace();
				}

			}
		});
		controlPanel.add(startExternalGnuplot);

		return controlPanel;
	}

	/**
	 * Builds the lines that come before the splot command. PNG selects a transparent 640x480 PNG
	 * terminal and EPS a PostScript EPS terminal, each with fileName in quotes as output.
	 * "Windows" adds no terminal line, and any other type is logged and also gets none. The axis
	 * labels and key settings are appended for every type.
	 */
	private String getGnuplotHeader(final String fileType, final String fileName) {
		final StringBuffer buffer = new StringBuffer();

		if (fileType.equals("PNG")) {
			buffer.append("set terminal png transparent nocrop enhanced font arial 8 size 640,480\n");
			buffer.append("set output '");
			buffer.append(fileName);
			buffer.append("'\n");
		} else if (fileType.equals("EPS")) {
			buffer.append("set term postscript eps enhanced\n");
			buffer.append("set output '");
			buffer.append(fileName);
			buffer.append("'\n");
		} else if (fileType.equals("Windows")) {
			// interactive terminal, no output file needed
		} else {
			logger.error("fileType '" + fileType + "' not supported");
		}

		buffer.append("set xlabel \"X axis\"\n");
		buffer.append("set ylabel \"Y axis\"\n");
		buffer.append("set zlabel \"Z axis\"\n");
		buffer.append("set key left top Right noreverse noinvert enhanced box linetype -1 linewidth 1.000 samplen 4 spacing 1 width 0 height 0 autotitles\n");

		return buffer.toString();
	}

	/**
	 * Packs, reads tmp.png and puts it in the center of the frame, then packs again so the frame
	 * resizes to fit the image. When gnuplot left no readable PNG the user is told so and nothing
	 * is added.
	 */
	private void loadAndShowPng() {
		this.pack();

		// load png
		Image image = null;
		try {
			final File file = new File("src/main/resources/gnuplot-data" + File.separator + "tmp.png");
			image = ImageIO.read(file);
		} catch (final IOException e) {
			e.printStackTrace();
		}

		if (image == null) {
			JOptionPane.showMessageDialog(null, "gnuplot produced no readable PNG file!");
			return;
		}

		// show png
		final JLabel label = new JLabel(new ImageIcon(image));

		this.getContentPane().add(label, BorderLayout.CENTER);

		pack();
	}

	private String plotOrgan(final String anatomicalEntity, final Object[] imageAcquisitionIDs) throws IOException {
		return this.plotOrgan(anatomicalEntity, imageAcquisitionIDs, false);
	}

	/**
	 * Collects the spatial entities of one anatomical entity over all given acquisition IDs,
	 * writes their centers to a .dat file and returns the plot clause for that file. justAdd
	 * chooses between starting a new splot and continuing the previous one.
	 */
	private String plotOrgan(final String anatomicalEntity, final Object[] imageAcquisitionIDs, final boolean justAdd) throws IOException {

		// retrieve all spatial entities from SRDB
		final List<SpatialEntity> allEntities = new ArrayList<SpatialEntity>();

		for (final Object o : imageAcquisitionIDs) {
			allEntities.addAll(this.srdb.getAll(anatomicalEntity, o.toString()));
		}

		// write results in a file and create plot command
		final BufferedWriter out = new BufferedWriter(new FileWriter("src/main/resources/gnuplot-data" + File.separator + GuiCommons.getFileNameFromAnatomicalEntity(anatomicalEntity) + ".dat"));

		// make sure that the decimal separator is '.' and not ','
		final DecimalFormat formatter = new DecimalFormat("###.###");
		// The pattern keeps at most three fractional digits, drops trailing zeros and requires no
		// integer digit: 12.34567 is written as 12.346, 5.0 as 5 and 0.5 as .5.
		formatter.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));

		for (final SpatialEntity currentEntity : allEntities) {
			// Entities whose center fails SRDBStatisticsCommons.isValid are skipped, so the file
			// may hold fewer rows than entities. Each row is x, y and z separated by tabs,
			// matching "using 1:2:3" in the clause below.
			if (SRDBStatisticsCommons.isValid(currentEntity.getCenter())) {
				out.write(formatter.format(currentEntity.getCenter().x));
				out.write("\t");
				out.write(formatter.format(currentEntity.getCenter().y));
				out.write("\t");
				out.write(formatter.format(currentEntity.getCenter().z));
				out.write("\n");
			}
		}
		out.close();

		final StringBuffer buffer = new StringBuffer();

		if (justAdd) {
			buffer.append(", \\\n");
		} else {
			buffer.append("splot ");
		}

		// The key title is the entity name without its namespace, with underscores shown as
		// spaces, so a name such as Left_Kidney would appear as "Left Kidney".
		buffer.append("'src/main/resources/gnuplot-data" + File.separator + GuiCommons.getFileNameFromAnatomicalEntity(anatomicalEntity) + ".dat'");
		buffer.append(" using 1:2:3 with points title '" + GuiCommons.getAnatomicalEntityWithoutNamespace(anatomicalEntity).replace("_", " ") + "'");

		return buffer.toString();
	}

}
