/*
 * Reads the gender pairs from gender-comparison.xml and reports how the reasoning result at index
 * 0 agrees with the metadata value at index 1. processGenderResults counts each reasoning/metadata
 * combination, prints summary totals, then prints the counts as LaTeX tabular rows.
 */
package dfki.km.medico.srdb.reasoning.gender;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GenderReasonerEvaluation {

	public static void main(String[] args) {
		Map<String, String[]> genderResults = loadGenderResults();
		processGenderResults(genderResults);
	}

	private static void processGenderResults(Map<String, String[]> genderResults) {

		// The outer key is the reasoning value, the inner key is the metadata value, and the cell
		// holds the number of volumes with that pair. Every cell starts at zero so the increment
		// below can read it.
		Map<String, HashMap<String, Integer>> table = new HashMap<String, HashMap<String, Integer>>();

		// rows: every value the reasoning writes; columns: the metadata values and "error"
		for (String reasoningKey : new String[] { "M", "F", "C", "U" }) {
			table.put(reasoningKey, new HashMap<String, Integer>());
			for (String metadataKey : new String[] { "M", "F", "O", "error" }) {
				table.get(reasoningKey).put(metadataKey, 0);
			}
		}

		int equal = 0;
		int contradiction = 0;
		int corrected_by_reasoning = 0;

		int total = 0;

		int reasoningMale = 0;
		int reasoningFemale = 0;
		int reasoningUnspecified = 0;

		for (String key : genderResults.keySet()) {
			// Precondition: the reasoning value is one of M, F, C or U, and the metadata value is
			// one of M, F, O or error. A pair outside these keys has no cell, and the lookup
			// throws NullPointerException.
			table.get(genderResults.get(key)[0]).put(genderResults.get(key)[1],
					table.get(genderResults.get(key)[0]).get(
							genderResults.get(key)[1]) + 1);
			total++;
			System.out.println(genderResults.get(key)[0] + " "
					+ genderResults.get(key)[1] + " " + key);

			// C is counted in the table but in none of these three totals, so the three can sum to
			// less than total.
			if (genderResults.get(key)[0].equals("M"))
				reasoningMale++;
			else if (genderResults.get(key)[0].equals("F"))
				reasoningFemale++;
			else if (genderResults.get(key)[0].equals("U"))
				reasoningUnspecified++;

			// The checks run in order: equal pairs first, then M against F in either direction as
			// contradictions, then reasoning M with metadata O as a correction. Every other pair,
			// such as F with O or U with M, adds to none of the three counts.
			if (genderResults.get(key)[0]
					.equals(genderResults.get(key)[1])) {
				equal++;
			} else if ((genderResults.get(key)[0].equals("M") & genderResults
					.get(key)[1].equals("F"))) {
				contradiction++;
			} else if ((genderResults.get(key)[1].equals("M") & genderResults
					.get(key)[0].equals("F"))) {
				contradiction++;
			} else if ((genderResults.get(key)[0].equals("M") & genderResults
					.get(key)[1].equals("O"))) {
				corrected_by_reasoning++;
			}
		}

		System.out.println(total + " cases in total");
		System.out
				.println(reasoningMale + " cases in which the reasoning detected male");
		System.out
				.println(reasoningFemale + " cases in which the reasoning detected female");
		System.out
				.println(reasoningUnspecified + " cases in which the reasoning detected unspecified");

		System.out
				.println(equal
						+ " all cases in which the metadata gender is confirmed by the result of the reasoning");
		System.out
				.println(contradiction
						+ " all cases in which metadata gender is contradictory to reasoning result");
		System.out
				.println(corrected_by_reasoning
						+ " all cases in which the metadata gender was other and could be corrected by the reasoning");

		// The header and the data rows both follow HashMap key order, which is not fixed, so
		// columns can appear in any order; they stay aligned because every inner map holds the
		// same keys.
		System.out.print("\t & ");
		// header row: metadata keys of the first reasoning row
		for (Iterator iterator = table.keySet().iterator(); iterator.hasNext();) {
			String reasoningKey = (String) iterator.next();
			for (String metadataKey : table.get(reasoningKey).keySet()) {
				System.out.print(metadataKey + "\t & ");
			}
			// Ends the row with the LaTeX line break \\ and an \hline rule; the break below keeps
			// the header to a single row.
			System.out.println("\\\\ \n\\hline");
			break;
		}

		for (String reasoningKey : table.keySet()) {
			System.out.print(reasoningKey + "\t & ");
			for (String metadataKey : table.get(reasoningKey).keySet()) {
				System.out.print(table.get(reasoningKey).get(metadataKey)
						+ "\t & ");
			}
			System.out.println("\\\\ \n\\hline");
		}
	}

	private static Map<String, String[]> loadGenderResults() {
		Map<String, String[]> result = new HashMap<String, String[]>();

		XStream xs = new XStream(new DomDriver());

		try {
			FileInputStream fis = new FileInputStream(
					"src/main/resources/gender-comparison.xml");

			// If the file is missing or unreadable, the empty map created above is returned and
			// every count prints as zero.
			result = (Map<String, String[]>) xs.fromXML(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

}
