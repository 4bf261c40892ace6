package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;

import java.util.Map;

/**
 * Centring along the front/behind axis, weighted by the balance of the InFrontof and Behindof
 * degrees.
 */
public class CenteredInYDirectionsWrtRule
    extends CenteredRule
{

    public CenteredInYDirectionsWrtRule() {
        
        super();
        symmetrical = false;
    }

    @Override
    public Double execute(Map<String, Double> elements, FuzzyLogic fl)
    {
        
        Double centering = determineValue(elements.get("YCentered"));
        Double right = determineValue(elements.get("InFrontof"));
        Double left = determineValue(elements.get("Behindof"));
        
        // The variables keep the names right and left, but here they hold the front and behind
        // degrees.
        return compute(centering, right, left, fl);    }

}
