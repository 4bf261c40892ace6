/*
 * Charts and saves a label-to-count frequency map. evaluate first applies the inherited
 * normalizer, if one is set, to the map in place and writes the map to a text file. The bar, top-N
 * bar and pie methods then draw whatever the map holds at that moment, using JFreeChart. Because
 * the map is normalized in place and shared with the caller, charts drawn before evaluate show the
 * raw keys and charts drawn after it show the normalized ones. Bar charts are ordered by value or
 * by key depending on ysorted, and carry a subtitle with the sum, average, maximum and the
 * remainder beyond the top entries.
 */
package dfki.km.medico.srdb.evaluation;

import dfki.km.medico.srdb.config.SRDBConfig;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.Range;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultKeyedValuesDataset;

public class CountEval extends Evaluation {

	private static final Logger logger = Logger.getLogger(CountEval.class);

	/**
	 * This is the caller's own map, so normalization changes it for the caller as well.
	 */
	protected final Map<String, Integer> frequency;
	private JFreeChart barChart;
	private JFreeChart pieChart;
	private JFreeChart topBarChart;
	/**
	 * True orders bars with sortValueMap and false with sortKeyMap; the two-argument constructor
	 * passes true.
	 */
	private final boolean ysorted;

	public CountEval(Map<String, Integer> frequency, String name) {
		this(frequency, name, true);
	}

	public CountEval(Map<String, Integer> frequency, String name,
			boolean ysorted) {
		this.frequency = frequency;
		this.name = name;
		this.ysorted = ysorted;
	}

	public JFreeChart createBarChart() {
		return createBarChart(frequency.size());
	}

	/**
	 * Draws the first top entries of the sorted map as horizontal bars; entries past top are not
	 * drawn, but their total appears as Rest. With values 5, 3, 2 in that order and top 2, sum is
	 * 8, avg 4, rest 2 and max 5.
	 */
	JFreeChart createBarChart(int top) {
		int sum = 0, rest = 0;
		double avg = 0, count;
		int max = 0;

		DefaultCategoryDataset dataSet = new DefaultCategoryDataset();
		List<Map.Entry<String, Integer>> results = null;
		if (ysorted)
			results = sortValueMap(frequency);
		else
			results = sortKeyMap(frequency);
		// The largest count, wherever the sort order puts it.
		for (Map.Entry<String, Integer> result : results)
			max = Math.max(max, result.getValue());
		for (int i = 0; i < top && i < results.size(); i++) {
			dataSet.addValue(results.get(i).getValue(), "", results.get(i)
					.getKey());
			sum += results.get(i).getValue();
		}

		for (int i = top; i < results.size(); i++) {
			rest += results.get(i).getValue();
		}

		// Avoid a NaN
		count = Math.min(top, results.size());
		if (count == 0)
			avg = 0;
		else
			avg = (double) sum / count;
		JFreeChart chart = ChartFactory.createBarChart(name, null, null,
				dataSet, PlotOrientation.HORIZONTAL, false, false, true);
		CategoryPlot plot = chart.getCategoryPlot();

		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setBarPainter(new StandardBarPainter());
		plot.setBackgroundPaint(Color.white);
		CategoryAxis domainAxis = plot.getDomainAxis();
		domainAxis.setLowerMargin(0);
		domainAxis.setCategoryMargin(0.01);
		renderer.setItemLabelAnchorOffset(8);
		// Range.scale multiplies both bounds by 1.1, so a 0–10 axis becomes 0–11, leaving room
		// past the longest bar for its value label.
		plot.getRangeAxis().setRange(
				Range.scale(plot.getRangeAxis().getRange(), 1.1));
		renderer.setShadowVisible(false);
		// Gives information of the parameters of the barChart dataset
		DecimalFormat decFormat = new DecimalFormat("0.##");
		TextTitle subtitle = new TextTitle();
		// Rest is shown only when entries were cut off and their total is non-zero.
		if (rest != 0)
			subtitle.setText("Sum: " + sum + ", Avg: "
					+ decFormat.format(avg) + ", Rest: " + rest + ", Max: "
					+ max);
		else
			subtitle.setText("Sum: " + sum + ", Avg: "
					+ decFormat.format(avg) + ", Max: " + max);
		chart.addSubtitle(subtitle);

		// {2} is the bar's value, formatted with at most two decimals.
		CategoryItemLabelGenerator generator = new StandardCategoryItemLabelGenerator(
				"{2}", new DecimalFormat("0.##"));

		renderer.setBaseItemLabelGenerator(generator);
		renderer.setBaseItemLabelsVisible(true);

		return chart;
	}

	/**
	 * Builds the same pie as plotPie but returns the chart rather than a panel; both methods store
	 * the chart in pieChart.
	 */
	public JFreeChart createPieChart() {
		DefaultKeyedValuesDataset dataSet = new DefaultKeyedValuesDataset();
		for (Map.Entry<String, Integer> ent : frequency.entrySet()) {
			dataSet.setValue(ent.getKey(), ent.getValue());
		}
		pieChart = ChartFactory.createPieChart(name, dataSet, true, true,
				false);
		PiePlot plot = (PiePlot) pieChart.getPlot();
		// Each slice label shows its percentage followed by its count, such as 25% (3), while the
		// keys appear in the legend.
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator(
				"{2} ({1})", new DecimalFormat("0.##"), new DecimalFormat(
						"0.##%")));
		plot.setLabelLinksVisible(true);
		plot.setBackgroundPaint(Color.white);
		return pieChart;
	}

	@Override
	public void evaluate() {
		// Normalizing before saving makes the text file and all later charts use the normalized
		// keys.
		if (normalizer != null)
			normalizer.normalize(frequency);
		saveHashSet();
	}

	@Override
	public ChartPanel plotBar() {
		barChart = createBarChart(frequency.size());
		return new ChartPanel(barChart);
	}

	@Override
	public ChartPanel plotPie() {
		DefaultKeyedValuesDataset dataSet = new DefaultKeyedValuesDataset();
		for (Map.Entry<String, Integer> ent : frequency.entrySet()) {
			dataSet.setValue(ent.getKey(), ent.getValue());
		}
		pieChart = ChartFactory.createPieChart(name, dataSet, true, true,
				false);
		PiePlot plot = (PiePlot) pieChart.getPlot();
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator(
				"{2} ({1})", new DecimalFormat("0.##"), new DecimalFormat(
						"0.##%")));
		plot.setLabelLinksVisible(true);
		plot.setBackgroundPaint(Color.white);
		return new ChartPanel(pieChart);
	}

	/**
	 * Keeps only the first top entries of the current sort order as bars.
	 */
	public ChartPanel plotTopBar(int top) {
		topBarChart = createBarChart(top);
		return new ChartPanel(topBarChart);
	}

	/**
	 * Writes one tab-separated key and count per line to name.txt under the configured chart
	 * location, in the map's iteration order; failures are logged and not rethrown.
	 */
	private void saveHashSet() {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(new File(
					SRDBConfig.getInstance().getChartLoc() + "/" + name.replace("/", "_")
							+ ".txt")));
			for (String str : frequency.keySet())
				writer.append(str + "\t" + frequency.get(str) + "\n");
		} catch (IOException e) {
			logger.error("Could not serialize values into csv file", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					logger.error("Could not serialize values into csv file", e);
				}
			}
		}
	}

}
