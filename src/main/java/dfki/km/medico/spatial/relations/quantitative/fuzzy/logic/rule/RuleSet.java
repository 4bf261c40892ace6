/*
 * Holds one instance of each concrete rule and applies all of them to a single relation map,
 * returning each result under the rule's toString name; WekaRuleSet builds on this to process
 * whole Weka datasets.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;

import java.util.Map;
import java.util.Set;

public class RuleSet
{
    /**
     * A HashSet of rules compared by identity, so iteration order is unspecified and the column
     * order built in WekaRuleSet follows it.
     */
    protected Set<Rule> ruleSet;
    
    public RuleSet() {
        
        ruleSet = Sets.newHashSet();
        initRuleSet();
    }
    
    private void initRuleSet() {
        
        ruleSet.add(new AdjacencyRule());
        ruleSet.add(new CenteredInXDirectionsWrtRule());
        ruleSet.add(new CenteredInYDirectionsWrtRule());
        ruleSet.add(new CenteredInZDirectionsWrtRule());
        ruleSet.add(new SurroundnessRule());
    }
    
    public Map<String, Double> execute(Map<String, Double> map, FuzzyLogic fl) {
        
        Map<String, Double> derivedRelations = Maps.newHashMap();
        
        for (Rule rule : ruleSet) {
            
            // Each rule class yields a distinct name, so no result overwrites another; a null
            // result is stored as a null value.
            derivedRelations.put(rule.toString(), rule.execute(map, fl));
        }
        
        return derivedRelations;
    }
}
