/*
 * Checked exception for a stored entity found to be inconsistent. The entity constructor builds
 * its message from the entity's string form.
 */
package dfki.km.medico.srdb.app;

import dfki.km.medico.srdb.datatypes.SpatialEntity;

public class InconsistentSRDBException extends Exception {
	
	private static final long serialVersionUID = -6311790173904066804L;
	
	public InconsistentSRDBException(SpatialEntity s) {
		super("SpatialEntity "+s+" is inconsistent!");
	}
	
	public InconsistentSRDBException(String s) {
		super(s);
	}
}
