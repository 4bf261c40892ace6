/*
 * Runs k-fold cross-validation for the spatial relation information extraction. splitDataset
 * shuffles the sufficient, perfect and false examples from the shared data multimap and writes
 * per-fold training and evaluation CSV files under baseDir. doCrossValidation then turns each
 * training CSV into an ARFF model through generateModel and scores that model on the matching
 * evaluation CSV through applyModel. The steps pass data to each other only through the files
 * trainingN.csv, evaluationN.csv, trainingN.arff and trainingN.arff-results.txt, and files that
 * already exist are reused rather than regenerated. Every InformationModel created gets the
 * extraction config file and fuzzy logic given to the constructor.
 */
package dfki.km.medico.srdb.datatypes.volume.infoextraction;

import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning.ParzenWindowLearning;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.converters.CSVSaver;
import weka.core.converters.ConverterUtils;

public class QuantitativeCrossValidator {
	private static final Logger logger = Logger
			.getLogger(QuantitativeCrossValidator.class.getCanonicalName());
	private final int folds;
	private final String baseDir;
	/**
	 * Examples keyed by DataLoader category constants; only the SUFFICIENTDATA, PERFECTDATA and
	 * FALSEDATA keys are read when splitting.
	 */
	private final SetMultimap<Integer, Instance> data;
	/**
	 * Header used for every CSV written, so it must describe the attributes of the instances held
	 * in data.
	 */
	private final ArrayList<Attribute> attributes;
	private FuzzyLogic logic;
	private final File extractionConfigFile;

	public QuantitativeCrossValidator(String baseDir, int folds,
			SetMultimap<Integer, Instance> data,
			ArrayList<Attribute> attributes, File extractionConfigFile,
			FuzzyLogic logic) {
		this.folds = folds;
		this.baseDir = baseDir;
		this.data = data;
		this.attributes = attributes;
		this.extractionConfigFile = extractionConfigFile;
		this.logic = logic;
	}

	/**
	 * Loads the ARFF model, the extraction config and the evaluation CSV in that order, sets the
	 * fuzzy logic, runs the consistency check and writes the outcome next to the model, so
	 * training0.arff gives training0.arff-results.txt; open errors propagate to the caller.
	 */
	public void applyModel(final File modelFile, final File evaluationCSV)
			throws FileNotFoundException, IOException {

		InformationModel model = new InformationModel();
		model.openModel(modelFile);
		model.loadExtractionConfig(extractionConfigFile);
		model.openTestData(evaluationCSV);

		model.setFuzzyLogic(logic);
		model.checkConsistency();
		model.saveResults(new File(modelFile.getAbsolutePath() + "-results.txt"));
	}

	/**
	 * Splitting runs first because generating and applying each fold read the files it writes;
	 * baseDir is joined to file names by plain concatenation, so it needs a trailing separator.
	 */
	public void doCrossValidation() {

		splitDataset(); // splits dataset

		for (int i = 0; i < folds; i++) {
			// generate model
			if (new File(baseDir + "training" + i + ".arff").exists()) {
				logger.info("Shortcut: using existing training" + i + ".arff");
			} else {
				generateModel(new File(baseDir + "training" + i + ".csv"),
						new File(baseDir + "training" + i + ".arff"));
			}
			// apply model (learn results)
			try {
				applyModel(new File(baseDir + "training" + i + ".arff"),
						new File(baseDir + "evaluation" + i + ".csv"));
			} catch (FileNotFoundException e) {
				logger.error("Not able to open the model", e);
			} catch (IOException e) {
				logger.error("Not able to open the model", e);
			}
		}
	}

	private void generateModel(final File trainingDataDefinitionFile,
			final File modelFile) {
		InformationModel informationModel = new InformationModel();

		informationModel.loadExtractionConfig(extractionConfigFile);

		logger.info("Loading training data definition file from "
				+ trainingDataDefinitionFile.getName());

		informationModel.openTrainingsData(trainingDataDefinitionFile);

		// These flags are the same for every fold: sufficient and perfect data with meshes and
		// landmarks are on, while false data, intersections and containment are off.
		informationModel.setSufficientData(true);
		informationModel.setPerfectData(true);
		informationModel.setFalseData(false);
		informationModel.setDataContainingMeshes(true);
		informationModel.setDataContainingLandmarks(true);
		informationModel.setDataContainingIntersections(false);
		informationModel.setDataContainingContainment(false);
		// extracting information and generating a new model
		informationModel.setFuzzyLogic(logic);

		logger.info("Starting extraction (may take a while)... ");
		informationModel.startExtraction();
		logger.info("Saving ARFF to " + modelFile.getAbsolutePath());

		informationModel.saveModel(new File(modelFile.getAbsolutePath()));

	}

