/*
 * Counts how often each value of one RDF property occurs across subjects, then charts how many
 * distinct values share each occurrence count. evaluate must run first: it reads every statement
 * with the property, keeps one string per subject, and counts subjects per value into frequency.
 * It then counts values per frequency into histogram and spreads that into the dense histogramData
 * array. createBarChart groups histogramData into bars, either binSize consecutive counts at a
 * time or up to each entry of binBoundaries. sum and max feed the chart subtitle.
 */
package dfki.km.medico.srdb.evaluation;

import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.evaluation.utils.SRDBRDFRepository;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.ModelSet;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.node.DatatypeLiteral;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.Variable;

/**
 * Serializes useful evaluation information in general type independent form
 * It can store whole numbers to a Map or serialize it to an csv-file.
 */
public class Histogram extends Evaluation {

	private static final Logger logger = Logger.getLogger(Histogram.class);

	/**
	 * Subject to its value as a string; a later statement for the same subject overwrites the
	 * earlier one.
	 */
	private final Map<Resource, String> values;
	/**
	 * Value to the number of subjects holding it, possibly changed by the normalizer.
	 */
	private final Map<String, Integer> frequency;
	/**
	 * Occurrence count to the number of distinct values having that count.
	 */
	private final Map<Integer, Integer> histogram;
	/**
	 * Index i holds how many values occur exactly i times, from 0 up to the largest count; it is
	 * null until evaluate runs.
	 */
	private double[] histogramData;

	/**
	 * sum is the total over histogramData, i.e. the number of distinct values; max is the tallest
	 * single count bucket.
	 */
	private int sum, max;
	private JFreeChart histogramChart;

	/**
	 * Consecutive counts merged into one bar; 0 when boundaries are used instead.
	 */
	private final int binSize;
	/**
	 * Inclusive upper limits of the bars; null in fixed-size mode.
	 */
	private final List<Integer> binBoundaries;

	private final ModelSet modelSet = SRDBRDFRepository.initModelSet();

	/**
	 * The chart name comes from the fragment of the property URI.
	 */
	public Histogram(URI property) {

		this(property, Evaluation.createName(property.asJavaURI().getFragment()));
	}

	public Histogram(URI property, int binSize) {

		this(property, Evaluation.createName(property.asJavaURI().getFragment()), binSize);
	}

	public Histogram(URI property, List<Integer> binBoundaries) {

		this(property, Evaluation.createName(property.asJavaURI().getFragment()), binBoundaries);
	}

	public Histogram(URI property, String name) {

		// A bin size of 1 gives every occurrence count its own bar.
		this(property, name, 1);
	}

	public Histogram(URI property, String name, int binSize) {

		super();

		this.binBoundaries = null;
		this.values = new HashMap<Resource, String>();
		this.frequency = new HashMap<String, Integer>();

		this.property = property;
		this.name = name;
		this.histogram = new HashMap<Integer, Integer>();
		this.binSize = binSize;
	}

	public Histogram(URI property, String name, List<Integer> binBoundaries) {

		super();

		// The list is kept, not copied, and createBarChart appends to it, so the caller's list
		// must be modifiable and will change.
		this.binBoundaries = binBoundaries;
		this.values = new HashMap<Resource, String>();
		this.frequency = new HashMap<String, Integer>();

		this.property = property;
		this.name = name;
		this.histogram = new HashMap<Integer, Integer>();
		this.binSize = 0;
	}

