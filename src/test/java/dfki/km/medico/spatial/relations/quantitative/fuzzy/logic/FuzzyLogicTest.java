/*
 * Pins disjunction, implication and equivalence of the Gödel, Łukasiewicz and product logics to
 * values worked out by hand, and checks that CheckResult finds a result by its attribute name.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import weka.core.Attribute;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.reasoning.CheckResult;

/**
 * The t-norm families stay in [0,1] and read both arguments.
 */
public class FuzzyLogicTest {

	@Test
	public void disjunctionsAreBoundedAndImplicationsReadBothArguments() {
		FuzzyLogic goedel = FuzzyLogic.getGoedelInstance();
		FuzzyLogic lukas = FuzzyLogic.getLukasiewiczInstance();
		FuzzyLogic product = FuzzyLogic.getProductInstance();
		// Łukasiewicz disjunction is min(1, x + y), so 0.7 + 0.6 = 1.3 is capped at 1.
		assertEquals(1, lukas.disjunct(0.7, 0.6), 1e-9);
		// Product disjunction is x + y − xy: 0.7 + 0.6 − 0.42 = 0.88.
		assertEquals(0.88, product.disjunct(0.7, 0.6), 1e-9);
		// Gödel implication is 1 when x ≤ y and y otherwise.
		assertEquals(1, goedel.implicate(0.4, 0.7), 1e-9);
		assertEquals(0.5, goedel.implicate(0.8, 0.5), 1e-9);
		// Product implication is 1 when x ≤ y and y / x otherwise, so 0.4 / 0.8 = 0.5; 0 → 0 falls
		// into the first case and divides by nothing.
		assertEquals(1, product.implicate(0.2, 0.4), 1e-9);
		assertEquals(0.5, product.implicate(0.8, 0.4), 1e-9);
		assertEquals(0, product.implicate(0.5, 0), 1e-9);
		assertEquals(1, product.implicate(0, 0), 1e-9);
		// equivalence of x and y is min-style conjunct(x->y, y->x)
		assertEquals(0.5, goedel.equivalence(0.8, 0.5), 1e-9);
		// For product logic 0.8 → 0.5 is 0.625 and 0.5 → 0.8 is 1, and their conjunction is 0.625.
		assertEquals(0.625, product.equivalence(0.8, 0.5), 1e-9);
	}

	@Test
	public void checkResultFindsASingleResultByItsAttribute() {
		CheckResult result = new CheckResult(Collections.singletonMap("Heart--Leftof--Liver", 0.7), FuzzyLogic.getGoedelInstance());
		assertEquals(0.7, result.getSingeResult(new Attribute("Heart--Leftof--Liver")), 0);
	}
}
