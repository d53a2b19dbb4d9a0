import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Run log at dirPath + "/log/rtf2pdf.log", opened as autoflushing UTF-8. Output goes to System.out
 * until setLogs succeeds.
 */
public class TBLogger
{
	private String    mCurrentDirPath       = "";
	public File       mLogFile              = null;
	private PrintWriter mSystemLog          = new PrintWriter(System.out, true);
	
	public TBLogger(String dirPath)
	{
		mCurrentDirPath = dirPath;
		// 既存ログファイル消去
		deleteLogs();
	}

	/**
	 * ログファイル名を返す
	 * @param None
	 * @return ログファイル名
	 */
	public String getLogFileName()
	{
		return getLogDirName() + "/rtf2pdf.log";
	}

	/**
	 * ログ格納ディレクト名を返す
	 * @param None
	 * @return ログファイルディレクト名
	 */
	public String getLogDirName()
	{
		// Same directory that RTF2PDF2 uses for "xdolog.log".
		return mCurrentDirPath + "/log";
	}

	/**
	 * ディレクトを作成する
	 * @param None
	 * @return true:成功 false:失敗
	 */
	private boolean createDirs()
	{
		boolean result = true;
		File baseDir = null;

		baseDir = new File(getLogDirName());
		if (!baseDir.exists())
		{
			if (!baseDir.mkdir())
			{
				result = false;
				System.out.println("Log Dir creations failed");
			}
		}
		return result;
	}

	/** ログ格納するファイルを設定する。
	 * @param なし
	 * @return なし
	 */
	public void setLogs()
	{
		createDirs();
		File logFile = new File(getLogFileName());
		try
		{
			// Autoflush is on, so each println reaches the file even if the process exits without
			// closeLogs.
			mSystemLog = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile), "UTF-8"),
					true);
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace(System.err);
		}
	}

	/** ログを出力する
	 */
	public void println(String msg)
	{
		mSystemLog.println(msg);
	}

	/** ログを出力する
	 */
	public void println(Object msg)
	{
		mSystemLog.println(msg);
	}
	
	/** ログをクローズする
	 * @param なし
	 * @return なし
	 */
	public void closeLogs()
	{
		mSystemLog.close();
	}

	/** ログを削除する
	 * @param なし
	 * @return なし
	 */
	private void deleteLogs()
	{
		String fileName = getLogFileName();
		File   beLog    = new File(fileName);
		if (beLog.exists())
		{
			// A failed delete is ignored, and the file is simply overwritten when setLogs opens
			// it.
			beLog.delete();
		}
	}

	/** ログWriterを返す
	 * @param なし
	 * @return ログWriter
	 */
	public PrintWriter getLogWriter()
	{
		return mSystemLog;
	}
}