	/**
	 * Creates the {@link JFreeChart} histogram from the computed histogram data.
	 * 
	 * @param top
	 *            The number of distinct values (currently unused).
	 * @return The created {@link JFreeChart} object.
	 */
	private JFreeChart createBarChart(int top) {

		double avg = 0;

		// histogram's x axes
		DefaultCategoryDataset dataSet = new DefaultCategoryDataset();
		int binCount = 0;

		// Boundary mode is chosen whenever a list was given, and binSize is then ignored.
		if (binBoundaries != null) {

			// add the open upper boundary only once, even on repeated calls
			if (binBoundaries.isEmpty() || binBoundaries.get(binBoundaries.size() - 1) != Integer.MAX_VALUE) {

				// The extra bound catches every count above the last given limit.
				binBoundaries.add(Integer.MAX_VALUE);
			}

			double[] binSums = new double[binBoundaries.size()];
			Arrays.fill(binSums, 0);

			// Each count i goes into the first bin whose bound is at least i. With bounds [2, 5,
			// MAX], counts 0 to 2 fill bin 0, 3 to 5 fill bin 1, and 6 and above fill bin 2.
			for (int i = 0; i < histogramData.length; i++) {

				for (int j = 0; j < binBoundaries.size(); j++) {

					if (i <= binBoundaries.get(j)) {

						binSums[j] += histogramData[i];
						break;
					}
				}
			}

			binCount = binSums.length;

			// label each bin with its range, the last one reaching to infinity
			int j = 0;
			for (Double d : binSums) {

				String str = "";

				// Labels run from the previous bound to the current one, so [2, 5, MAX] gives
				// "0-2", "2-5" and "5-Inf".
				if (j == 0) {

					str = "0-";
				} else {

					str = binBoundaries.get(j - 1) + "-";
				}

				if (binBoundaries.get(j) == Integer.MAX_VALUE) {

					str += "Inf";
				} else {

					str += binBoundaries.get(j);
				}

				dataSet.addValue(d, "", str);
				j++;
			}
		} else {

			// The inner loop leaves j as the number of entries it consumed, so i jumps to the next
			// group. With binSize 3 and 7 entries, the bars are labelled 0 (entries 0..2), 3
			// (3..5) and 6 (6 alone).
			for (int i = 0, j = 0; i < histogramData.length; i += j, binCount++) {

				double binSum = 0;
				for (j = 0; (j < binSize) && (i + j < histogramData.length); j++) {

					binSum += histogramData[i + j];
				}

				dataSet.addValue(binSum, "", String.valueOf(i));
			}
		}

		// calculate average for legend display
		if (binCount == 0) {

			avg = 0;
		} else {

			// The average bar height is sum divided by binCount.
			avg = (double) sum / binCount;
		}

		// No axis labels, no legend, no tooltips; URL generation is on.
		JFreeChart chart = ChartFactory.createBarChart(name + " Histogram", null, null, dataSet,
				PlotOrientation.VERTICAL, false, false, true);

		// customize the plot
		CategoryPlot plot = chart.getCategoryPlot();
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setShadowVisible(false);
		renderer.setBarPainter(new StandardBarPainter());

		CategoryAxis domainAxis = plot.getDomainAxis();
		// Bars start at the left edge with a 1% gap between them, and labels may wrap onto three
		// lines to fit range labels.
		domainAxis.setLowerMargin(0.0);
		domainAxis.setCategoryMargin(0.01);
		domainAxis.setMaximumCategoryLabelLines(3);

		plot.setBackgroundPaint(Color.white);
		renderer.setItemLabelAnchorOffset(8.0);
		renderer.setDrawBarOutline(false);

		// generate the chart subtitle
		DecimalFormat decFormat = new DecimalFormat("0.##");
		TextTitle subtitle = new TextTitle();
		subtitle.setText("Sum: " + sum + ", Avg: " + decFormat.format(avg) + ", Max: " + decFormat.format(max)
				+ ", BinSize: " + binSize);

		chart.addSubtitle(subtitle);

		// Value labels above each bar, offset by the 8 pixels set earlier.
		renderer.setBaseItemLabelsVisible(true);

		return chart;
	}

	/**
	 * Creates a {@link JFreeChart} histogram from the values map.
	 * 
	 * @return the histogram as a {@link JFreeChart} object
	 */
	public JFreeChart createHistogram() {

		return createBarChart(frequency.size());
	}

