/*
 * Shows a list of JFreeChart charts as tabs, one ChartPanel per chart titled with its plot type,
 * with a centred Save Chart button below them. The button saves the chart at the selected tab's
 * index in the same list as a 1280x720 PNG in the chart folder from SRDBConfig.
 */
package dfki.km.medico.srdb.charts;

import dfki.km.medico.srdb.config.SRDBConfig;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class SRDBChartPanel extends JPanel implements ActionListener{

	private static final long serialVersionUID = 8242763051176174807L;
	private static final Logger logger = Logger.getLogger(SRDBChartPanel.class);
	private List<JFreeChart> charts;
	private JButton save;
	private JTabbedPane tabbedPane;

	
	public SRDBChartPanel(List<JFreeChart> charts) {
		this(charts,640,480);
	
	}

	public SRDBChartPanel(List<JFreeChart> charts, int height, int width) {
		this.charts = charts;
		tabbedPane = new JTabbedPane();
		fillTabbedPane();
		tabbedPane.setVisible(true);
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
		setSize(640,480);
		setVisible(true);
		
		add(makeButtonPanel(), BorderLayout.SOUTH);
		
	}

	private void fillTabbedPane() {
		int index = 0;
		
		// Tabs are added in list order at increasing indices, so tab i always shows charts.get(i),
		// and actionPerformed relies on this pairing.
		for (Iterator<JFreeChart> iterator = charts.iterator(); iterator.hasNext();) {
			JFreeChart chart = iterator.next();
			tabbedPane.add(new ChartPanel(chart), index);
			tabbedPane.setTitleAt(index, chart.getPlot().getPlotType());
			index++;
		}
	}
	
	private JPanel makeButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		save = new JButton("Save Chart");
		save.addActionListener(this);
		buttonPanel.add(save);
		
		return buttonPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFreeChart chart = charts.get(tabbedPane.getModel().getSelectedIndex());
		try {
			if (chart != null) {
				// Only the title's spaces and slashes become underscores and the plot type is
				// appended as it is, so title "Organ Volume" with plot type "XY Plot" gives
				// chartLoc/Organ_Volume_XY Plot.png.
				File chartFile = new File(SRDBConfig.getInstance().getChartLoc() + "/" + chart.getTitle().getText().replace(" ", "_").replace("/", "_") + "_" + chart.getPlot().getPlotType() + ".png");
				ChartUtilities.saveChartAsPNG(chartFile, chart,
						1280, 720);
				JOptionPane.showMessageDialog(this,"Chart was saved as " + chartFile);
			}
		} catch (Exception exp) {
			// Failures such as a missing folder or an untitled chart are only logged, and the user
			// gets no dialog.
			logger.error("Problem occurred while storing chart", exp);
		}
		
	}

}
