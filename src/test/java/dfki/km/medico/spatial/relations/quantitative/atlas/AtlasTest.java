/*
 * Checks Atlas.mergeInstances, which joins the atlas's relation rows with other relation rows by
 * series ID, on small Weka datasets built by a helper.
 */
package dfki.km.medico.spatial.relations.quantitative.atlas;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instances;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning.MeanDeviationLearning;

/**
 * Merging the atlas with its derived relations.
 */
public class AtlasTest {

	/**
	 * Builds a dataset with a string SeriesID attribute and one numeric attribute named after the
	 * relation, with one row of weight 1 and value 0.5 for each ID; addStringValue returns the
	 * index that is stored as the row's first value.
	 */
	private static Instances relations(String relation, String... series) {
		ArrayList<Attribute> attributes = new ArrayList<Attribute>();
		attributes.add(new Attribute("SeriesID", (List<String>) null));
		attributes.add(new Attribute(relation));
		Instances instances = new Instances("relations", attributes, series.length);
		for (String id : series) {
			instances.add(new DenseInstance(1, new double[] { instances.attribute(0).addStringValue(id), 0.5 }));
		}
		return instances;
	}

	@Test
	public void mergeLeavesOutASeriesFoundInMoreThanTwoRows() {
		// Series b has two rows in the atlas and one in the other data, three in all, so only a is
		// expected in the result, carrying its 0.5 under the new attribute.
		Atlas atlas = new Atlas(relations("Heart--Leftof--Liver", "a", "b", "b"), new MeanDeviationLearning());
		Instances merged = atlas.mergeInstances(relations("Heart--Adjacency--Liver", "a", "b"));
		assertEquals(1, merged.numInstances());
		assertEquals("a", merged.instance(0).stringValue(0));
		assertEquals(0.5, merged.instance(0).value(merged.attribute("Heart--Adjacency--Liver")), 0);
	}
}