	/**
	 * Iterates over all resources in the repository and applies the given
	 * {@link URI} on them. The resulting object will be added to the list of
	 * values.
	 */
	@Override
	public void evaluate() {

		// The model set is opened only for this evaluation and closed once the arrays are built.
		modelSet.open();

		ClosableIterator<Statement> results = modelSet.findStatements(Variable.ANY, Variable.ANY, property, Variable.ANY);

		while (results.hasNext()) {

			Statement statement = results.next();

			// For a URI object only the part after the scheme is kept, e.g. "urn:a:b" becomes
			// "a:b".
			if (statement.getObject() instanceof URI) {

				// URIs will be parsed to extract the specific part of it.
				java.net.URI uri = statement.getObject().asURI().asJavaURI();
				values.put(statement.getSubject(), uri.getSchemeSpecificPart());
			} else if (statement.getObject() instanceof DatatypeLiteral) {

				// Literals will be stored as there string value.
				DatatypeLiteral literal = statement.getObject().asDatatypeLiteral();
				values.put(statement.getSubject(), literal.getValue());
			} else {

				// All unknown type will be stored as the result from their
				// toString method.
				values.put(statement.getSubject(), statement.getObject().toString());
			}
		}

		// Example: subjects s1 and s2 hold "L" and s3 holds "R", giving frequency {L=2, R=1}.
		for (String value : values.values()) {

			if (frequency.get(value) == null) {

				frequency.put(value, new Integer(0));
			}

			frequency.put(value, frequency.get(value) + 1);
		}

		// normalize frequency
		if (normalizer != null) {

			// Normalizing happens before the count-of-counts step, so the histogram reflects the
			// normalized frequencies.
			normalizer.normalize(frequency);
		}

		int maxBin = 0;

		// Continuing the example: histogram {2=1, 1=1}, maxBin 2, max 1.
		for (Integer value : frequency.values()) {

			if (histogram.get(value) == null) {

				histogram.put(value, new Integer(0));
			}

			histogram.put(value, histogram.get(value) + 1);
			maxBin = Math.max(maxBin, value);
			max = Math.max(max, histogram.get(value));
		}

		// The example gives histogramData [0, 1, 1] and sum 2. Counts with no values stay 0 so
		// every bar position exists.
		histogramData = new double[maxBin + 1];
		for (int i = 0; i <= maxBin; i++) {

			if (histogram.get(i) == null) {

				histogramData[i] = 0;
			} else {

				histogramData[i] = histogram.get(i);
				sum += histogram.get(i);
			}
		}

		modelSet.close();
	}

	@Override
	public ChartPanel plotBar() {

		// Unlike createHistogram, this keeps the chart in histogramChart.
		histogramChart = createBarChart(frequency.size());

		return new ChartPanel(histogramChart);
	}

	@Override
	public ChartPanel plotPie() {

		return null;
	}

	/**
	 * Writes the histogram as two semicolon-separated rows into the configured chart folder, with
	 * the name and binSize in the file name.
	 */
	private void saveHashSet() {

		BufferedWriter writer = null;

		try {

			// generate the writer
			writer = new BufferedWriter(new FileWriter(new File(SRDBConfig.getInstance().getChartLoc() + "/" + name
					+ ".binSize_" + binSize + ".csv")));

			// write down values
			for (Integer i : histogram.keySet()) {

				// First row: the occurrence counts.
				writer.append(i + ";");
			}

			// write new line
			writer.newLine();

			// write down frequency
			for (Integer i : histogram.keySet()) {

				// Second row: how many values have each count. It walks the same unchanged keySet
				// as the first row, so the columns line up.
				writer.append(histogram.get(i) + ";");
			}
		} catch (IOException e) {

			logger.error("Could not serialize values into csv file", e);
		} finally {

			if (writer != null) {

				try {

					// Closed in finally so the file handle is released even when writing fails.
					writer.close();
				} catch (IOException e) {

					logger.error("Could not serialize values into csv file", e);
				}
			}
		}
	}
}
