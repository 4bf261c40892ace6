/*
 * Log collector with the type key "StdOutLogs" that accepts only logs whose error text is empty.
 */
package dfki.km.medico.srdb.logparser;

public class LogWOErrorCollector extends LogCollector {
	
	public static final String type = "StdOutLogs";
	
	public LogWOErrorCollector() {
		super(type);
	}
	
	@Override
	protected boolean hasCondition(LogParser log) {
		return log.getError().isEmpty();
	}
}
