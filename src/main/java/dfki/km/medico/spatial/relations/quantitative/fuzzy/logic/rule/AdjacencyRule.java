/*
 * Scores adjacency of an entity pair as the fuzzy conjunction of the "Adjacency" degree with the
 * negated "Intersection" degree, so overlap lowers the score; an absent key counts as 0.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;

import java.util.Map;

public class AdjacencyRule
    extends Rule
{

    public AdjacencyRule() {
        
        super();
        // Symmetrical, so WekaRuleSet builds only one attribute per unordered entity pair for this
        // rule.
        symmetrical = true;
    }

    @Override
    public Double execute(Map<String, Double> elements, FuzzyLogic fl)
    {
        
        Double adjancency = determineValue(elements.get("Adjacency"));
        Double intersection = determineValue(elements.get("Intersection"));
        
        if (intersection == null) {
            
            intersection = 0d;
        }
        
        
        if (adjancency != null) {
            
            return new Double(fl.conjunct(adjancency, fl.not(intersection)));
        }
        

        return null;
    }

}
