package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.disjunction;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * The Class Disjunction.
 */
public abstract class Disjunction {

    /**
     * Disjunct.
     * 
     * @param x
     *            the x
     * @param y
     *            the y
     * @return the double
     */
    public abstract double disjunct(final double x, final double y);

    /**
     * Disjunct.
     * 
     * @param formula
     *            the formula
     * @return the double
     */
    public double disjunct(final List<Double> formula) {
        // An empty list never reaches size one, so callers must pass at least one value.
        if (formula.size() == 1) {
            return formula.get(0);
        }

        final List<Double> newList = Lists.newArrayList();
        // Pairs neighbours each round and carries an odd last element over, e.g. [a,b,c] becomes
        // [a∨b,c], then one value.
        for (int i = 0; i < formula.size(); i += 2) {
            if (formula.size() > i + 1) {
                newList.add(disjunct(formula.get(i), formula.get(i + 1)));
            } else {
                newList.add(formula.get(i));
            }
        }
        return disjunct(newList);
    }

}
