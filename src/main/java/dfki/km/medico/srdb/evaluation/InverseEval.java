/*
 * Inverts the results of a property query: evaluate records each subject's object value, then
 * groups subjects under each distinct value. When every object is an xsd:dateTime literal, plotBar
 * draws a time series counting subjects per day; otherwise it returns null. plotPie always returns
 * null. evaluate must run before plotBar or plotTimeLine, because the inverse map is filled only
 * there. main prints the map for one fixed property.
 */
package dfki.km.medico.srdb.evaluation;

import dfki.km.medico.srdb.evaluation.utils.SRDBRDFRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.node.DatatypeLiteral;
import org.ontoware.rdf2go.model.node.Node;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.ontoware.rdf2go.vocabulary.XSD;

/**This class converts every query result of a property into a time series
 * @see SemanticCountEval
 * 
 *
 */
public class InverseEval extends SemanticCountEval {
	
	private static final Logger logger = Logger.getLogger(InverseEval.class);
	
	/**
	 * Maps each value string to the subjects that have it; evaluate adds to this map without
	 * clearing it first.
	 */
	private final Map<String, List<Resource>> inverse = new HashMap<String, List<Resource>>();
	
	/**
	 * Starts true and is cleared by the first object that is not an xsd:dateTime literal; nothing
	 * sets it back. With no results it stays true, and the time line is then empty.
	 */
	private boolean isTime = true;
	
	private JFreeChart barChart;

	/**Use the constructor for Time Line charts.
	 * @param property the property for the time series
	 */
	public InverseEval(URI property) {
		super(property);
	}
	
	/** Use the constructor for Time Line charts
	 * @param property the property for the time series
	 * @param name the name of the time series
	 */
	public InverseEval(URI property, String name) {
		super(property, name);
	}
	
	@Override
	public void evaluate() {
		// The model set is opened for the query and closed at the end of evaluate.
		modelSet.open();
		ClosableIterator<Statement> results = null;
		logger.info("Executing query: " + query);
		results = modelSet.sparqlConstruct(query).iterator();
		while (results.hasNext()) {
			Statement statement = results.next();
			Node obj = statement.getObject();
			if (obj instanceof DatatypeLiteral) {
				if (!obj.asDatatypeLiteral().getDatatype().equals(
						XSD._dateTime))
					isTime = false;
				// For a typed literal the stored value is its lexical form from getValue; other
				// nodes are stored by toString and also clear isTime.
				values.put(statement.getSubject(), obj.asDatatypeLiteral().getValue());
			}else {
				values.put(statement.getSubject(), obj.toString());
				isTime = false;
			} 
		}
		// Each distinct value gets one list, created on first sight. Every subject paired with
		// that value is appended to it.
		for (Map.Entry<Resource, String> ent :values.entries()) {
			if (inverse.get(ent.getValue()) == null) {
				inverse.put(ent.getValue(), new ArrayList<Resource>());
			}
			inverse.get(ent.getValue()).add(ent.getKey());
		}
		modelSet.close();
	}

	@Override
	public ChartPanel plotBar() {
		if (isTime) {
			this.barChart = plotTimeLine();
			return new ChartPanel(barChart);
		}else {
			return null;
		}
	}

	@Override
	public ChartPanel plotPie() {
		return null;
	}

	public JFreeChart plotTimeLine() {
        TimeSeries pop = new TimeSeries(name);
        Calendar cal = null;
        for (Map.Entry<String, List<Resource>> ent : inverse.entrySet()) {
        	// The key is parsed as an xsd:dateTime lexical form. Calendar.MONTH counts from zero,
        	// hence the +1 below: "2009-03-15T10:00:00" gives Day(15, 3, 2009).
        	cal = DatatypeConverter.parseDateTime(ent.getKey());
        	// Two keys on the same day map to the same Day, so their subject counts are added up.
        	Day day = new Day(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR));
        	Number earlier = pop.getValue(day);
        	// A key with 2 subjects followed by another key on the same day with 3 subjects stores
        	// 2, then reads 2 back and stores 5.
        	pop.addOrUpdate(new TimeSeriesDataItem(day, ent.getValue().size() + (earlier == null ? 0 : earlier.intValue())));
        }
        
        TimeSeriesCollection dataSet = new TimeSeriesCollection();
        dataSet.addSeries(pop);

        // The chart is titled with the evaluation name, and legend, tooltips and URLs are all
        // enabled.
        return ChartFactory.createTimeSeriesChart(
            name,
            "Period",
            "Amount",
            dataSet,
            true,
            true,
            true);
    }
	public static void main(String[] args) {
		// Queries a fixed property URI and prints each value with its subjects.
		InverseEval eval = new InverseEval(new URIImpl("http://ontologies.example/medico/unified/mdo#studyDate"));
		eval.evaluate();
		for (Map.Entry<String, List<Resource>> ent : eval.inverse.entrySet()) {
			System.out.print(ent.getKey() + ": ");
			for (Resource r : ent.getValue()) {
				System.out.print(r + " ");
			}
			System.out.println();
		}
		
		// Shuts down the shared repository once the printout is done.
		SRDBRDFRepository.shutdown();
	}
}
