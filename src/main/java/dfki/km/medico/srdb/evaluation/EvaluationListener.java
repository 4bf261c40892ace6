/*
 * Turns statistics button commands into charts. actionPerformed matches the action command string,
 * builds SemanticCountEval and SemanticHistogram objects over a property or a SPARQL CONSTRUCT
 * query, calls evaluate on each, and only then asks them for charts. A ProgressPanel sits in an
 * internal frame while this runs and is disposed afterwards. Any charts collected are shown
 * together in one SRDBChartPanel. The two log commands open their own GUIs instead and produce no
 * charts.
 */
package dfki.km.medico.srdb.evaluation;

import dfki.km.medico.srdb.charts.SRDBChartPanel;
import dfki.km.medico.srdb.gui.SRDBStatisticsRegistry;
import dfki.km.medico.srdb.gui.dialogs.ProgressPanel;
import dfki.km.medico.srdb.gui.shared.GuiCommons;
import dfki.km.medico.srdb.logparser.LogFinderGui;
import dfki.km.medico.tsa.generated.unified.DicomImage;
import dfki.km.medico.tsa.generated.unified.Patient;
import dfki.km.medico.tsa.generated.unified.Person;
import dfki.km.medico.tsa.generated.unified.Series;
import dfki.km.medico.tsa.generated.unified.Study;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.vocabulary.RDF;

/**
 * Handles the action commands of the statistics buttons and opens the
 * resulting charts.
 */
public class EvaluationListener implements ActionListener {
	private static final Logger logger = Logger
			.getLogger(EvaluationListener.class);

