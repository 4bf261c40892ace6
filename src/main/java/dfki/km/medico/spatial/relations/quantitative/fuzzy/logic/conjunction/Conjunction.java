package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.conjunction;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * The Class Conjunction.
 */
public abstract class Conjunction {

    /**
     * Conjunct.
     * 
     * @param x
     *            the x
     * @param y
     *            the y
     * @return the double
     */
    public abstract double conjunct(final double x, final double y);

    /**
     * Conjunct.
     * 
     * @param formula
     *            the formula
     * @return the double
     */
    public double conjunct(final List<Double> formula) {
        // An empty list is not caught here: it recurses on an empty newList until the stack
        // overflows, so callers must pass at least one value.
        if (formula.size() == 1) {
            return formula.get(0);
        }
        final List<Double> newList = Lists.newArrayList();
        // Pairs neighbours each round and carries an odd last element over, e.g. [a,b,c] becomes
        // [ab,c], then [abc]; the list roughly halves each recursion.
        for (int i = 0; i < formula.size(); i += 2) {
            if (formula.size() <= i + 1) {
                newList.add(formula.get(i));
            } else {
                newList.add(conjunct(formula.get(i), formula.get(i + 1)));
            }
        }
        return conjunct(newList);
    }

}
