package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.implication;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * The Class Implication.
 */
public abstract class Implication {

    /**
     * Implicate.
     * 
     * @param x
     *            the x
     * @param y
     *            the y
     * @return the double
     */
    public abstract double implicate(final double x, final double y);

    /**
     * Implicate.
     * 
     * @param formula
     *            the formula
     * @return the double
     */
    public double implicate(final List<Double> formula) {
        // An empty list never reaches size one, so callers must pass at least one value.
        if (formula.size() == 1) {
            return formula.get(0);
        }

        final List<Double> newList = Lists.newArrayList();
        // Folds neighbouring pairs, so [a,b,c] evaluates (a→b) then (that→c); the grouping differs
        // from a strict left fold once there are four or more values.
        for (int i = 0; i < formula.size(); i += 2) {
            if (formula.size() > i + 1) {
                newList.add(implicate(formula.get(i), formula.get(i + 1)));
            } else {
                newList.add(formula.get(i));
            }
        }
        return implicate(newList);
    }
}
