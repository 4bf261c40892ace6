/*
 * Checks that AngleMapping.addAngles stores the four sign combinations of each two-value angle as
 * separate arrays, without changing the array it was given.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * A mapping keeps the four sign variants of each angle pair it is given.
 */
public class AngleMappingTest {

	@Test
	public void addAnglesKeepsFourSignVariantsAndLeavesTheGivenArray() {
		double[] angle = { 0.5, 0.25 };
		AngleMapping mapping = new AngleMapping(0.7);
		mapping.addAngles(Collections.singleton(angle));
		// The caller's array must keep its values, so the variants must not come from negating it
		// in place.
		assertArrayEquals(new double[] { 0.5, 0.25 }, angle, 0);
		Set<String> variants = new HashSet<String>();
		// Arrays are compared through their string forms, because a double[] in a HashSet is equal
		// only to itself.
		for (double[] variant : mapping.getAngles()) {
			variants.add(Arrays.toString(variant));
		}
		assertEquals(new HashSet<String>(Arrays.asList("[0.5, 0.25]", "[-0.5, 0.25]", "[0.5, -0.25]", "[-0.5, -0.25]")), variants);
	}
}
