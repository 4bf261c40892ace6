/*
 * Runs K-fold cross validation of the spatial consistency model over a manually inspected corpus
 * CSV. main first cuts the corpus into FOLDS contiguous slices, writing trainingN.csv and
 * evaluationN.csv under crossvalidation/. For each fold it then builds an OWL model from the
 * training file and checks every evaluation volume against it. Each stage skips work whose output
 * file already exists, so deleting a fold's files forces that stage to run again. applyModel
 * collects per-volume lines in the static overallResult buffer, writes them to a -results.txt file
 * and stores the raw results as -results.xml.
 */
package dfki.km.medico.srdb.reasoning.spatialConsistency;

import dfki.km.medico.srdb.datatypes.volume.infoextraction.DataLoader;
import dfki.km.medico.srdb.datatypes.volume.infoextraction.InformationModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 
 * This class performs K-fold cross validation.
 *
 */
public class CrossValidator {
	
	/**
	 * Generated files go under this folder, relative to the working directory; it must already
	 * exist, since FileWriter does not create missing directories.
	 */
	private static final String baseDir = "crossvalidation/";
	private static final Logger logger = Logger.getLogger( CrossValidator.class.getCanonicalName() );
	
	private static String INSPECTED_CORPUS_FILE = "src/main/resources/trainingdata/manual-inspection-2010-04-12-only-annotated.csv";
	
	private static int FOLDS = 4;
	
	public static void main( String[] args ) throws FileNotFoundException, IOException {

		PropertyConfigurator.configure( "src/main/resources/config/log4j.properties" );
		
		File trainingDataDefinitionFile = new File( INSPECTED_CORPUS_FILE );
		
		// Must run before the loop, because it produces the trainingN.csv and evaluationN.csv
		// files that the loop reads.
		splitDataset( trainingDataDefinitionFile, FOLDS );
		
		for ( int i = 0; i < FOLDS; i++ ) {
		
			// A model is built only if its OWL file is missing; an existing one is reused even if
			// the training CSV has changed.
			if ( new File( baseDir + "training" + i + ".owl").exists() ) {
				logger.info( "Shortcut: using existing training" + i + ".owl" );
			}else
				generateModel( new File( baseDir + "training" + i + ".csv" ),
						new File( baseDir + "training" + i + ".owl")
						);
			
			applyModel( new File( baseDir + "training" + i + ".owl" ), new File( baseDir + "evaluation" + i + ".csv") );
		}
		
	}

