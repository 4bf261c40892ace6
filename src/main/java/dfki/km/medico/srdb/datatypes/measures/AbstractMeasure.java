/*
 * Base class that holds a measure's result and its symmetry flag; subclasses fill the result
 * through setResult inside compute, and callers read it afterwards with getResult.
 */
package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;

public abstract class AbstractMeasure<T> implements Measure<T> {

	/** The result */
	private T result;

	/** It denotes wether a measure is symmetric. Symmetric measures hold the same measure for entity one and two. */
	protected boolean symmetric;

	/**
	 * {@inheritDoc} <br/>
	 */
	@Override
	public boolean isSymmetric() {
		// False unless a subclass constructor sets it, since the field starts at its default.
		return symmetric;
	}

	/** {@inheritDoc} */
	@Override
	public abstract void compute(SpatialEntity object, SpatialEntity object2, SRDBVolume volume);

	/**
	 * @return the {@link #result}
	 */
	@Override
	public T getResult() {
		// Null until setResult has been called for the first time.
		return result;
	}

	/**
	 * Sets the result to the {@link #result} variable
	 * 
	 * @param result the result to set to the {@link #result} variable
	 */
	public void setResult(final T result) {
		this.result = result;
	}
}