	@Override
	public void actionPerformed(ActionEvent e) {
		// These are static library settings, so every bar renderer created afterwards, in any
		// chart, uses the plain painters rather than the library default.
		BarRenderer.setDefaultBarPainter(new StandardBarPainter());
		XYBarRenderer.setDefaultBarPainter(new StandardXYBarPainter());
		ProgressPanel progress = new ProgressPanel();
		progress.setVisible(true);
		// This progress frame lives only for the length of the query and chart work; it is
		// disposed once every branch has finished.
		JInternalFrame frame = GuiCommons.makeFrame(progress);
		List<JFreeChart> charts = new ArrayList<JFreeChart>();
		// The "gender" branch never changes this text to "Creating Chart(s)...", unlike the other
		// chart branches.
		progress.setBarText("Querying RDF Repository...");

		// Commands are compared by exact string; an unknown command matches no branch, leaves
		// charts empty, and only opens and closes the progress frame.
		if (e.getActionCommand().equals("gender")) {
			SemanticCountEval eval = new SemanticCountEval(Person.SEX);
			eval.evaluate();
			charts.add(eval.createPieChart());
		} else if (e.getActionCommand().equals("studyDesc")) {
			SemanticCountEval eval = new SemanticCountEval(Study.STUDYDESCRIPTION);
			eval.evaluate();
			progress.setBarText("Creating Chart(s)...");
			charts.add(eval.createBarChart());
			// Branches that add a second bar chart pass a number (10 or 100) to createBarChart;
			// that is the only difference from the first chart.
			charts.add(eval.createBarChart(10));
		} else if (e.getActionCommand().equals("bodyReg")) {
			SemanticCountEval eval = new SemanticCountEval(Series.BODYPARTEXAMINED);
			eval.evaluate();
			progress.setBarText("Creating Chart(s)...");
			charts.add(eval.createBarChart());
		} else if (e.getActionCommand().equals("protNames")) {
			SemanticCountEval eval = new SemanticCountEval(Series.PROTOCOLNAME);
			eval.evaluate();
			progress.setBarText("Creating Chart(s)...");
			charts.add(eval.createBarChart());
			charts.add(eval.createBarChart(10));
		} else if (e.getActionCommand().equals("modality")) {
			SemanticCountEval eval = new SemanticCountEval(Series.MODALITY);
			eval.evaluate();
			progress.setBarText("Creating Chart(s)...");
			charts.add(eval.createPieChart());
		} else if (e.getActionCommand().equals("studyDate")) {
			// The false flag and the DateTimeNormalization are both set before evaluate, so the
			// query results pass through the normalizer.
			SemanticCountEval eval = new SemanticCountEval(Study.STUDYDATE, false);
			eval.setNormalizer(new DateTimeNormalization());
			eval.evaluate();
			progress.setBarText("Creating Chart(s)...");
			charts.add(eval.createBarChart());
			charts.add(eval.createBarChart(100));
		} else if (e.getActionCommand().equals("patientStudy")) {
			// The histogram and the count evaluation run over the same property, and both are
			// evaluated before any chart is built.
			SemanticHistogram histo = new SemanticHistogram(
					Study.PARTICIPATINGPATIENT);
			SemanticCountEval eval = new SemanticCountEval(
					Study.PARTICIPATINGPATIENT);
			histo.evaluate();
			eval.evaluate();
			progress.setBarText("Creating Chart(s)...");
			charts.add(eval.createBarChart());
			charts.add(eval.createBarChart(10));
			charts.add(histo.createHistogram());
		} else if (e.getActionCommand().equals("personPatient")) {
			SemanticCountEval eval = new SemanticCountEval(Person.ROLE);
			eval.evaluate();
			progress.setBarText("Creating Chart(s)...");
			charts.add(eval.createBarChart());
		} else if (e.getActionCommand().equals("studySeries")) {
			// The "Study/Series" string is passed as the name of both evaluators.
			SemanticHistogram histo = new SemanticHistogram(
					Series.CONTAINEDINSTUDY, "Study/Series");
			SemanticCountEval eval = new SemanticCountEval(Series.CONTAINEDINSTUDY,
					"Study/Series");
			histo.evaluate();
			eval.evaluate();
			progress.setBarText("Creating Chart(s)...");
			charts.add(histo.createHistogram());
			charts.add(eval.createBarChart());
			charts.add(eval.createBarChart(10));
		} else if (e.getActionCommand().equals("age")) {
			// Three evaluators share the same property but each gets its own Agenormalization
			// instance. eval (built with false) supplies the first bar chart, and eval2 supplies
			// the chart built with 10.
			SemanticHistogram histo = new SemanticHistogram(Study.AGE);
			SemanticCountEval eval = new SemanticCountEval(Study.AGE, false);
			SemanticCountEval eval2 = new SemanticCountEval(Study.AGE);
			histo.setNormalizer(new Agenormalization());
			eval.setNormalizer(new Agenormalization());
			eval2.setNormalizer(new Agenormalization());
			histo.evaluate();
			eval.evaluate();
			eval2.evaluate();
			progress.setBarText("Creating Chart(s)...");
			charts.add(histo.createHistogram());
			charts.add(eval.createBarChart());
			charts.add(eval2.createBarChart(10));
		} else if (e.getActionCommand().equals("3DConversion")) {
			// The log-finder GUIs open their own windows, so charts stays empty and no chart frame
			// is made.
			LogFinderGui.get3DConversionGui();
		} else if (e.getActionCommand().equals("detection")) {
			LogFinderGui.getOrganDetectionGui();
		} else if (e.getActionCommand().equals(DicomImage.CONTAINEDINSERIES.toString())) {
			SemanticCountEval eval = new SemanticCountEval(
					constructQuery(DicomImage.CONTAINEDINSERIES, DicomImage.RDFS_CLASS),
					"Number of Slices");
			// Ascending boundaries from 5 to 2000 go to histo; histo2 is built without boundaries,
			// so the two histograms bin the same data differently.
			List<Integer> binBoundaries = new ArrayList<Integer>();
			binBoundaries.add(5);
			binBoundaries.add(10);
			binBoundaries.add(50);
			binBoundaries.add(100);
			binBoundaries.add(250);
			binBoundaries.add(500);
			binBoundaries.add(1000);
			binBoundaries.add(2000);
			SemanticHistogram histo = new SemanticHistogram(constructQuery(
					DicomImage.CONTAINEDINSERIES, DicomImage.RDFS_CLASS), "Number of Slices",
					binBoundaries);
			SemanticHistogram histo2 = new SemanticHistogram(constructQuery(
					DicomImage.CONTAINEDINSERIES, DicomImage.RDFS_CLASS), "Number of Slices");
			histo.evaluate();
			eval.evaluate();
			histo2.evaluate();
			progress.setBarText("Creating Chart(s)...");
			charts.add(eval.createBarChart());
			charts.add(eval.createBarChart(10));
			charts.add(histo.createHistogram());
			charts.add(histo2.createHistogram());
		} else if (e.getActionCommand().equals("Series/Patient")) {
			// The query joins series to study to patient, keeps only ?x typed as Patient, and
			// emits one triple per series–patient pair. The series ?z is the subject, the patient
			// ?x is the object, and the predicate is the placeholder <_:a>.
			String query = new StringBuilder()
					.append("CONSTRUCT { ?z <_:a> ?x . } WHERE { \n { ?z ")
					.append(Series.CONTAINEDINSTUDY.toSPARQL()).append(" ?y } .\n ")
					.append("{ ?y ").append(Study.PARTICIPATINGPATIENT.toSPARQL())
					.append(" ?x  } .\n").append("{ ?x ")
					.append(RDF.type.toSPARQL()).append(" ")
					.append(Patient.RDFS_CLASS.toSPARQL()).append(" } \n}")
					.toString();
			SemanticCountEval eval = new SemanticCountEval(query, "Series/Patient");
			List<Integer> binBoundaries = new ArrayList<Integer>();
			binBoundaries.add(5);
			binBoundaries.add(10);
			binBoundaries.add(50);
			binBoundaries.add(100);
			binBoundaries.add(250);
			SemanticHistogram histo = new SemanticHistogram(query, "Series/Patient",
					binBoundaries);
			// Both histograms and the count evaluation reuse the same query string and name.
			SemanticHistogram histo2 = new SemanticHistogram(query, "Series/Patient");
			histo.evaluate();
			eval.evaluate();
			histo2.evaluate();
			progress.setBarText("Creating Chart(s)...");
			charts.add(eval.createBarChart());
			charts.add(eval.createBarChart(10));
			charts.add(histo.createHistogram());
			charts.add(histo2.createHistogram());
		}
		// Disposal comes after all evaluation and chart creation, so the progress frame stays up
		// for the whole time the work runs.
		frame.dispose();
		frame = null;
		// The chart frame opens only when at least one chart was collected.
		if (!charts.isEmpty())
			GuiCommons.makeFrame(new SRDBChartPanel(charts));

	}
	/**Create a construct query, using the property as its desired object
	 * and the clazz as the target type of the objects subject
	 * @param property the property whose values are queried
	 * @param clazz the required type of the subject, or null for any type
	 * @return the SPARQL construct query
	 */
	private String constructQuery(URI property, URI clazz) {
		// For property P and class C the result is "CONSTRUCT { ?x P ?z . } WHERE { { ?x P ?z } .
		// { ?x rdf:type C } }", with each URI written by toSPARQL. A null clazz drops the type
		// pattern.
		String query = new StringBuilder()
				.append("CONSTRUCT { ?x ")
				.append(property.toSPARQL())
				.append(" ?z . } WHERE { \n { ?x ")
				.append(property.toSPARQL())
				.append(" ?z } .\n")
				.toString();
		if (clazz != null)
			query += new StringBuilder().append("{ ?x ").append(RDF.type.toSPARQL())
					.append(" ").append(clazz.toSPARQL()).append(" }\n").toString();
		// This brace closes the WHERE block after the optional type pattern.
		query += "}";
		return query;
	}

	/**
	 * Builds a 640x480 closable, maximizable, iconifiable internal frame around the panel, adds it
	 * to the registry's desktop and selects it. A null panel gives null.
	 */
	private JInternalFrame makeFrame(JPanel panel) {
		if (panel == null)
			return null;
		JInternalFrame frame = new JInternalFrame();
		try {
			frame.setResizable(true);
			frame.setVisible(true);
			frame.setClosable(true);
			frame.setResizable(true);
			frame.setMaximizable(true);
			frame.setIconifiable(true);
			int width = 640;
			int height = 480;
			frame.setSize(width, height);
			frame.add(panel);
			SRDBStatisticsRegistry.getInstance().getDesktop().add(frame);
			// setSelected throws PropertyVetoException if a listener vetoes. The frame is already
			// on the desktop by then, so it is logged and still returned.
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
			logger.error("Could not select the new frame", e);
		}
		return frame;
	}

}
