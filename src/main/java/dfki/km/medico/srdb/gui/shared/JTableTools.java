/*
 * Writes a table model to a file as the body of a LaTeX tabular. It writes an optional bold header
 * row, then one line per model row, with cells joined by & and each row ended by \\ and \hline.
 */
package dfki.km.medico.srdb.gui.shared;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JTableTools {

	public static void jtable2Latex(TableModel model, String outputFilename)
			throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(outputFilename));

		out.write("% generated automatically by JTabelTools.jtable2Latex()\n");
		out.write("% cols=" + model.getColumnCount() + " rows="
				+ model.getRowCount() + "\n");

		// A header is written only when the first column name is longer than one character. A
		// single-letter name such as A skips it, while Pair keeps it.
		if (model.getColumnName(0).length() > 1) {
			for (int colId = 0; colId < model.getColumnCount(); colId++) {
				out.write("\\textbf{"
						+ latexEscape(model.getColumnName(colId)) + "}");
				if (colId < model.getColumnCount() - 1)
					out.write(" & ");
			}
			out.write("\\\\\n");
			out.write("\\hline\n");
		}
		for (int rowId = 0; rowId < model.getRowCount(); rowId++) {
			for (int colId = 0; colId < model.getColumnCount(); colId++) {
				out.write(latexEscape(model.getValueAt(rowId, colId).toString()));
				if (colId < model.getColumnCount() - 1)
					out.write(" & ");
			}
			out.write("\\\\\n");
			out.write("\\hline\n");
		}

		out.close();
	}

	public static void jtable2Latex(JTable jTable, String outputFilename)
			throws IOException {
		jtable2Latex(jTable.getModel(), outputFilename);
	}

	/** quick and very dirty hack to avoid latex interpretation of strings */
	private static String latexEscape(String in) {
		// Only %, _ and # are escaped; for example a_b%c becomes a\_b\%c.
		String result = in.replace("%", "\\%");
		result = result.replace("_", "\\_");
		result = result.replace("#", "\\#");

		return result;
	}
}
