package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.conjunction.Conjunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.conjunction.GoedelConjunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.conjunction.LukasiewiczConjunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.conjunction.ProductConjunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.disjunction.Disjunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.disjunction.GoedelDisjunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.disjunction.LukasiewiczDisjunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.disjunction.ProductDisjunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.equivalence.Equivalence;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.equivalence.LukasiewiczEquivalence;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.implication.GoedelImplication;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.implication.Implication;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.implication.LukasiewiczImplication;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.implication.ProductImplication;

import java.util.List;

/**
 * The Class FuzzyLogic.
 */
public class FuzzyLogic {

    /**
     * The four operators are fixed at construction; the static factories below pick matching sets.
     */
    private final Conjunction conjunction;

    private final Disjunction disjunction;

    private final Implication implication;

    private final Equivalence equivalence;

    /**
     * Instantiates a new fuzzy logic.
     * 
     * @param conjunction
     *            the conjunction
     * @param disjunction
     *            the disjunction
     * @param implication
     *            the implication
     * @param equivalence
     *            the equivalence
     */
    public FuzzyLogic(final Conjunction conjunction, final Disjunction disjunction,
            final Implication implication, final Equivalence equivalence) {
        this.conjunction = conjunction;
        this.disjunction = disjunction;
        this.implication = implication;
        this.equivalence = equivalence;
    }

    /**
     * Conjunct.
     * 
     * @param x
     *            the x
     * @param y
     *            the y
     * @return the double
     */
    public double conjunct(final double x, final double y) {
        return conjunction.conjunct(x, y);
    }

    /**
     * Conjunct.
     * 
     * @param formula
     *            the formula
     * @return the double
     */
    public double conjunct(final List<Double> formula) {
        return conjunction.conjunct(formula);
    }

    /**
     * Disjunct.
     * 
     * @param x
     *            the x
     * @param y
     *            the y
     * @return the double
     */
    public double disjunct(final double x, final double y) {
        return disjunction.disjunct(x, y);
    }

    /**
     * Disjunct.
     * 
     * @param formula
     *            the formula
     * @return the double
     */
    public double disjunct(final List<Double> formula) {
        return disjunction.disjunct(formula);
    }

    /**
     * Implicate.
     * 
     * @param x
     *            the x
     * @param y
     *            the y
     * @return the double
     */
    public double implicate(final double x, final double y) {
        return implication.implicate(x, y);
    }

    /**
     * Implicate.
     * 
     * @param formula
     *            the formula
     * @return the double
     */
    public double implicate(final List<Double> formula) {
        return implication.implicate(formula);
    }

    /**
     * Equivalence.
     * 
     * @param x
     *            the x
     * @param y
     *            the y
     * @return the double
     */
    public double equivalence(final double x, final double y) {
        // Built from the implication and conjunction, not from the equivalence field. With
        // Lukasiewicz, x=0.8 and y=0.5 gives conjunct(0.7, 1) = 0.7.
        return conjunct(implicate(x, y), implicate(y, x));
    }

    /**
     * Gets the goedel instance.
     * 
     * @return the goedel instance
     */
    public static FuzzyLogic getGoedelInstance() {
        // Every factory uses the Lukasiewicz equivalence, but equivalence(x, y) never calls it.
        return new FuzzyLogic(new GoedelConjunction(), new GoedelDisjunction(), new GoedelImplication(),
                new LukasiewiczEquivalence());
    }

    /**
     * Gets the product instance.
     * 
     * @return the product instance
     */
    public static FuzzyLogic getProductInstance() {
        return new FuzzyLogic(new ProductConjunction(), new ProductDisjunction(),
                new ProductImplication(), new LukasiewiczEquivalence());
    }

    /**
     * Gets the lukasiewicz instance.
     * 
     * @return the lukasiewicz instance
     */
    public static FuzzyLogic getLukasiewiczInstance() {
        return new FuzzyLogic(new LukasiewiczConjunction(), new LukasiewiczDisjunction(),
                new LukasiewiczImplication(), new LukasiewiczEquivalence());
    }

    /**
     * Not.
     * 
     * @param x
     *            the x
     * @return the double
     */
    public double not(final double x) {
        // Standard fuzzy negation; for values in [0,1] the result stays in [0,1].
        return 1 - x;
    }

}
