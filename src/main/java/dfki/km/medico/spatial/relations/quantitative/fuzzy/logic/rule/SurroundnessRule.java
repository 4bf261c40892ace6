/*
 * Computes how far the reference is surrounded: opposite directional degrees are conjoined into
 * one score per axis, each two axes are conjoined, the three two-axis scores are disjoined, and
 * the result is conjoined with the negated "Intersection" degree. Absent keys count as 0 and enter
 * their axis conjunction as such.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule;

import com.google.common.collect.Lists;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;

import java.util.Map;

// degree to which the reference object is enclosed on both sides of at least two axes without intersecting it
public class SurroundnessRule
    extends Rule
{
    
    public SurroundnessRule() {
        
        super();
        symmetrical = false;
        
    }

    @Override
    public Double execute(Map<String, Double> elements, FuzzyLogic fl)
    {
        double left = determineValue(elements.get("Leftof"));
        double right = determineValue(elements.get("Rightof"));
        double behind = determineValue(elements.get("Behindof"));
        double front = determineValue(elements.get("InFrontof"));
        double above = determineValue(elements.get("Aboveof"));
        double below = determineValue(elements.get("Belowof"));
        double intersection = determineValue(elements.get("Intersection"));
        
        double leftRight = fl.conjunct(left, right);
        double behindFront = fl.conjunct(behind, front);
        double abovebelow = fl.conjunct(above, below);
        
        // Only pairs of axes are combined, never all three together, matching the "at least two
        // axes" condition; the negated intersection makes overlap lower the score.
        return fl.conjunct(fl.not(intersection), fl.disjunct(Lists.newArrayList(new Double[]{fl.conjunct(leftRight, behindFront), fl.conjunct(leftRight, abovebelow), fl.conjunct(behindFront, abovebelow)})));
    }

}
