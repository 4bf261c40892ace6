/*
 * Shared scoring for the three axis-centring rules: a balance ratio of two opposite directional
 * degrees is conjoined with a centring degree.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;

public abstract class CenteredRule
    extends Rule
{
    
    protected Double compute(Double centering, Double val1, Double val2, FuzzyLogic fl) {
        
        Double quotient = 0d;
        
        // Equal values, including both 0, give a balance of 1 and avoid a 0/0 division; otherwise
        // smaller over larger, e.g. 0.2 and 0.8 give 0.25.
        if (Double.compare(val1, val2) == 0) {
            
            quotient = 1d;
        }
        else {
        
            quotient = Math.min(val1, val2) / Math.max(val1, val2);
        }
        
        if (centering != null) {
            
            return new Double(fl.conjunct(quotient, centering));
        }

        return null;
        
    }
}