	/**
	 * Scores one fold. It reads volume IDs from the first column of the evaluation CSV, checks
	 * each against the model, and tags each one by the inspection labels that DataLoader reads
	 * from the same CSV. It does nothing when the model's -results.txt already exists.
	 */
	public static void applyModel( File modelFile, File evaluationCSV ) throws FileNotFoundException, IOException {
		if ( new File( modelFile.getAbsolutePath().replace(".owl", "-results.txt" ) ).exists() ) {
			logger.info( "Shortcut: model " + modelFile.getName() + " has already been applied" );
			return;
		}
			
		List<String> volumeIds = new ArrayList<String>();
		try {
			BufferedReader input = new BufferedReader( new FileReader( evaluationCSV ) );
			String line = null;
			while ( ( line = input.readLine() ) != null ){
				// Only the first comma-separated field is used as the series ID; header lines are
				// read too and are skipped in the loop below.
				String[] parts = line.split(",");
				volumeIds.add( parts[0] );
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Read errors are only printed, so an unreadable file leaves the list empty and the run
		// stops here with status 1.
		if ( volumeIds.size() == 0 ) {
			logger.error( "Could not read training example list from " +
					evaluationCSV.getAbsolutePath() );
			System.exit( 1 );
		}
		
		// These three sets decide the p, s, w or ? tag written for each volume.
		DataLoader dl = DataLoader.getDataLoader( evaluationCSV );
		Set<String> perfectData    = dl.getSeriesIDs( dl.getPerfectData() );
		Set<String> sufficientData = dl.getSeriesIDs( dl.getSufficientData() );
		Set<String> wrongData      = dl.getSeriesIDs( dl.getFalseData() );
		
		// Index 0 is for perfect volumes, 1 for sufficient and 2 for wrong: avg sums the
		// per-volume means and count counts the volumes added.
		float[] avg = { 0f, 0f, 0f };
		int counterAbsolute = 0;
		int[] count = new int[ 3 ];
		int[] belowThreshold = null;
		SpatialConsistencyCheck scc = new SpatialConsistencyCheck();
		scc.loadOwlModel( modelFile );
		for ( String volumeId : volumeIds ) {
			// Skips header rows, both the one serializeAsCSV writes and a corpus header copied as
			// a data line by splitDataset.
			if ( volumeId.startsWith( "SeriesID" ) ) continue;

			// The fold's results stay in the list for its XML file; this volume's results start here.
			int first = scc.getResultList().size();
			scc.checkSpatialRelations( "dicom:series:" + volumeId );
			counterAbsolute = 0;
			float meanDifference = 0;
			// Five buckets of 20 points each over the per-result difference in percent. For
			// example, model 0.7 and truth 0.45 give 25, which is counted in bucket 1; anything
			// from 80 up lands in bucket 4.
			belowThreshold = new int[ 5 ];
			for( ConformityCheckResult ccr : scc.getResultList().subList( first, scc.getResultList().size() ) ) {
				meanDifference += ccr.getDifferenceAbsolutePercent();
				counterAbsolute++;
				if ( ccr.getDifferenceAbsolutePercent() >= 0 && ccr.getDifferenceAbsolutePercent() < 20 ) 
					belowThreshold[0] += 1;
				else if ( ccr.getDifferenceAbsolutePercent() >= 20 && ccr.getDifferenceAbsolutePercent() < 40 ) 
					belowThreshold[1] += 1;
				else if ( ccr.getDifferenceAbsolutePercent() >= 40 && ccr.getDifferenceAbsolutePercent() < 60 ) 
					belowThreshold[2] += 1;
				else if ( ccr.getDifferenceAbsolutePercent() >= 60 && ccr.getDifferenceAbsolutePercent() < 80 ) 
					belowThreshold[3] += 1;
				else if ( ccr.getDifferenceAbsolutePercent() >= 80 ) 
					belowThreshold[4] += 1;
			}
			// With no results for a volume, counterAbsolute is 0 and the mean becomes NaN, which
			// is still appended but left out of its category's average.
			meanDifference = meanDifference/(float)counterAbsolute; // average difference between real data and model
			overallResult.append( volumeId );
			overallResult.append( "\t" );
			// A volume listed in more than one set takes the first match, in the order perfect,
			// sufficient, wrong.
			if ( perfectData.contains( volumeId ) ) {
				overallResult.append( "p" );
				if ( counterAbsolute > 0 ) {
					avg[0] += meanDifference;
					count[0]++;
				}
			}
			else if ( sufficientData.contains( volumeId ) ) {
				overallResult.append( "s" );
				if ( counterAbsolute > 0 ) {
					avg[1] += meanDifference;
					count[1]++;
				}
			}
			else if ( wrongData.contains( volumeId ) ) {
				overallResult.append( "w" );
				if ( counterAbsolute > 0 ) {
					avg[2] += meanDifference;
					count[2]++;
				}
			}
			else
				overallResult.append( "?" );
			overallResult.append( "\t" );
			// The pattern requires no integer digit, so 0.5 prints as .5 and 25.04 as 25.0.
			NumberFormat formatter = new DecimalFormat(".0");
			overallResult.append( formatter.format( meanDifference ) );
			overallResult.append( "\t" );
			// After the mean come the five bucket counts, each followed by a tab.
			for ( int i = 0; i < 5; i++ ) {
				overallResult.append( belowThreshold[i] );
				overallResult.append( "\t" );
			}
			overallResult.append( "\n" );
		}
		// A category with no volume that gave results divides by zero and prints NaN.
		System.out.println( "perfectAvg=" + avg[0]/count[0] + " sufficientAvg=" + avg[1]/count[1] + " wrongAvg=" + avg[2]/count[2] );
		Writer output = new BufferedWriter( new FileWriter( modelFile.getAbsolutePath().replace(".owl", "-results.txt" ) ) );
		System.out.println( overallResult.toString() );
		output.write( overallResult.toString() );
		// The buffer is static and shared across folds, so it is reset after writing to keep this
		// fold's lines out of the next fold's file.
		overallResult = new StringBuffer();
		output.close();
		// ResultAnalyzer later reads the .xml files it finds in crossvalidation/, such as this
		// one.
		scc.storeResultsToXML( new FileOutputStream( modelFile.getAbsolutePath().replace(".owl", "-results.xml" ) ) );
	}
	
	/**
	 * Holds one tab-separated line per volume: ID, tag, mean difference and the five bucket
	 * counts.
	 */
	private static StringBuffer overallResult = new StringBuffer();
	
	public static void splitDataset ( File inputFile, int folds ) {
		// Every line is kept, so the corpus header is split like any other line; applyModel later
		// skips it by its SeriesID prefix.
		List<String> examples = new ArrayList<String>();
		
		try {
			BufferedReader input = new BufferedReader( new FileReader( inputFile ) );
			String line = null;
			while ( ( line = input.readLine() ) != null ){
				examples.add( line );
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if ( examples.size() == 0 ) {
			logger.error( "Could not read training example list from " +
					inputFile.getAbsolutePath() );
			System.exit( 1 );
		}
		// If folds exceeds the line count, this is 0 and every evaluation file gets only its
		// header.
		int foldLength = examples.size() / folds;
		
		List<String> trainingExamples, evaluationExamples;
		int currentFold = 0;
		while ( currentFold < folds ) {
			// A fold is reused only if both of its files exist; otherwise both are rewritten.
			if ( new File( baseDir + "training" + currentFold + ".csv" ).exists() &&
					new File( baseDir + "evaluation" + currentFold + ".csv" ).exists() ) {
				logger.info( "Shortcut: using existing training" + currentFold + ".csv and evaluation" + currentFold + ".csv" );
			}else {
				trainingExamples = new ArrayList<String>();
				evaluationExamples = new ArrayList<String>();
				for ( int i = 0; i < examples.size(); i++ )
					if ( i >= ( currentFold * foldLength ) && i < ( foldLength * ( currentFold+1 ) ) ) {
						evaluationExamples.add( examples.get( i ) );
						// Prints evaluation indices in parentheses and training indices in
						// brackets, as a trace of the split.
						System.out.print( "(" + i + ") ");
					}
					else {
						trainingExamples.add( examples.get( i ) );
						System.out.print( "[" + i + "] ");
					}
				serializeAsCSV( trainingExamples, baseDir + "training" + currentFold + ".csv" );
				serializeAsCSV( evaluationExamples, baseDir + "evaluation" + currentFold + ".csv" );
				System.out.println();
			}
			currentFold++;
		}
	}
	
	/**
	 * Builds a model from a training CSV with InformationModel. It loads the extraction config,
	 * opens the training data, limits it to perfect and sufficient volumes with meshes and
	 * landmarks, and runs the extraction. It then writes an ARFF file beside the OWL file,
	 * followed by the OWL file itself.
	 */
	public static void generateModel( File trainingDataDefinitionFile, File modelFile ) {
		InformationModel informationModel = new InformationModel();
		
		File extractionConfigFile = new File( "src/main/resources/IEProperties/directions.properties" );
		informationModel.loadExtractionConfig( extractionConfigFile );
		
		logger.info( "Loading training data definition file from " + trainingDataDefinitionFile.getName() );
		informationModel.openTrainingsData( trainingDataDefinitionFile );

		informationModel.setSufficientData( true );
		informationModel.setPerfectData( true );
		informationModel.setFalseData( false );

		informationModel.setDataContainingMeshes( true );
		informationModel.setDataContainingLandmarks( true );
		informationModel.setDataContainingIntersections( false );
		informationModel.setDataContainingContainment( false );

		logger.info( "Starting extraction (may take a while)... " );
		informationModel.startExtraction();
		logger.info( "Saving ARFF to " + modelFile.getAbsolutePath().replace( ".owl", ".arff") );
		
		// The ARFF path is made by swapping .owl in the model path, so the model file is expected
		// to end in .owl.
		informationModel.saveModel( new File( modelFile.getAbsolutePath().replace( ".owl", ".arff") ) );
		logger.info( "Saving OWL to " + modelFile.getAbsolutePath() );
		informationModel.saveAsOwl( modelFile );
		
	}
	
	/**
	 * Writes a fixed header row and then each entry as one line. An IOException is logged and not
	 * rethrown, so the run goes on after a failed write.
	 */
	private static void serializeAsCSV( List<String> entries, String filename ) {
		logger.info( "serializing CSV to " + filename );
		try {
			Writer output = new BufferedWriter( new FileWriter( filename ) );
			output.append( "SeriesID,Filename,Perfect,Sufficient,Wrong,What is wrong?,Intersection,Containment,contains landmarks,contains meshes\n" );
			for ( String s : entries ) {
				output.append( s );
				output.append( "\n" );
			}
			output.close();
			
		} catch (IOException e) {
			logger.error( "Could not write to " + filename );
			e.printStackTrace();
		}
	}

}
