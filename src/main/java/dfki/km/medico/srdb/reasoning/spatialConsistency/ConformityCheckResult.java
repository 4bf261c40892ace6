package dfki.km.medico.srdb.reasoning.spatialConsistency;

import dfki.km.medico.srdb.gui.shared.GuiCommons;

import java.text.NumberFormat;
import java.util.Locale;

import org.ontoware.rdf2go.model.node.Node;

/**
 * ConformityCheckResult is just a data class which handles a result of a conformity check.
 * Internally it stores source, axis predicate, term, truth value and destination together with the model value.
 * @see SpatialConsistencyCheck
 *
 */
public class ConformityCheckResult {

    /**
     * German locale makes every formatted number use a comma as decimal separator, e.g. 0.25
     * prints as "0,25", so columns must be parsed with the same locale.
     */
    private final Locale locale = Locale.GERMAN;

    private Node source;
    private Node axisPred;
    private Node term;
    private Node truth;
    private Node dest;

    float modelValue;

    /**
     * The columns of toString, which writes the truth value as currentValue; keep both in step when
     * either changes.
     */
    public static final String tableheader = "source\taxisPred\tterm\tdest\tcurrentValue\tmodelValue\tdifference absolute\tdifference to Model (%)\tdifference to 1 (%)\n";

    public ConformityCheckResult(Node s, Node ap, Node t, Node truth, Node d, float modelValue) {
        source = s;
        axisPred = ap;
        term = t;
        this.truth = truth;
        dest = d;
        this.modelValue = modelValue;
    }

    public float getModelValue() {
        return modelValue;
    }

    public void setModelValue(float modelValue) {
        this.modelValue = modelValue;
    }

    public void setSource(Node source) {
        this.source = source;
    }

    public Node getSource() {
        return source;
    }

    public void setAxisPred(Node axisPred) {
        this.axisPred = axisPred;
    }

    public Node getAxisPred() {
        return axisPred;
    }

    public void setTerm(Node term) {
        this.term = term;
    }

    public Node getTerm() {
        return term;
    }

    public void setTruth(Node truth) {
        this.truth = truth;
    }

    public Node getTruth() {
        return truth;
    }

    public void setDest(Node dest) {
        this.dest = dest;
    }

    public Node getDest() {
        return dest;
    }

    /**
     * the string representation of the class consists of the individual properties, separated by tabulator character.
     */
    @Override
    public String toString() {
        // Throws a NullPointerException if source, axisPred, term, dest or truth is null, and a
        // NumberFormatException if the truth literal is not a float.
        return GuiCommons.getAnatomicalEntityWithoutNamespace(source.toString()) + "\t" +
                GuiCommons.getAnatomicalEntityWithoutNamespace(axisPred.toString()) + "\t" +
                term.toString() + "\t" +
                GuiCommons.getAnatomicalEntityWithoutNamespace(dest.toString()) + "\t" +
                NumberFormat.getNumberInstance(locale).format(Float.parseFloat(truth.asDatatypeLiteral().getValue())) + "\t" +
                NumberFormat.getNumberInstance(locale).format(modelValue) + "\t" +
                NumberFormat.getNumberInstance(locale).format(getDifference()) + "\t" +
                NumberFormat.getNumberInstance(locale).format(getDifferenceModelPercent()) + "\t" +
                NumberFormat.getNumberInstance(locale).format(getDifferenceAbsolutePercent());
    }
   
    /**
     * @return the difference in percent between the data of this analysis and the model of a previous run
     */
    public float getDifferenceModelPercent() {
        // Relative to the model value: model 0.5 and truth 0.4 give 0.1/0.5*100 = 20. A model
        // value of 0 yields Infinity, or NaN when the difference is also 0.
        return getDifference()/modelValue * 100;
    }

    /**
     * @return the difference between data of this analysis and the model of a previous run
     */
    public float getDifference() {
        // Always non-negative because of Math.abs, so callers may bucket from 0 upward.
        return Math.abs(modelValue - Float.parseFloat(truth.asDatatypeLiteral().getValue()));
    }

    /**
     * @return the absolute difference between data of this analysis and the model, scaled to percent
     */
    public float getDifferenceAbsolutePercent() {
        // Scales the raw difference by 100 rather than dividing by anything, e.g. difference 0.1
        // gives 10; this assumes values lie on a 0..1 scale.
        return getDifference()*100;
    }
    
}
