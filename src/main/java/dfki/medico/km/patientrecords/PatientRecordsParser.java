/*
 * Counts how often each term from a plain-text term list occurs in the third and fourth column
 * cells of every row of every sheet in a binary Excel workbook. loadTermsFile should run before
 * parseXML, because checkForTerms matches each non-null cell only against the terms already held
 * in termList. Counts in termFrequencies and the row and cell counters are set only in the
 * constructor, so they accumulate across calls. Matching is a case-insensitive substring test, so
 * a term is counted at most once per cell.
 */
package dfki.medico.km.patientrecords;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class PatientRecordsParser {

	private final static Logger logger = Logger
			.getLogger(PatientRecordsParser.class.getCanonicalName());
	private List<String> termList = null;
	private Map<String, Integer> termFrequencies = null;
	private int rowCount;
	private int cellCount;
	/**
	 * Counts only the non-null cells passed to checkForTerms, while cellCount counts every cell
	 * slot visited.
	 */
	private int interestingCellCount;

	public int getRowCount() {
		return rowCount;
	}

	public int getCellCount() {
		return cellCount;
	}

	public PatientRecordsParser() {
		termList = new LinkedList<String>();
		termFrequencies = new HashMap<String, Integer>();
		rowCount = 0;
		cellCount = 0;
		interestingCellCount = 0;
	}

	public void loadTermsFile(String fileName) {
		BufferedReader in;
		String line;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(
					fileName)));
			while ((line = in.readLine()) != null) {
				// skip all comment lines
				if (line.startsWith("#")) {
					continue;
				}

				// skip empty lines
				if (line.length() < 2) {
					continue;
				}
				// add and clean  the term  
				termList.add(line.trim().toLowerCase());
			}
		} catch (UnsupportedEncodingException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
	}

	public List<String> getTermList() {

		return termList;
	}

	public void parseXML(File file) {
		FileInputStream fis;

		try {
			fis = new FileInputStream(file);
		
			logger.info("opening file " + file.getAbsolutePath() + "...");

			POIFSFileSystem myFileSystem = new POIFSFileSystem(fis);
			logger.info("loading workbook from file...");

			HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);

			for (int i = 0; i < myWorkBook.getNumberOfSheets(); i++) {

				logger.info("now handling Excel sheet " + i + "...");
				HSSFSheet currentSheet = myWorkBook.getSheetAt(i);

				Iterator<Row> rowIter = currentSheet.rowIterator();
				while (rowIter.hasNext()) {
					HSSFRow currentRow = (HSSFRow) rowIter.next();
					rowCount++;
					// Columns are zero-based, so this reads the third column. cellCount rises by
					// two per row even when getCell returns null for a missing cell.
					Cell currentCell = currentRow.getCell(2);
					cellCount++;
					checkForTerms(currentCell);
					currentCell = currentRow.getCell(3);
					cellCount++;
					checkForTerms(currentCell);
				}
			}
		} catch (FileNotFoundException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
	}

	/**
	 * Example: a cell reading "Chest Pain" with the terms "pain" and "chest pain" loaded raises
	 * both counts by one, and "pain" also matches inside "painful".
	 */
	private void checkForTerms(Cell currentCell) {
		if (currentCell != null) {
			String currentCellString = currentCell.toString().toLowerCase();
			//for statistical purposes
			interestingCellCount++;
			// check for each term from the list if it appears in the current
			// cell
			for (String term : termList) {
				if (currentCellString.contains(term)) {
					if (termFrequencies.containsKey(term)) {
						// if term is already in the list, increase counter 
						termFrequencies.put(term,
								termFrequencies.get(term) + 1);
					} else {
						termFrequencies.put(term, 1);
					}
				}
			}
		}
	}

	public Map<String, Integer> getTermFrequencies() {
		if (termList == null) {
			logger.error("You have to load a term list via the method loadTermsFile() first");
			return new HashMap<String, Integer>();
		}
		// Returns the live map, so callers see counts added by later parses.
		return termFrequencies;
	}
	
	public int getInterestingCellCount() {
		return interestingCellCount;
	}

}
