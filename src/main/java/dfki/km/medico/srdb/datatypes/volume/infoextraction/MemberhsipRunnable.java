/*
 * Computes one membership degree for a measure and writes it into a single attribute of a Weka
 * instance, packaged as a Runnable that does the work only when run.
 */
package dfki.km.medico.srdb.datatypes.volume.infoextraction;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.MembershipFunction;
import dfki.km.medico.srdb.datatypes.measures.Measure;

import weka.core.Attribute;
import weka.core.Instance;

class MemberhsipRunnable implements Runnable {
	private final Instance instance;
	private final MembershipFunction<?> function;
	private final Measure<?> measure;
	private final Attribute attribute;

	public MemberhsipRunnable(Instance instance, MembershipFunction<?> function, Measure<?> measure, Attribute attribute) {
		super();
		this.instance = instance;
		this.function = function;
		this.measure = measure;
		this.attribute = attribute;
	}

	/**
	 * Each run overwrites that attribute's value in the given instance and returns nothing, so the
	 * result is seen only through that instance.
	 */
	@Override
	public void run() {
		// The Measure<?> overload accepts the measure without its exact type being known.
		instance.setValue(attribute, function.computeMembershipDegree(measure));
	}

}
