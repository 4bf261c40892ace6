/*
 * main points parseResults at crossvalidation/. parseResults deserializes each .xml file there
 * into a list of ConformityCheckResult and hands it to processCCRs, which builds a one-line
 * summary printed to standard output. A missing, empty or non-directory base path ends the program
 * with status 1.
 */
package dfki.km.medico.srdb.reasoning.spatialConsistency;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * ResultAnalyzer parses the XML result files of a directory and prints the
 * mean difference between data and model for each file.
 */
public class ResultAnalyzer {
	private static final Logger logger = Logger.getLogger( ResultAnalyzer.class.getCanonicalName() );

	public static void main( String[] args ) {
		ResultAnalyzer ar = new ResultAnalyzer();
		ar.parseResults( "crossvalidation/" );
	}
	
	private void parseResults( String baseDir ) {
		if ( !new File( baseDir ).exists() ) {
			logger.error( baseDir + " does not exist!" );
			System.exit( 1 );
		} else if ( new File( baseDir ).isDirectory() ) {
			File[] children = new File( baseDir ).listFiles();
			if ( children.length == 0 ) {
				logger.error( "No evaluation results in " + baseDir );
				System.exit( 1 );
			} else {
				XStream xs;
				Object o = null;
				for ( File resultFile : children ) {
					// Other files in the folder, such as the CSV and -results.txt files, are
					// skipped.
					if ( !resultFile.getName().endsWith(".xml") ) continue;
					xs = new XStream( new DomDriver() );			
					try {
						FileInputStream fis = new FileInputStream( resultFile );
						o = xs.fromXML( fis );
						fis.close();
					} catch ( FileNotFoundException e ) {
						e.printStackTrace();
					} catch ( IOException e ) {
						e.printStackTrace();
					}
					System.out.println( processCCRs( ( List<ConformityCheckResult> )o, resultFile.getName() ) );
					// Cleared so that a file which fails to read cannot reuse the previous file's
					// list.
					o = null;
				}
			}
		} else {
			logger.error( baseDir + " is not a directory!" );
			System.exit( 1 );
		}
	}

	/**
	 * Averages getDifferenceAbsolutePercent over all results; an empty list divides by zero and
	 * gives NaN. The line holds the file name without -results.xml, a tab, the mean and a trailing
	 * tab.
	 */
	private String processCCRs( List<ConformityCheckResult> ccrs, String fileName ) {
		StringBuffer result = new StringBuffer();
		float meanDifference = 0;
		int counter = 0;
		for( ConformityCheckResult ccr : ccrs ) {
			meanDifference += ccr.getDifferenceAbsolutePercent();
			counter++;
		}
		meanDifference = meanDifference/(float)counter; // average difference between real data and model
		
		result.append( fileName.replace( "-results.xml", "" ) );
		result.append( "\t" );
		result.append( meanDifference );
		result.append( "\t" );
		return result.toString();
	}
}
