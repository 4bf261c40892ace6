/*
 * Builds a resizable internal frame whose buttons, check boxes and radio buttons all send their
 * action commands to one IEActionListener, which owns the model and does the work. The constructor
 * creates a ProgressPanel and hands it to that listener before calling any panel builder, because
 * every create helper reads the listener field. Each builder makes its controls through
 * createButton, createCheckBox or createRadioButton, stores them in fields and returns a titled
 * panel. The constructor places four action panels in a 2 by 2 grid on the west, four option
 * panels stacked on the east and the progress bar along the south.
 */
package dfki.km.medico.srdb.gui.dialogs;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class InformationExtractionDialog extends JInternalFrame {

	private static final long serialVersionUID = -1428767997846132345L;

	private JButton openProperties;

	private JButton checkConsistency;

	private JButton saveModel;

	private JButton createAtlas;

	private JButton openModel;

	private JButton saveModelAsOWL;

	/**
	 * Set once in the constructor and shared by every control. The command strings given to the
	 * create helpers must match the names IEActionListener compares against, or a click does
	 * nothing.
	 */
	private final ActionListener actionListener;

	private JCheckBox dataWithMeshes;

	private JCheckBox dataWithLandmarks;

	private JCheckBox sufficient;

	private JCheckBox perfect;

	private JCheckBox wrong;

	private JCheckBox dataWithIntersections;

	private JCheckBox dataWithContainment;

	private JButton trainingsdata;

	private JButton openTestData;

	private JButton saveResults;

	private JButton crossValidation;

	/**
	 * No radio button is selected initially, so until the user picks one the model keeps its own
	 * t-norm and learning settings.
	 */
	private JRadioButton goedel;

	private JRadioButton lukas;

	private JRadioButton product;

	private JButton inference;

	private JButton merge;

	private JRadioButton meanDev;

	private JRadioButton histogram;

	private JRadioButton parzenWindow;

	private JButton checkAttributes;

	private JButton betweeness;

	private JButton saveInference;

	public InformationExtractionDialog() {
		super("Information Extraction");
		setLayout(new BorderLayout());
		ProgressPanel progress = new ProgressPanel();
		// This must come before any create call. The helpers register actionListener on each
		// control, so building controls earlier would register null and leave them unwired.
		actionListener = new IEActionListener(progress);
		// GridLayout fills row by row, so File and Extraction form the top row and Consistency
		// Check and Inferencing the bottom.
		JPanel panel = new JPanel(new GridLayout(2, 2));
		panel.add(createModelPanel());
		panel.add(createExtractionPanel());
		panel.add(createConformityPanel());
		panel.add(createInferencePanel());
		JPanel eastPanel = new JPanel(new GridLayout(4, 1));
		// createOptionPanel returns exactly two panels, Goodness at index 0 and Data Content at
		// index 1. They take the top two cells of the east column, above t-norms and Learning.
		JPanel[] optionPanels = createOptionPanel();
		eastPanel.add(optionPanels[0]);
		eastPanel.add(optionPanels[1]);
		eastPanel.add(createFuzzyLogicPanel());
		eastPanel.add(createLearningMethodPanel());
		add(panel, BorderLayout.WEST);
		add(progress, BorderLayout.SOUTH);
		add(eastPanel, BorderLayout.EAST);
		int width = 650;
		int height = 450;
		// The frame starts at 650 by 450 pixels; the flags below let the user resize, maximize or
		// iconify it afterwards.
		setSize(width, height);
		setResizable(true);
		setVisible(true);
		setClosable(true);
		setResizable(true);
		setMaximizable(true);
		setIconifiable(true);
	}

	/**
	 * The command string, not the caption, decides what happens. Create Atlas sends createModel,
	 * Check Conformity sends checkConsistency and Check Attributes sends thinOutAttributes.
	 */
	private JButton createButton(String caption, String actionCommand) {
		JButton button = new JButton(caption);
		button.setActionCommand(actionCommand);
		button.addActionListener(actionListener);
		return button;
	}

	private JCheckBox createCheckBox(String caption, String actionCommand) {
		JCheckBox check = new JCheckBox(caption);
		check.setActionCommand(actionCommand);
		check.addActionListener(actionListener);
		return check;
	}

	private JPanel createConformityPanel() {
		JPanel panel = new JPanel(new GridLayout(3, 1));
		openTestData = createButton("Open Test Data", "openTestData");
		checkConsistency = createButton("Check Conformity", "checkConsistency");
		crossValidation = createButton("Cross Validation", "crossValidation");
		panel.add(openTestData);
		panel.add(checkConsistency);
		panel.add(crossValidation);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Consistency Check"), BorderFactory
				.createEmptyBorder(3, 3, 3, 3)));
		return panel;
	}

	private JPanel createExtractionPanel() {
		// Five rows for five buttons. Add order, not creation order, fixes the rows, so Open
		// Trainings Data sits above Create Atlas.
		JPanel panel = new JPanel(new GridLayout(5, 1));
		openProperties = createButton("Open Properties", "openProperties");
		createAtlas = createButton("Create Atlas", "createModel");
		trainingsdata = createButton("Open Trainings Data", "trainingsdata");
		checkAttributes = createButton("Check Attributes",
				"thinOutAttributes");
		saveModelAsOWL = createButton("Export Atlas to OWL", "saveAsOwl");
		panel.add(openProperties);
		panel.add(trainingsdata);
		panel.add(createAtlas);
		panel.add(checkAttributes);
		panel.add(saveModelAsOWL);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Extraction"), BorderFactory
				.createEmptyBorder(3, 3, 3, 3)));
		return panel;
	}

	private JPanel createFuzzyLogicPanel() {
		JPanel panel = new JPanel(new GridLayout(3, 1));
		// This group is local to the panel. It makes the three t-norms exclusive without touching
		// the learning group built separately.
		ButtonGroup group = new ButtonGroup();

		this.goedel = createRadioButton("Goedel", "goedel", group);
		this.lukas = createRadioButton("Lukasiewicz", "lukas", group);
		this.product = createRadioButton("Product", "product", group);
		panel.add(goedel);
		panel.add(lukas);
		panel.add(product);

		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("t-norms"), BorderFactory.createEmptyBorder(
				3, 3, 3, 3)));
		return panel;
	}

	private JPanel createInferencePanel() {
		JPanel panel = new JPanel(new GridLayout(3, 1));
		inference = createButton("Start Inferencing", "inference");
		betweeness = createButton("Infer Betweeness", "betweeness");
		merge = createButton("Merge Relations", "mergeRelations");
		panel.add(inference);
		panel.add(betweeness);
		panel.add(merge);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Inferencing"), BorderFactory
				.createEmptyBorder(3, 3, 3, 3)));
		return panel;
	}

	private JPanel createLearningMethodPanel() {
		JPanel panel = new JPanel(new GridLayout(3, 1));
		ButtonGroup group = new ButtonGroup();

		this.meanDev = createRadioButton("Mean-StdDev", "mean", group);
		this.histogram = createRadioButton("Histogram", "histogram", group);
		this.parzenWindow = createRadioButton("Parzen Window", "parzenWindow",
				group);
		panel.add(meanDev);
		panel.add(histogram);
		panel.add(parzenWindow);

		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Learning"), BorderFactory
				.createEmptyBorder(3, 3, 3, 3)));
		return panel;
	}

	private JPanel createModelPanel() {
		// Rows follow add order: Open, Save, Save Inference, Save Check Results. The three save
		// buttons open choosers in ./atlas/ through the listener.
		JPanel panel = new JPanel(new GridLayout(4, 1));
		saveModel = createButton("Save Atlas", "saveModel");
		openModel = createButton("Open Atlas", "openModel");
		saveResults = createButton("Save Check Results", "saveResults");
		saveInference = createButton("Save Inference", "saveInference");
		panel.add(openModel);
		panel.add(saveModel);
		panel.add(saveInference);
		panel.add(saveResults);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("File"), BorderFactory.createEmptyBorder(3,
				3, 3, 3)));
		return panel;
	}

	/**
	 * Builds both check-box panels in one call and returns them as an array so the constructor can
	 * place them in separate cells. The boxes start unticked, so they match the model only if its
	 * flags start false, since the listener inverts a flag on each click.
	 */
	private JPanel[] createOptionPanel() {
		sufficient = createCheckBox("Sufficient Data", "sufficient");
		perfect = createCheckBox("Perfect Data", "perfect");
		wrong = createCheckBox("Wrong Data", "wrong");
		JPanel dataPanel = new JPanel(new GridLayout(3, 1));
		dataPanel.add(perfect);
		dataPanel.add(sufficient);
		dataPanel.add(wrong);
		dataPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Goodness"), BorderFactory
				.createEmptyBorder(3, 3, 3, 3)));

		dataWithMeshes = createCheckBox("Data containing Meshes", "meshes");
		dataWithLandmarks = createCheckBox("Data containing Landmarks",
				"landmarks");
		dataWithIntersections = createCheckBox(
				"Data containing Intersections", "intersections");

		dataWithContainment = createCheckBox("Data containing Containment",
				"containment");

		JPanel dataPanel2 = new JPanel(new GridLayout(4, 1));
		dataPanel2.add(dataWithMeshes);
		dataPanel2.add(dataWithLandmarks);
		dataPanel2.add(dataWithIntersections);
		dataPanel2.add(dataWithContainment);
		dataPanel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Data Content"), BorderFactory
				.createEmptyBorder(3, 3, 3, 3)));

		return new JPanel[] { dataPanel, dataPanel2 };
	}

	/**
	 * The group only enforces single selection. Clearing the previously selected button fires no
	 * action command, so only the newly clicked choice reaches the listener.
	 */
	private JRadioButton createRadioButton(String titel, String action,
			ButtonGroup group) {
		JRadioButton radio = new JRadioButton(titel);
		radio.setActionCommand(action);
		radio.addActionListener(actionListener);
		group.add(radio);
		return radio;
	}

	public static void main(String[] args) {
	}

}
