/*
 * Rates how centred one entity is along the left-right axis: the "XCentered" degree is conjoined
 * with the balance of the "Rightof" and "Leftof" degrees via CenteredRule.compute, absent keys
 * read as 0.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;

import java.util.Map;

public class CenteredInXDirectionsWrtRule
    extends CenteredRule
{
    
    public CenteredInXDirectionsWrtRule() {
        
        super();
        // Not symmetrical, so attributes are built for both orders of each entity pair.
        symmetrical = false;
    }

    @Override
    public Double execute(Map<String, Double> elements, FuzzyLogic fl)
    {
        
        Double centering = determineValue(elements.get("XCentered"));
        Double right = determineValue(elements.get("Rightof"));
        Double left = determineValue(elements.get("Leftof"));
        
        return compute(centering, right, left, fl);
    }

}
