/*
 * Rates how centred one entity is along the front-back axis: the "YCentered" degree is conjoined
 * with the balance of the "InFrontof" and "Behindof" degrees via CenteredRule.compute, absent keys
 * read as 0.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;

import java.util.Map;

public class CenteredInYDirectionsWrtRule
    extends CenteredRule
{

    public CenteredInYDirectionsWrtRule() {
        
        super();
        // Not symmetrical, so attributes are built for both orders of each entity pair.
        symmetrical = false;
    }

    @Override
    public Double execute(Map<String, Double> elements, FuzzyLogic fl)
    {
        
        Double centering = determineValue(elements.get("YCentered"));
        Double front = determineValue(elements.get("InFrontof"));
        Double behind = determineValue(elements.get("Behindof"));
        
        return compute(centering, front, behind, fl);    }

}
