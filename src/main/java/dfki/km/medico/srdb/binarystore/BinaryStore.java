package dfki.km.medico.srdb.binarystore;

import dfki.km.medico.srdb.app.InconsistentSRDBException;

/**
 * A simple key-value persistence store for objects.
 */
public interface BinaryStore {
	/**
	 * Stores an object using the given identificator.
	 * @param identificator
	 * @param o the object that shall be stored
	 */
	public void store(String identificator, Object o);
	
	/**
	 * Loads the object with the given identificator from the store to the running instance.
	 * @param identificator
	 * @return the object or null
	 * @throws InconsistentSRDBException 
	 */
	public Object load(String identificator) throws InconsistentSRDBException;
	
	/**
	 * Deletes the object with the given identificator from the store.
	 * @param identificator
	 */
	public void drop(String identificator);
	
	/**
	 * Deletes every entity in the store.
	 */
	public void clear();
}
