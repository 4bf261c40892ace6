/*
 * Turns the value counts gathered by SemanticCountEval into a second-order histogram: for each
 * occurrence count it records how many distinct values occur that often, then draws those numbers
 * as a JFreeChart bar chart. evaluate must run before any chart method, because it fills
 * histogramData, sum and max, which createBarChart reads, and it also writes the histogram to a
 * text file. Bars are grouped either in fixed runs of binSize counts or by a list of upper
 * boundaries; a null binBoundaries selects the fixed-size mode.
 */
package dfki.km.medico.srdb.evaluation;

import dfki.km.medico.srdb.config.SRDBConfig;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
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
import org.ontoware.rdf2go.model.node.URI;

public class SemanticHistogram extends SemanticCountEval {

	private static final Logger logger = Logger.getRootLogger();
	/**
	 * Maps an occurrence count to the number of distinct values seen that many times; e.g.
	 * frequency {a=2, b=2, c=5} gives {2=2, 5=1}.
	 */
	private final Map<Integer, Integer> histogram;
	/**
	 * Dense copy of histogram indexed by count, from 0 up to the largest count, with 0.0 where no
	 * value has that count; its length drives both binning modes.
	 */
	private double[] histogramData;
	/**
	 * sum is the total of all histogram entries, i.e. the number of distinct values; max is the
	 * tallest single histogram entry, not the largest count.
	 */
	private int sum, max;
	private JFreeChart histogramChart;
	/**
	 * Only read when binBoundaries is null; the boundary constructors set it to 0.
	 */
	private final int binSize;
	private final List<Integer> binBoundaries;

	public SemanticHistogram(final URI property) {
		this(property, Evaluation.createName(property.asJavaURI().getFragment()));
	}

	public SemanticHistogram(final URI property, final int binSize) {
		this(property, Evaluation.createName(property.asJavaURI().getFragment()), binSize);
	}

	public SemanticHistogram(final URI property, final String name) {
		// A bin size of 1 gives one bar per occurrence count.
		this(property, name, 1);
	}

	public SemanticHistogram(final String query, final String name) {
		this(query, name, 1);
	}

	/**
	 * @param property
	 *          The predicate to evaluate
	 * @param name
	 *          Name of the evaluation
	 * @param binSize
	 *          Number of consecutive values that are assigned to a bin
	 */
	public SemanticHistogram(final URI property, final String name, final int binSize) {
		super(property, name);
		binBoundaries = null;
		histogram = new HashMap<Integer, Integer>();
		this.binSize = binSize;
	}

	/**
	 * @param property
	 *          The predicate to evaluate
	 * @param name
	 *          Name of the evaluation
	 * @param binBoundaries
	 *          Upper boundaries of the bins
	 */
	public SemanticHistogram(final URI property, final String name, final List<Integer> binBoundaries) {
		super(property, name);
		this.binBoundaries = binBoundaries;
		histogram = new HashMap<Integer, Integer>();
		this.binSize = 0;
	}

	/**
	 * @param query
	 *          A SPARQL query
	 * @param name
	 *          Name of the evaluation
	 * @param binSize
	 *          Number of consecutive values that are assigned to a bin
	 */
	public SemanticHistogram(final String query, final String name, final int binSize) {
		super(query, name);
		binBoundaries = null;
		histogram = new HashMap<Integer, Integer>();
		this.binSize = binSize;
	}

	/**
	 * @param query
	 *          A SPARQL query
	 * @param name
	 *          Name of the evaluation
	 * @param binBoundaries
	 *          Upper boundaries of the bins
	 */
	public SemanticHistogram(final String query, final String name, final List<Integer> binBoundaries) {
		super(query, name);
		this.binBoundaries = binBoundaries;
		histogram = new HashMap<Integer, Integer>();
		this.binSize = 0;
	}

