/*
 * Accepts only parsed logs whose error text is not empty; its category tag is ErrorLogs, the name
 * LogFinderPanel looks for when filling its error list.
 */
package dfki.km.medico.srdb.logparser;

/**
 * Collects all logs with non empty errors<br/>
 * <b>XML declared as {@link LogErrorCollector#type}</b>
 *
 */
public class LogErrorCollector extends LogCollector {
	public static final String type = "ErrorLogs";

	public LogErrorCollector() {
		super(type);
	}

	@Override
	protected boolean hasCondition(LogParser log) {
		return !log.getError().isEmpty();
	}

}
