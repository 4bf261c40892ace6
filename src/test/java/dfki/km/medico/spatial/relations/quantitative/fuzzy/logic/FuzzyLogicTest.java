package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The t-norm families stay in [0,1] and read both arguments.
 */
public class FuzzyLogicTest {

	@Test
	public void disjunctionsAreBoundedAndImplicationsReadBothArguments() {
		FuzzyLogic goedel = FuzzyLogic.getGoedelInstance();
		FuzzyLogic lukas = FuzzyLogic.getLukasiewiczInstance();
		FuzzyLogic product = FuzzyLogic.getProductInstance();
		assertEquals(1, lukas.disjunct(0.7, 0.6), 1e-9);
		assertEquals(0.88, product.disjunct(0.7, 0.6), 1e-9);
		assertEquals(1, goedel.implicate(0.4, 0.7), 1e-9);
		assertEquals(0.5, goedel.implicate(0.8, 0.5), 1e-9);
		assertEquals(1, product.implicate(0.2, 0.4), 1e-9);
		assertEquals(0.5, product.implicate(0.8, 0.4), 1e-9);
		assertEquals(0, product.implicate(0.5, 0), 1e-9);
		assertEquals(1, product.implicate(0, 0), 1e-9);
		// equivalence of x and y is min-style conjunct(x->y, y->x)
		assertEquals(0.5, goedel.equivalence(0.8, 0.5), 1e-9);
		assertEquals(0.625, product.equivalence(0.8, 0.5), 1e-9);
	}
}
