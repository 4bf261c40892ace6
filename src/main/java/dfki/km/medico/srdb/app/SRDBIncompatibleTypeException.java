package dfki.km.medico.srdb.app;

import dfki.km.medico.srdb.datatypes.SpatialEntity;

/**
 * Thrown when a spatial entity of an unsupported type is passed.
 */
public class SRDBIncompatibleTypeException extends RuntimeException {

	private static final long serialVersionUID = -6311790173904066804L;
	
	/**
	 * Takes a free-form message for callers that have no entity at hand.
	 */
	public SRDBIncompatibleTypeException(String string) {
		super(string);
	}

    /**
     * The message names the runtime class of the rejected entity.
     */
    public SRDBIncompatibleTypeException(SpatialEntity s) {
        super("You called this method with a '" + s.getClass().toString() + "'");
    }
}
