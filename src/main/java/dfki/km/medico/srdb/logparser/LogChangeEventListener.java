package dfki.km.medico.srdb.logparser;

/**
 * Implemented by instances that need a notification if any of the logs changes.
 *
 */
public interface LogChangeEventListener {
	/**
	 * is called if any log changes
	 */
	public void logsHaveChanged();
}
