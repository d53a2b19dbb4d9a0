/*
 * Converts an RTF or PDF-form template plus XML data into a chosen output format using the XDO
 * processors, driven by one XML job file named on the command line. main calls readXML to fill the
 * public fields, derives temporary, output and config paths from them, sets up TBLogger and
 * ReturnFile, copies the template into the tmp directory, then runXDO dispatches on mOutType to
 * one of the run methods. Each run method reports success as a boolean and writes failures to the
 * log writer. The outcome reaches the caller through the return file rather than the exit code.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Properties;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.log.XDOLogImpl;
import oracle.xdo.parser.v2.DOMParser;
import oracle.xdo.parser.v2.XMLDocument;
import oracle.xdo.template.FOProcessor;
import oracle.xdo.template.FormProcessor;
import oracle.xdo.template.RTFProcessor;
import oracle.xdo.template.fo.util.FOUtility;

import org.w3c.dom.Element;
import org.w3c.dom.Node;


public class RTF2PDF2 {
	/**
	 * XDO$B$KF~NO$5$l$k(BTemplate$B%U%!%$%k$N%G%U%)%k%H%U%!%$%k%M!<%`(B
	 */
	public static final String mInRtfFileName                = "new_template.rtf";

	/**
	 * RTF$B$+$i7a<0$9$k$?$a$N(B1$B%=!<%9(BFO$B$N%G%U%)%k%H%U%!%$%k%M!<%`(B
	 */
	public static final String mTmpXSLFileName                = "tmp.xsl";

	/**
	 * XDO$B$KF~NO$5$l$k(BData$B%U%!%$%k$N(B$B%G%U%)%k%H%U%!%$%k%M!<%`(B
	 */
	public static final String mInDataFileName               = "data.xml";

	/**
	 * PDF$B$N(B$B%G%U%)%k%H%U%!%$%k%M!<%`(B
	 */
	public static final String mOutPdfFileName               = "out.pdf";

	/**
	 * HTML$B$N(B$B%G%U%)%k%H%U%!%$%k%M!<%`(B
	 */
	public static final String mOutHtmlFileName              = "out.htm";

	/**
	 * XSL StyleSheet$B$N(B$B%G%U%)%k%H%U%!%$%k%M!<%`(B
	 */
	public static final String mOutXSLStyleSheetFileName     = "out.xml";

	/**
	 * FO$B$N(B$B%G%U%)%k%H%U%!%$%k%M!<%`(B
	 */
	public static final String mOutFOFileName                = "out.xml";

	/**
	 * EXCEL$B$N(B$B%G%U%)%k%H%U%!%$%k%M!<%`(B
	 */
	public static final String mOutExcelFileName             = "out.xls";

	/**
	 * RTF$B$N(B$B%G%U%)%k%H%U%!%$%k%M!<%`(B
	 */
	public static final String mOutRtfFileName               = "out.rtf";

	/**
	 * XLIFF$B$N(B$B%G%U%)%k%H%U%!%$%k%M!<%`(B
	 */
	public static final String mOutXliffFileName             = "out.xml";
	public static final String mOutPptFileName               = "out.ppt";
	public static final String mXDOConfigFileName            = "xdo.cfg";
	public static final String mXDOConfigFileName2           = "xdoconfig.xml";
	public static final String mOutExcel2007FileName         = "out.xlsx";
	public static final String mOutPpt2007FileName         = "out.pptx";
	public static final String mOutDocXFileName         = "out.docx";

	/**
	 * Base directory taken from the tmppath element; mLogDir and mTmpDir are appended to it by
	 * plain string concatenation, so no separator is added or removed.
	 */
	public String mCurrentDirPath         = "";

	/**
	 * Output type codes: setTypes maps the job's type string to one of these, and main, runXDO and
	 * runRTFto each switch on the result.
	 */
	private final static byte OUT_TYPE_PDF   = 0;
	private final static byte OUT_TYPE_HTML  = 1;
	private final static byte OUT_TYPE_XSL   = 2;
	private final static byte OUT_TYPE_FO    = 3;
	private final static byte OUT_TYPE_EXCEL = 4;
	private final static byte OUT_TYPE_RTF   = 5;
	private final static byte OUT_TYPE_XLIFF = 6;
	private final static byte OUT_TYPE_PDFFORM = 7; // PDF Form
	private final static byte OUT_TYPE_PDF_WITH_XLIFF = 8;
	private final static byte OUT_TYPE_PPT = 9;
	private final static byte OUT_TYPE_MHTML = 10;
	private final static byte OUT_TYPE_PPT2007 = 11;
	private final static byte OUT_TYPE_Excel2007 = 12;
	private final static byte OUT_TYPE_DOCX = 13;


	/**
	 * Set from the mastertemplate element; runRTFto applies it only when it names an existing
	 * regular file.
	 */
	public File mMasterTemplateFile              = null;
	public File mInTemplateFile              = null;
	public File mTmpXSLFile                  = null;
	public File mInDataFile                  = null;
	public File mOutFile                     = null;
	public boolean mFileNameUnique           = true;
	public String mLocale                    = null;
	public String mFontDirPath				 = null;
	public File mInXLIFFFile                 = null;

	public File mLogFile                     = null;
	public File mErrLogFile                  = null;
	/**
	 * Stays PDF when setTypes finds no matching type string.
	 */
	public byte mOutType                     = OUT_TYPE_PDF;
	private static String mLogDir               = "/log/";
	private static String mTmpDir               = "/tmp/";
	/**
	 * Appended directly to mInstallationDirPath with a backslash, so an install path X gives
	 * X\fonts.
	 */
	private static String mFontDir              = "\\fonts";
	private static String mConfDir              = "/config/";
	public static final String mTmpRTFFileName                = "tmp.rtf";
	public File mTmpRTFFile                  = null;
	public File mXDOConfFile                  = null;

	/**
	 * Created in main only after readXML, so every method that logs must run after that point;
	 * readXML itself reports errors to standard error.
	 */
	private TBLogger mLg;
	protected ReturnFile mRf;
	public String mInstallationDirPath   = "";
	public String mUserConfigDirPath   = null;

	/**
	 * Becomes true only when the out element has non-empty text; it suppresses both the generated
	 * temporary name and opening the result afterwards.
	 */
	public boolean mIsOutFileset = false;

	public static void main(String[] args) throws FileNotFoundException
	{
		RTF2PDF2 jpo = new RTF2PDF2();
		try
		{
			// args[0] is the job XML path; a missing argument throws, which the catch turns into
			// exit code 1 just like a failed parse.
			if (!jpo.readXML(args[0]))
			{
				System.exit(1);
			}
		}
		catch(Exception e1)
		{
			System.exit(1);
		}

		// Both temporary paths depend on mCurrentDirPath, so they can only be built after readXML
		// has set it.
		jpo.mTmpXSLFile = new File(jpo.mCurrentDirPath+mTmpDir, mTmpXSLFileName);
		jpo.mTmpRTFFile = new File(jpo.mCurrentDirPath+mTmpDir+mTmpRTFFileName);
		String out_fname;
		// Picks only the file name whose extension the generated temporary output name will carry;
		// it has no effect when the job supplies its own out path.
		switch (jpo.mOutType)
		{
			case OUT_TYPE_HTML:
				out_fname = mOutHtmlFileName;
				break;
			case OUT_TYPE_XSL:
				out_fname = mOutXSLStyleSheetFileName;
				break;
			case OUT_TYPE_FO:
				out_fname = mOutFOFileName;
				break;
			case OUT_TYPE_EXCEL:
				out_fname = mOutExcelFileName;
				break;
			case OUT_TYPE_RTF:
				out_fname = mOutRtfFileName;
				break;
			case OUT_TYPE_XLIFF:
				out_fname = mOutXliffFileName;
				break;
			case OUT_TYPE_PDFFORM:
				out_fname = mOutPdfFileName;
				break;
			case OUT_TYPE_PDF_WITH_XLIFF:
				out_fname = mOutPdfFileName;
				break;
			case OUT_TYPE_PPT:
				out_fname = mOutPptFileName;
				break;
			case OUT_TYPE_MHTML:
				out_fname = mOutExcelFileName;
				break;
			case OUT_TYPE_PPT2007:
				out_fname = mOutPpt2007FileName;
				break;
			case OUT_TYPE_Excel2007:
				out_fname = mOutExcel2007FileName;
				break;
			case OUT_TYPE_DOCX:
				out_fname = mOutDocXFileName;
				break;
			case OUT_TYPE_PDF:
			default:
				out_fname = mOutPdfFileName;
				break;
		}
		if (!jpo.mIsOutFileset)
		{
			long nowTime = System.currentTimeMillis();
			int seed = (int)(Math.random() * 100);
			// The name joins a random 0 to 99 seed, the current millisecond time and the default
			// name: seed 42 at time 123456789 for PDF gives 42123456789out.pdf in the tmp
			// directory.
			String out_tmpName     = Integer.toString(seed)+Long.toString(nowTime) + out_fname;
			// For XLIFF, readXML has already set mOutFile from the xlifffile element, so it is
			// left as is.
			if (jpo.mOutType != OUT_TYPE_XLIFF)
				jpo.mOutFile      = new File(jpo.mCurrentDirPath+mTmpDir, out_tmpName);
		}

		jpo.mFontDirPath = jpo.mInstallationDirPath+mFontDir;
		// Published as a system property before any XDO processor is created.
		System.setProperty("XDO_FONT_DIR", jpo.mFontDirPath);
		// Config lookup order: xdo.cfg in the user config dir, then xdo.cfg, then xdoconfig.xml in
		// the installation config dir. Every later use checks isFile() and skips setConfig if none
		// exists.
		jpo.mXDOConfFile = new File(jpo.mUserConfigDirPath, mXDOConfigFileName);
		if (!jpo.mXDOConfFile.isFile())
		{
			jpo.mXDOConfFile = new File(jpo.mInstallationDirPath+mConfDir, mXDOConfigFileName);
			if (!jpo.mXDOConfFile.isFile())
			{
				jpo.mXDOConfFile = new File(jpo.mInstallationDirPath+mConfDir, mXDOConfigFileName2);
			}
		}
		// The TBLogger constructor deletes the previous rtf2pdf.log; setLogs then redirects output
		// from standard out to a new UTF-8 log file under log.
		jpo.mLg = new TBLogger(jpo.mCurrentDirPath);
		jpo.mLg.setLogs();
		jpo.mRf = new ReturnFile(jpo.mCurrentDirPath);
		
		//  Delete ReturnFile
		if (!jpo.mRf.deleteReturnFile())
		{
			jpo.mLg.println("Return File delete failed.");
		}
		// Writes 0 to RunXDO_ret_e.txt in the tmp directory before any processing starts.
		jpo.mRf.createReturnFile1();

		jpo.mLg.println("ConfFile: "+jpo.mXDOConfFile);
		jpo.mLg.println("Font Dir: "+jpo.mFontDirPath);
		jpo.mLg.println("Out File: " + jpo.mOutFile.getAbsolutePath());
		// File.mkdir creates only the last path level, so mCurrentDirPath itself must already
		// exist.
		if (!jpo.createDirs())
		{
			jpo.mLg.closeLogs();
			jpo.mRf.createReturnFile2(false);
			System.exit(1);
		}

		// Processing for most types reads the copy tmp.rtf, not the original; copy errors are only
		// logged, so execution continues into runXDO.
		jpo.copyFiles(jpo.mInTemplateFile, jpo.mTmpRTFFile);

		// The log directory already exists because setLogs created it; the XDO library's own log
		// goes to xdolog.log there.
		File xdoLog = new File(jpo.mLg.getLogDirName()+"/xdolog.log");
		XDOLogImpl logger = new XDOLogImpl();
		logger.setDestination(new OutputStreamWriter(new FileOutputStream(xdoLog)));
		Logger.setLog(logger);

	    if (jpo.runXDO())
	    {
	    	// The result file gets 0 on success and 1 on failure.
	    	jpo.mRf.createReturnFile2(true);
	    	
	    	if (!jpo.mIsOutFileset)
	    	{
	    		// Opens the generated file through the Windows shell with its associated program;
	    		// %~sa expands to the short path form of the quoted name.
	    		jpo.runCmd("cmd.exe /C FOR %a In (\""+jpo.mOutFile.getAbsolutePath()+"\") DO START %~sa");
	    	}
	    	jpo.mLg.closeLogs();
	    }
	    else
	    {
	    	// Logs are closed before the result file is written, in both branches.
	    	jpo.mLg.closeLogs();
	    	jpo.mRf.createReturnFile2(false);
	    }
	    // Exits with 0 whether or not processing succeeded; only early setup failures exit with 1.
	    System.exit(0);
	}

	/**
	 * Logs each line of the command's standard output until the stream ends; standard error is not
	 * read, and any failure is logged instead of thrown.
	 */
	public void runCmd(String command)
	{
		try
		{
			mLg.println("runCmd Start");
			Runtime rt = Runtime.getRuntime();
			Process process = rt.exec(command);
			InputStream in = process.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null)
			{
				mLg.println(line);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(mLg.getLogWriter());
		}
		mLg.println("runCmd End");
	}

	/**
	 * Copy File
	 * @param in- Input File
	 * @param out- Output File
	 */
	private void copyFiles(File in, File out)
	{
		FileInputStream inStream;
		FileOutputStream outStream;
		try
		{
			// Copies in 256-byte chunks; each read returns the count actually filled, so only that
			// many bytes are written.
			inStream = new FileInputStream(in);
			outStream = new FileOutputStream(out);
			byte[] data = new byte[256];
			int len;
			while ((len = inStream.read(data)) != -1)
			{
				outStream.write(data, 0, len);
			}
			outStream.flush();
			outStream.close();
			inStream.close();
		}
		catch (FileNotFoundException e1)
		{
		    e1.printStackTrace(mLg.getLogWriter());
		}
		catch (IOException e1)
		{
			e1.printStackTrace(mLg.getLogWriter());
		}
	}

	/** Creating necessary directories
	 * @param None
	 * @return true: Successful, flase: Failed
	 */
	private boolean createDirs()
	{
		boolean result = true;
		File baseDir = null;

		// Ensures the log and tmp directories exist, reporting on standard out; both are attempted
		// even when the first fails.
		baseDir = new File(mCurrentDirPath+mLogDir);
		if (!baseDir.exists())
		{
			if (!baseDir.mkdir())
			{
				result = false;
				System.out.println("Log Dir creations failed");
			}
		}

		baseDir = new File(mCurrentDirPath+mTmpDir);
		if (!baseDir.exists())
		{
			if (!baseDir.mkdir())
			{
				result = false;
				System.out.println("Tmp Dir creations failed");
			}
		}
		return result;
	}

	/**
	 * Start XDO
	 * @param None
	 * @return true:Successful, false:Failed
	 */
	private boolean runXDO()
	{
		// A type code not listed in the switch leaves the result false.
		boolean result = false;

		switch (mOutType)
		{
			case OUT_TYPE_HTML:
			case OUT_TYPE_PDF:
			case OUT_TYPE_PPT:
			case OUT_TYPE_MHTML:
			case OUT_TYPE_PPT2007:
			case OUT_TYPE_Excel2007:
			case OUT_TYPE_DOCX:
			case OUT_TYPE_EXCEL:
			case OUT_TYPE_RTF:
			case OUT_TYPE_PDF_WITH_XLIFF:
				result = runRTFto();
				break;
			case OUT_TYPE_XSL:
				result = runRTFtoXSL();
				break;
			case OUT_TYPE_FO:
				result = runRTFtoFO();
				break;
			case OUT_TYPE_XLIFF:
				result = runRTFtoXliff();
				break;
			case OUT_TYPE_PDFFORM:
				// This case has no break and falls into default, which only breaks, so the form
				// result is returned unchanged.
				result = runPDFForm();
			default:
				break;
		}
		return result;
	}

	/**
	 * Start RTFProcessor(RTP ->FO) and FOProcessor(FO->PDF)
	 * @param None
	 * @return true:Successful, false:Failed
	 */
	private boolean runRTFto()
	{
		boolean result = true;
		try
		{
			// PDF$B@8@.$N>l9g$N%3%s%U%#%0%U%!%$%k$N3JG<;X(B
			Properties props = new Properties();
			mLg.println("Run XDO Start");
			// Starts from the tmp copy made in main; the RTF processor's output goes to tmp.xsl,
			// which the FO processor reads back as its template.
			RTFProcessor rtp1 = new RTFProcessor(mTmpRTFFile.getAbsolutePath());
			if (mMasterTemplateFile.isFile())
			{
				rtp1.setStyleTemplate(mMasterTemplateFile.getAbsolutePath());
			}
			rtp1.setOutput(mTmpXSLFile.getAbsolutePath());
			mLg.println("Template: " + mTmpRTFFile.getAbsolutePath());
			if (mLocale != null)
			{
				rtp1.setLocale(mLocale);
				mLg.println("RTFProcessor setLocale: " + mLocale);
			}
			
			// When extraction is requested, the RTF step pulls XLIFF text out of the template, and
			// the FO step later applies the translation file read from xlifffile.
			if (mOutType == OUT_TYPE_PDF_WITH_XLIFF)
			{
				rtp1.setExtractXLIFF(true);
				mLg.println("RTFProcessor setExtractXLIFF(true)");
			}
			
			if (mXDOConfFile.isFile())
			{
				rtp1.setConfig(mXDOConfFile.getAbsolutePath());
				mLg.println("RTFProcessor setConfig: " + mXDOConfFile.getAbsolutePath());
			}
			
			// Must finish before generate, which reads the tmp.xsl this call writes.
			rtp1.process();
			FOProcessor processor = null;

			// PDF$B$N>l9g$r9M$(5A$k(B
			if (mOutType == OUT_TYPE_PDF_WITH_XLIFF)
			{
				processor = new FOProcessor();
				processor.setXLIFF(mInXLIFFFile.getAbsolutePath());
				mLg.println("FOProcessor setXLIFF: " + mInXLIFFFile.getAbsolutePath());
			}
			else
			{
				processor = new FOProcessor();
			}

			// Without a data file, an empty dummy element is used as data so the template still
			// renders.
			if (!mInDataFile.exists())
			{
				processor.setData(new StringReader("<dummy/>"));
				mLg.println("FOProcessor setData: dummy data");
			}
			else
			{
				processor.setData(mInDataFile.getAbsolutePath());
				mLg.println("FOProcessor setData: " + mInDataFile.getAbsolutePath());
			}

			processor.setTemplate(mTmpXSLFile.getAbsolutePath());
			processor.setOutput(mOutFile.getAbsolutePath());
			if (mLocale != null)
			{
				processor.setLocale(mLocale);
				mLg.println("FOProcessor setLocale: " + mLocale);
			}

			// Each case passes a format code to setOutputFormat; the HTML, Excel and MHTML cases
			// also point image output at the tmp directory with relative base URIs.
			switch (mOutType)
			{
				case OUT_TYPE_HTML:
					processor.setOutputFormat((byte) 3);
					props.put("html-image-dir", mCurrentDirPath+mTmpDir);
					props.put("html-image-base-uri", "./");
					props.put("html-css-dir", mCurrentDirPath);
					props.put("html-css-base-uri", "./");
					processor.setConfig(props);
					break;
				case OUT_TYPE_PPT:
					processor.setOutputFormat((byte) 25);
					processor.setConfig(props);
					break;
				case OUT_TYPE_PPT2007:
					processor.setOutputFormat((byte) 26);
					processor.setConfig(props);
					break;
				case OUT_TYPE_DOCX:
					processor.setOutputFormat((byte) 21);
					processor.setConfig(props);
					break;
				case OUT_TYPE_RTF:
					processor.setOutputFormat((byte) 2);
					processor.setConfig(props);
					break;
				case OUT_TYPE_EXCEL:
					processor.setOutputFormat((byte) 4);
					props.put("html-image-dir", mCurrentDirPath+mTmpDir);
					props.put("html-image-base-uri", "./");
					props.put("html-css-dir", mCurrentDirPath);
					props.put("html-css-base-uri", "./");
					processor.setConfig(props);
					break;
				case OUT_TYPE_Excel2007:
					processor.setOutputFormat((byte) 36);
					processor.setConfig(props);
					break;
				case OUT_TYPE_MHTML:
					mLg.println("Output type: MHTML");
					props.put("html-image-dir", mCurrentDirPath+mTmpDir);
					props.put("html-image-base-uri", "./");
					// The value is quoted inside the string, so it reaches the stylesheet as a
					// string literal.
					props.put("xslt._XDOCHARTTYPE", "'image/png'");
	                processor.setOutputFormat((byte) 35);
					processor.setConfig(props);
					break;	
				case OUT_TYPE_PDF:
				case OUT_TYPE_PDF_WITH_XLIFF:
				default:
					processor.setOutputFormat((byte) 1);
					processor.setConfig(props);
					break;
			}

			// The config file is passed after the Properties set above, for both the RTF and FO
			// processors alike.
			if (mXDOConfFile.isFile())
			{
				processor.setConfig(mXDOConfFile.getAbsolutePath());
				mLg.println("FOProcessor setConfig: " + mXDOConfFile.getAbsolutePath());
			}

			processor.generate();
			mLg.println("Run XDO end");
		}
		catch (Exception e1)
		{
			result = false;
			e1.printStackTrace(mLg.getLogWriter());
		}

		return result;
	} // runRTFto()


	/**
	 * Start RTFProcessor(RTP ->XLIFF)
	 * @param None
	 * @return true:Successful, false:Failed
	 */
	private boolean runRTFtoXliff()
	{
		boolean result  = true;

		try
		{
			mLg.println("Run XDO Start");
			// The RTF processor still needs a main output, so it writes to tmp/out.fo while the
			// XLIFF goes to mOutFile, the xlifffile path.
			File tmpFoFile = new File(mCurrentDirPath+mTmpDir, "out.fo");
			RTFProcessor rtp1 = new RTFProcessor(mInTemplateFile.getAbsolutePath());
			rtp1.setXLIFFOutput(mOutFile.getAbsolutePath());
			rtp1.setOutput(tmpFoFile.getAbsolutePath());
			if (mLocale != null) 
				rtp1.setLocale(mLocale);

			if (mXDOConfFile.isFile())
				rtp1.setConfig(mXDOConfFile.getAbsolutePath());

			rtp1.process();
			mLg.println("Run XDO end");
		}
		catch (Exception e1)
		{
			result = false;
			e1.printStackTrace(mLg.getLogWriter());
		}

		return result;
	} // runRTFtoXliff()

	/** 
	 * Start RTFProcessor(RTP ->XSL)
	 * @param None
	 * @return true:Successful, false:Failed
	 */
	private boolean runRTFtoXSL()
	{
		boolean result  = true;

		try
		{
			mLg.println("Run XDO Start");
			// Reads the original template rather than the tmp copy and writes the generated
			// stylesheet straight to the output file.
			RTFProcessor rtp1 = new RTFProcessor(mInTemplateFile.getAbsolutePath());
			rtp1.setOutput(mOutFile.getAbsolutePath());
			if (mLocale != null) 
				rtp1.setLocale(mLocale);

			if (mXDOConfFile.isFile()) 
				rtp1.setConfig(mXDOConfFile.getAbsolutePath());

			rtp1.process();
			mLg.println("Run XDO end");
		}
		catch (Exception e1)
		{
			result = false;
			e1.printStackTrace(mLg.getLogWriter());
		}

		return result;
	} // runRTFtoXSL()

	/**
	 * 
	 * Start RTFProcessor(RTP ->FO)
	 * @param None
	 * @return true:Successful, false:Failed
	 */
	private boolean runRTFtoFO()
	{
		boolean result  = true;

		try
		{
			mLg.println("Run XDO Start");
			RTFProcessor rtp1 = new RTFProcessor(mInTemplateFile.getAbsolutePath());
			// Two steps: RTF to stylesheet in tmp.xsl, then FOUtility applies it to the data file,
			// and the resulting FO stream is copied to mOutFile in 256-byte chunks.
			rtp1.setOutput(mTmpXSLFile.getAbsolutePath());
			if (mLocale != null) 
				rtp1.setLocale(mLocale);

			if (mXDOConfFile.isFile()) 
				rtp1.setConfig(mXDOConfFile.getAbsolutePath());

			rtp1.process();

			FOUtility foUtil = new FOUtility();

			foUtil.setXml(mInDataFile.getAbsolutePath());
			foUtil.setXsl(mTmpXSLFile.getAbsolutePath());

			InputStream foStream = foUtil.createFO();

			FileOutputStream outStream = new FileOutputStream(mOutFile);
			byte[] data = new byte[256];
			int len;
			while ((len = foStream.read(data)) != -1)
			{
				outStream.write(data, 0, len);
			}
			outStream.flush();
			outStream.close();
			foStream.close();
			mLg.println("Run XDO end");
		}
		catch (Exception e1)
		{
			result = false;
			e1.printStackTrace(mLg.getLogWriter());
		}

		return result;
	} // runRTFtoFO()

	/**
	 * 
	 * PDF Form Processor
	 * @param None
	 * @return true:Successful, false:Failed
	 */
	private boolean runPDFForm()
	{
		boolean result  = true;
		try
		{
			mLg.println("Run XDO Start");
			// The template here is a PDF form filled with the data file; the RTF copy in tmp is
			// not used.
			FormProcessor fp = new FormProcessor();
			fp.setTemplate(mInTemplateFile.getAbsolutePath());
			fp.setData(mInDataFile.getAbsolutePath());
			fp.setOutput(mOutFile.getAbsolutePath());
			if (mXDOConfFile.isFile())
				fp.setConfig(mXDOConfFile.getAbsolutePath());
			if (mLocale != null)
				fp.setLocale(mLocale);
			fp.process();
			mLg.println("Run XDO end");
		}
		catch (Exception e1)
		{
			result = false;
			e1.printStackTrace(mLg.getLogWriter());
		}
		return result;
	} // runPDFForm()

	/**
	 * readXML  - xml$B%U%!%$%k$N%]%F%s%7%c%k(B
	 * @param inFileName $BF~NO%U%!%$%kL>(B
	 * @return true:Successful, false:Failed
	 * @throws Exception
	 */
	private boolean readXML(String inFileName) throws Exception
	{
		try
		{
			DOMParser parser = new DOMParser();
			// Whitespace is kept, so values are taken verbatim: an out element holding a single
			// space gives length 1 and becomes a file named by that space.
			parser.setPreserveWhitespace(true);

			FileInputStream in = new FileInputStream(inFileName);
			parser.parse(in);
			XMLDocument document = parser.getDocument();
			in.close();

			Element rootElement = document.getDocumentElement();
			// Template File
			Element element   = (Element)rootElement.getElementsByTagName("template").item(0);
			Node      text    = element.getFirstChild();
			mInTemplateFile    = new File(text.getNodeValue());
			// Data File
			element   = (Element)rootElement.getElementsByTagName("data").item(0);
			text      = element.getFirstChild();
			mInDataFile       = new File(text.getNodeValue());
			// Out File
			try
			{
				element   = (Element)rootElement.getElementsByTagName("out").item(0);
				text      = element.getFirstChild();
				String outFileNStr = text.getNodeValue();
				if (outFileNStr.length() > 0)
				{
					mOutFile       = new File(text.getNodeValue());
					mIsOutFileset = true;
				}
			}
			catch(Exception e)
			{}
			// Tmppath
			element           = (Element)rootElement.getElementsByTagName("tmppath").item(0);
			text              = element.getFirstChild();
			mCurrentDirPath       = text.getNodeValue();
			
			// Locale
			element           = (Element)rootElement.getElementsByTagName("locale").item(0);
			text              = element.getFirstChild();
			mLocale           = text.getNodeValue();
			
			// TBHome
			element                = (Element)rootElement.getElementsByTagName("tbhome").item(0);
			text                   = element.getFirstChild();
			mInstallationDirPath   = text.getNodeValue();
			
			// MasterTemplate
			element                = (Element)rootElement.getElementsByTagName("mastertemplate").item(0);
			text                   = element.getFirstChild();
			mMasterTemplateFile    = new File(text.getNodeValue());

			// UserConfigDir
			element                = (Element)rootElement.getElementsByTagName("userconfigdir").item(0);
			text                   = element.getFirstChild();
			mUserConfigDirPath     = text.getNodeValue();

			// Output Type
			element           = (Element)rootElement.getElementsByTagName("type").item(0);
			text              = element.getFirstChild();
			// Must run before the switch below, which reads xlifffile only for the two XLIFF
			// types.
			setTypes(text.getNodeValue());

			switch (mOutType)
			{
				case OUT_TYPE_XLIFF:
					// xliff file
					element           = (Element)rootElement.getElementsByTagName("xlifffile").item(0);
					text              = element.getFirstChild();
					// For XLIFF output the xlifffile path replaces any out path as the output
					// file.
					mOutFile       = new File(text.getNodeValue());
					break;
				case OUT_TYPE_PDF_WITH_XLIFF:
					// xliff file
					element           = (Element)rootElement.getElementsByTagName("xlifffile").item(0);
					text              = element.getFirstChild();
					mInXLIFFFile       = new File(text.getNodeValue());
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	} // readXML()

	/**
	 * setTypes -setup Output Type
	 * @param typeStr
	 */
	private void setTypes(String typeStr)
	{
		// Matching ignores case and the whole string must match, so PPT and PPT2007 cannot clash;
		// an unknown string leaves mOutType unchanged.
		if (typeStr.equalsIgnoreCase("HTML") == true)
		{
			mOutType = OUT_TYPE_HTML;
		}
		else if  (typeStr.equalsIgnoreCase("PDF") == true)
		{
			mOutType = OUT_TYPE_PDF;
		}
		else if  (typeStr.equalsIgnoreCase("XSL") == true)
		{
			mOutType = OUT_TYPE_XSL;
		}
		else if  (typeStr.equalsIgnoreCase("FO") == true)
		{
			mOutType = OUT_TYPE_FO;
		}
		else if  (typeStr.equalsIgnoreCase("EXCEL") == true)
		{
			mOutType = OUT_TYPE_EXCEL;
		}
		else if  (typeStr.equalsIgnoreCase("RTF") == true)
		{
			mOutType = OUT_TYPE_RTF;
		}
		else if  (typeStr.equalsIgnoreCase("XLIFF") == true)
		{
			mOutType = OUT_TYPE_XLIFF;
		}
		else if  (typeStr.equalsIgnoreCase("PDFFORM") == true)
		{
			mOutType = OUT_TYPE_PDFFORM;
		}
		else if  (typeStr.equalsIgnoreCase("PDFWITHXLIFF") == true)
		{
			mOutType = OUT_TYPE_PDF_WITH_XLIFF;
		}
		else if  (typeStr.equalsIgnoreCase("PPT") == true)
		{
			mOutType = OUT_TYPE_PPT;
		}
		else if  (typeStr.equalsIgnoreCase("PPT2007") == true)
		{
			mOutType = OUT_TYPE_PPT2007;
		}
		else if  (typeStr.equalsIgnoreCase("MHTML") == true)
		{
			mOutType = OUT_TYPE_MHTML;
		}
		else if  (typeStr.equalsIgnoreCase("Excel2007") == true)
		{
			mOutType = OUT_TYPE_Excel2007;
		}
		else if  (typeStr.equalsIgnoreCase("DOCX") == true)
		{
			mOutType = OUT_TYPE_DOCX;
		}
	}
}
