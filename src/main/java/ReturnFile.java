import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Writes the status files used to report a run: RunXDO_ret_e.txt before XDO runs, RunXDO_ret.txt
 * with "0" or "1" afterwards. Both are in dirPath + "/tmp/".
 */
public class ReturnFile
{

	/** Name of the result file written when XDO has finished */
	private static final String mReturnFileName         = "RunXDO_ret.txt";

	/** Name of the result file written before XDO runs */
	private static final String mReturnFileNameE        = "RunXDO_ret_e.txt";

	/** Base directory for log and temporary files */
	private String              mCurrentDirPath       = "";

	/** Result file */
	public File                 mReturnFile           = null;

	public ReturnFile(String dirPath)
	{
		mCurrentDirPath = dirPath;
	}
	/** Delete the result file */
	public boolean deleteReturnFile()
	{
		File rf = new File(getReturnFilePath(mReturnFileName));
		if (rf.exists() == true)
		{
			if (!rf.delete())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Return File Create1 - create temporary
	 * 
	 * @return void
	 */
	public void createReturnFile1()
	{
		createFile(mReturnFileNameE, true);
	}

	/**
	 * Return File Create2 - running XDO
	 * 
	 * @param ok
	 *          true: writes "0", false: writes "1"
	 * @return void
	 */
	public void createReturnFile2(boolean ok)
	{
		createFile(mReturnFileName, ok);
	}

	/**
	 * Create File
	 * 
	 * @param fileName
	 *          File name
	 * @param ok
	 *          flag
	 * @return void
	 */
	private void createFile(String fileName, boolean ok)
	{
		// Makes sure the tmp directory exists, so the status file can be written even before
		// RTF2PDF2 creates its directories.
		createDirs();
		File returnFile = new File(getReturnFilePath(fileName));
		try
		{
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(returnFile), "UTF-8"), true);
			if (ok == true)
				writer.println("0");
			else
				writer.println("1");
			writer.close();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace(System.err);
		}
	}

	private String getReturnFilePath(String fileName)
	{
		return getTmpDirName() + fileName;
	}

	/**
	 * Obtain a directory name for Temporary files
	 * 
	 * @param None
	 * @return Directory name for temporary files
	 */
	private String getTmpDirName()
	{
		// Must match RTF2PDF2's tmp directory ("/tmp/").
		return mCurrentDirPath + "/tmp/";
	}

	/**
	 * Create Temporary Directory
	 * 
	 * @param None
	 * @return true: successful, false: failed
	 */
	private boolean createDirs()
	{
		boolean ret = true;
		File baseDir = null;

		baseDir = new File(getTmpDirName());
		if (!baseDir.exists())
			if (!baseDir.mkdir())
				ret = false;

		return ret;
	}
}
