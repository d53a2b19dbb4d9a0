package oracle.xdo.common.log;

/**
 * Stand-in for the XDO engine's logger, which can't be had: the other stand-ins write a line
 * through it for each step that they take.
 */
public class Logger
{
	private static XDOLogImpl mLog;

	/**
	 * Sets the log that every later line goes to.
	 * @param log the log
	 */
	public static void setLog(XDOLogImpl log)
	{
		mLog = log;
	}

	/**
	 * Writes one line to the log.
	 * @param message the line
	 */
	public static void log(String message)
	{
		mLog.write(message);
	}
}