	/**
	 * Builds a Weka dataset named after the file path from the given header and writes it with
	 * CSVSaver; write failures are logged, not thrown, so a missing fold file only shows up when
	 * it is read later.
	 */
	private void serializeAsCSV(final List<Instance> entries,
			final String filename, final ArrayList<Attribute> attributes) {

		Instances instances = new Instances(filename, attributes,
				entries.size());
		instances.addAll(entries);
		CSVSaver saver = new CSVSaver();
		File file = new File(filename);
		logger.info("serializing CSV to " + filename);
		// A name not ending in csv gets .csv appended, so fold0 becomes fold0.csv.
		if (!file.getName().endsWith("csv")) {
			file = new File(file.getAbsolutePath() + ".csv");
		}
		if (instances != null) {
			try {
				saver.setFile(file);
				ConverterUtils.DataSink.write(saver, instances);
			} catch (IOException e) {
				logger.error(
						"Could not write the csv file: " + file.getPath(), e);
			} catch (Exception e) {
				logger.error(e);
			}
		} else {
			logger.info("Please load the properties first");
		}

	}

	/**
	 * Each fold takes one contiguous slice of a single shuffled list as evaluation data and
	 * everything else as training data, so no example is evaluated in more than one fold.
	 */
	private void splitDataset() {
		if (data.size() == 0) {
			logger.error("Data is empty");
		}

		List<Instance> examples = Lists.newArrayList();
		examples.addAll(data.get(DataLoader.SUFFICIENTDATA));
		examples.addAll(data.get(DataLoader.PERFECTDATA));
		examples.addAll(data.get(DataLoader.FALSEDATA));

		Collections.shuffle(examples);
		// Integer division drops the remainder: with 10 examples and 3 folds, foldLength is 3, the
		// slices are 0–2, 3–5 and 6–8, and example 9 is in training for every fold.
		int foldLength = examples.size() / folds;
		for (int currentFold = 0; currentFold < folds; currentFold++) {
			// A fold is written only when one of its two CSVs is missing; an existing pair keeps
			// the split it was written with.
			if (!(new File(baseDir + "training" + currentFold + ".csv")
					.exists() && new File(baseDir + "evaluation" + currentFold
					+ ".csv").exists())) {
				List<Instance> trainingExamples = Lists.newArrayList();
				List<Instance> evaluationExamples = Lists.newArrayList();

				for (int i = 0; i < examples.size(); i++) {
					if (i >= currentFold * foldLength
							&& i < foldLength * (currentFold + 1)) {
						evaluationExamples.add(examples.get(i));
						// Console trace of the split: (i) marks an evaluation index and [i] marks
						// a training index.
						System.out.print("(" + i + ") ");
					} else {
						trainingExamples.add(examples.get(i));
						System.out.print("[" + i + "] ");
					}
				}

				serializeAsCSV(trainingExamples, baseDir + "training"
						+ currentFold + ".csv", attributes);
				serializeAsCSV(evaluationExamples, baseDir + "evaluation"
						+ currentFold + ".csv", attributes);
				System.out.println();
			} else {
				logger.info("Shortcut: using existing training" + currentFold
						+ ".csv and evaluation" + currentFold + ".csv");
			}
		}
	}

	/**
	 * Stand-alone entry point that does not use this class: it configures log4j and runs
	 * InformationModel's own cross-validation with FuzzyLogic.getGoedelInstance() and
	 * ParzenWindowLearning, with all paths relative to the working directory.
	 */
	public static void main(final String[] args) {

		// Logging
		PropertyConfigurator
				.configure("src/main/resources/config/log4j.properties");

		InformationModel info = new InformationModel();
		info.openTestData(new File(
				"src/main/resources/trainingdata/manual-inspection-2010-04-12_comma.csv"));

		info.loadExtractionConfig(new File(
				"src/main/resources/IEProperties/directions.properties"));
		info.setFuzzyLogic(FuzzyLogic.getGoedelInstance());
		info.setMembershipLearning(new ParzenWindowLearning());
		info.crossValidation();

	}

}
