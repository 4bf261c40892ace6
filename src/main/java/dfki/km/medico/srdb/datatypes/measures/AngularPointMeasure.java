/*
 * Typed base for angular measures that produce a double array; it adds no behaviour of its own.
 */
package dfki.km.medico.srdb.datatypes.measures;

public abstract class AngularPointMeasure extends AbstractAngularMeasure<double[]> {

}
