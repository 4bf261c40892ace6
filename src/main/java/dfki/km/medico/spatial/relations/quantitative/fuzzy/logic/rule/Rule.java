/*
 * Base type for fuzzy rules that turn one entity pair's map of elementary relation degrees into a
 * single derived degree; subclasses set symmetrical in their constructor, and toString supplies
 * the name that keys results and attribute columns.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;

import java.util.Map;

public abstract class Rule
{
    
    protected boolean symmetrical;
    
    protected Rule() {
        
        symmetrical = false;
    }

    // returns null if cannot be calculated
    public abstract Double execute(Map<String, Double> elements, FuzzyLogic fl);
    
    public boolean isSymmetrical() {
        
        return symmetrical;
    }
    
    @Override
    public String toString() {
        
        // Strips the package prefix and every "Rule" substring, so AdjacencyRule becomes
        // "Adjacency"; this is the key in RuleSet results and the middle part of WekaRuleSet
        // attribute names.
        return getClass().getName().replace(getClass().getPackage().getName()+".", "").replace("Rule", "");
    }
    
    /**
     * Missing relations are read as degree 0 rather than null.
     */
    protected double determineValue(Double value) {
        
        if (value == null) {
            
            return 0d;
        }
        
        return value;
    }
}