	@Override
	public JFreeChart createBarChart(final int top) {
		double avg = 0;
		final DefaultCategoryDataset dataSet = new DefaultCategoryDataset();
		int binCount = 0;
		int j = 0;
		if (binBoundaries != null) {
			// The open upper bound is added to a copy, so the caller's list stays as it is, even an
			// unmodifiable one, and repeated chart creation adds no further MAX_VALUE entries.
			final List<Integer> binBoundaries = new ArrayList<Integer>(this.binBoundaries);
			binBoundaries.add(Integer.MAX_VALUE);
			final double[] binSums = new double[binBoundaries.size()];
			Arrays.fill(binSums, 0);
			// Each count index i goes to the first bin whose boundary is at least i, so with
			// boundaries [2, 5] indices 0-2 fall in bin 0, 3-5 in bin 1 and everything above 5 in
			// the added MAX_VALUE bin.
			for (int i = 0; i < histogramData.length; i++)
				for (int k = 0; k < binBoundaries.size(); k++)
					if (i <= binBoundaries.get(k)) {
						binSums[k] += histogramData[i];
						break;
					}
			binCount = binSums.length;
			for (final Double d : binSums) {
				String str = "";
				// Labels run from the previous boundary (or 0 for the first bin) to this boundary,
				// with the added last bin shown as open-ended; [2, 5] yields 0-2, 2-5 and 5-Inf.
				if (j == 0)
					str = "0" + "-";
				else
					str = binBoundaries.get(j - 1) + "-";
				if (binBoundaries.get(j) == Integer.MAX_VALUE)
					str += "Inf";
				else
					str += binBoundaries.get(j);
				dataSet.addValue(d, "", str);
				j++;
			}
		}
		else
			for (int i = 0; i < histogramData.length; i += j, binCount++) {
				double binSum = 0;
				for (j = 0; j < binSize && i + j < histogramData.length; j++)
					binSum += histogramData[i + j];
				dataSet.addValue(binSum, "", String.valueOf(i));
			}
		// The average is values per bin, e.g. sum 10 over 4 bins gives 2.5; binCount stays 0 only
		// when histogramData is empty.
		if (binCount == 0)
			avg = 0;
		else
			avg = (double) sum / binCount;
		// Axis labels and legend are left out; in boundary mode the subtitle reports BinSize 0,
		// since binSize is 0 there.
		final JFreeChart chart = ChartFactory.createBarChart(name + " Histogram", null, null, dataSet, PlotOrientation.VERTICAL, false, false, true);
		final CategoryPlot plot = chart.getCategoryPlot();
		final BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setShadowVisible(false);
		renderer.setBarPainter(new StandardBarPainter());
		final CategoryAxis domainAxis = plot.getDomainAxis();
		domainAxis.setLowerMargin(0.0);
		domainAxis.setCategoryMargin(0.01);
		domainAxis.setMaximumCategoryLabelLines(3);
		plot.setBackgroundPaint(Color.white);
		renderer.setItemLabelAnchorOffset(8);
		renderer.setDrawBarOutline(false);
		final DecimalFormat decFormat = new DecimalFormat("0.##");
		final TextTitle subtitle = new TextTitle();
		subtitle.setText("Sum: " + sum + ", Avg: " + decFormat.format(avg) + ", Max: " + decFormat.format(max) + ", BinSize: " + binSize);
		chart.addSubtitle(subtitle);
		renderer.setBaseItemLabelsVisible(true);
		return chart;
	}

	public JFreeChart createHistogram() {
		// Builds the same chart as plotBar, without wrapping it in a panel or storing it.
		return createBarChart(frequency.size());
	}

	@Override
	public void evaluate() {
		// Fills frequency first; each frequency entry is then counted under its count, and maxBin
		// tracks the largest count so histogramData can be sized to cover it.
		super.evaluate();
		int maxBin = 0;
		for (final Integer value : frequency.values()) {
			if (histogram.get(value) == null)
				histogram.put(value, new Integer(0));
			histogram.put(value, histogram.get(value) + 1);
			maxBin = Math.max(maxBin, value);
			max = Math.max(max, histogram.get(value));
		}
		histogramData = new double[maxBin + 1];
		for (int i = 0; i <= maxBin; i++)
			if (histogram.get(i) == null)
				histogramData[i] = 0.0;
			else {
				histogramData[i] = histogram.get(i);
				sum += histogram.get(i);
			}
		saveHashSet();
	}

	/**
	 * Plots the property as bar chart.
	 * 
	 */
	@Override
	public ChartPanel plotBar() {
		// Builds a fresh chart on each call and keeps the latest one in histogramChart.
		histogramChart = createBarChart(frequency.size());
		return new ChartPanel(histogramChart);
	}

	/**
	 * Pie charts are not supported for histograms.
	 * 
	 */
	@Override
	public ChartPanel plotPie() {
		return null;
	}

	private void saveHashSet() {
		BufferedWriter writer = null;
		// Example: name a/b with binSize 1 is written as a_b.binSize_1.txt under the configured
		// chart location; each line holds a count, a tab and how many values have that count, in
		// HashMap order.
		final String filename = SRDBConfig.getInstance().getChartLoc() + "/" + name.replace("/", "_") + ".binSize_" + binSize + ".txt";
		try {
			writer = new BufferedWriter(new FileWriter(new File(filename)));
			for (final Integer i : histogram.keySet())
				writer.append(i + "\t" + histogram.get(i) + "\n");
		} catch (final IOException e) {
			// Write failures are logged and printed but not rethrown, so evaluate still completes.
			logger.error("Could not serialize values into csv file", e);
			System.out.println("Could not serialize values into csv file " + filename);
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (final IOException e) {
					logger.error("Could not serialize values into csv file", e);
					System.out.println("Could not serialize values into csv file" + filename);
				}
		}
	}
}
