/*
 * Rates how centred one entity is along the vertical axis: the "ZCentered" degree is conjoined
 * with the balance of the "Aboveof" and "Belowof" degrees via CenteredRule.compute, absent keys
 * read as 0.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;

import java.util.Map;

public class CenteredInZDirectionsWrtRule
    extends CenteredRule
{
    
    public CenteredInZDirectionsWrtRule() {
        
        super();
        // Not symmetrical, so attributes are built for both orders of each entity pair.
        symmetrical = false;
    }

    @Override
    public Double execute(Map<String, Double> elements, FuzzyLogic fl)
    {
        
        Double centering = determineValue(elements.get("ZCentered"));
        Double above = determineValue(elements.get("Aboveof"));
        Double below = determineValue(elements.get("Belowof"));
        
        return compute(centering, above, below, fl);
    }

}
