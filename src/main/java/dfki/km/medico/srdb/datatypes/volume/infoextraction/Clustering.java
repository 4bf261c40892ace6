/*
 * Declares an empty class with no fields and no methods.
 */
package dfki.km.medico.srdb.datatypes.volume.infoextraction;

public class Clustering {
}
