package oracle.xdo.common.log;

import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for the XDO engine's log, which can't be had: it writes each line to its destination
 * and flushes it at once, since the program ends without closing the writer.
 */
public class XDOLogImpl
{
	private Writer mDestination;

	/**
	 * Sets where the lines go.
	 * @param destination the writer of the log file
	 */
	public void setDestination(Writer destination)
	{
		mDestination = destination;
	}

	/**
	 * Writes one line and flushes it.
	 * @param message the line
	 */
	void write(String message)
	{
		try
		{
			mDestination.write(message + System.lineSeparator());
			mDestination.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
