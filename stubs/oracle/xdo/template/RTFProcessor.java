package oracle.xdo.template;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import oracle.xdo.common.log.Logger;

/**
 * Stand-in for the XDO engine's RTF processor, which can't be had: it reads the RTF's text with the
 * JDK's RTFEditorKit and writes an XSLT 1.0 stylesheet that turns the data into XSL-FO, one block
 * for each paragraph. In the text, {@code <?NAME?>} gives the value of the first NAME element at or
 * below the current node, and {@code <?for-each:NAME?>} ... {@code <?end for-each?>} repeats what
 * stands between them for each NAME element below it.
 */
public class RTFProcessor
{
	/** A template tag; group 1 is what stands inside it */
	private static final Pattern TAG = Pattern.compile("<\\?([^?]*)\\?>");

	/** A for-each or an end tag */
	private static final Pattern LOOP = Pattern.compile("<\\?(for-each:[^?]*|end for-each)\\?>");

	/** The XLIFF 1.2 namespace */
	private static final String XLIFF_NS = "urn:oasis:names:tc:xliff:document:1.2";

	private final String mTemplate;
	private String mStyleTemplate;
	private String mOutput;
	private String mLocale;
	private boolean mExtractXLIFF;
	private String mXLIFFOutput;

	/**
	 * @param rtfPath the RTF template
	 */
	public RTFProcessor(String rtfPath)
	{
		mTemplate = rtfPath;
	}

	/**
	 * @param rtfPath an RTF whose paragraphs become a header on every page
	 */
	public void setStyleTemplate(String rtfPath)
	{
		mStyleTemplate = rtfPath;
	}

	/**
	 * @param path the stylesheet to write
	 */
	public void setOutput(String path)
	{
		mOutput = path;
	}

	/**
	 * @param locale the output's language, xml:lang on fo:root
	 */
	public void setLocale(String locale)
	{
		mLocale = locale;
	}

	/**
	 * @param extract true: the stylesheet prints the targets of the XLIFF file given as its
	 *          parameter xliff in place of the static text
	 */
	public void setExtractXLIFF(boolean extract)
	{
		mExtractXLIFF = extract;
	}

	/**
	 * @param path the XLIFF file of the template's static text to write
	 */
	public void setXLIFFOutput(String path)
	{
		mXLIFFOutput = path;
	}

	/**
	 * Loads the config file and logs its entries.
	 * @param path the config file
	 * @throws Exception when it can't be read
	 */
	public void setConfig(String path) throws Exception
	{
		FOProcessor.loadConfig(path);
	}

	/**
	 * Writes the stylesheet, and the XLIFF file where one is set.
	 * @throws Exception when a file can't be read or written, or the stylesheet is not well-formed
	 */
	public void process() throws Exception
	{
		StringBuilder xsl = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:fo=\""
				+ FOProcessor.FO_NS + "\" xmlns:x=\"" + XLIFF_NS + "\" exclude-result-prefixes=\"x\">\n");
		if (mExtractXLIFF)
			xsl.append("<xsl:param name=\"xliff\"/>\n<xsl:variable name=\"units\" select=\"document($xliff)//x:trans-unit\"/>\n");
		xsl.append("<xsl:template match=\"/\">\n<fo:root");
		if (mLocale != null)
			xsl.append(" xml:lang=\"").append(FOProcessor.escape(mLocale)).append('"');
		xsl.append("><fo:layout-master-set><fo:simple-page-master master-name=\"A4\" page-width=\"210mm\""
				+ " page-height=\"297mm\" margin=\"20mm\"><fo:region-body margin-top=\"15mm\"/>"
				+ "<fo:region-before extent=\"10mm\"/></fo:simple-page-master></fo:layout-master-set>\n"
				+ "<fo:page-sequence master-reference=\"A4\">\n");
		if (mStyleTemplate != null)
		{
			xsl.append("<fo:static-content flow-name=\"xsl-region-before\">\n");
			for (String paragraph : readText(mStyleTemplate).split("\n"))
				xsl.append("<fo:block>").append(text(paragraph)).append("</fo:block>\n");
			xsl.append("</fo:static-content>\n");
		}
		xsl.append("<fo:flow flow-name=\"xsl-region-body\">\n");
		List<String> pieces = new ArrayList<String>();
		for (String paragraph : readText(mTemplate).split("\n"))
		{
			boolean bare = !paragraph.isBlank() && LOOP.matcher(paragraph).replaceAll("").isBlank();
			if (!bare)
				xsl.append("<fo:block>");
			Matcher tag = TAG.matcher(paragraph);
			int start = 0;
			while (tag.find())
			{
				appendStatic(xsl, paragraph.substring(start, tag.start()), pieces);
				xsl.append(toXsl(tag.group(1).trim()));
				start = tag.end();
			}
			appendStatic(xsl, paragraph.substring(start), pieces);
			xsl.append(bare ? "\n" : "</fo:block>\n");
		}
		xsl.append("</fo:flow></fo:page-sequence></fo:root>\n</xsl:template>\n</xsl:stylesheet>\n");
		String stylesheet = xsl.toString();
		TransformerFactory.newInstance().newTemplates(new StreamSource(new StringReader(stylesheet)));
		write(mOutput, stylesheet);
		if (mXLIFFOutput != null)
			write(mXLIFFOutput, toXLIFF(pieces));
	}

	/**
	 * @param tag what stands inside a template tag
	 * @return the XSLT that the tag stands for
	 */
	private String toXsl(String tag)
	{
		if (tag.startsWith("for-each:"))
			return "<xsl:for-each select=\".//" + tag.substring(9).trim() + "\">";
		if (tag.equals("end for-each"))
			return "</xsl:for-each>";
		return "<xsl:value-of select=\"descendant-or-self::" + tag + "\"/>";
	}

	/**
	 * Appends a piece of static text. Its trimmed text, when not empty, is numbered in pieces; with
	 * XLIFF extraction the stylesheet prints the target of the unit with that number in its place.
	 * @param xsl the stylesheet
	 * @param text the text between two tags
	 * @param pieces the trimmed pieces so far
	 */
	private void appendStatic(StringBuilder xsl, String text, List<String> pieces)
	{
		String piece = text.trim();
		if (piece.isEmpty())
		{
			xsl.append(text(text));
			return;
		}
		pieces.add(piece);
		int at = text.indexOf(piece);
		xsl.append(text(text.substring(0, at)));
		if (mExtractXLIFF)
		{
			String unit = "$units[@id='" + pieces.size() + "']";
			xsl.append("<xsl:choose><xsl:when test=\"" + unit + "\"><xsl:value-of select=\"" + unit
					+ "/x:target\"/></xsl:when><xsl:otherwise>" + text(piece) + "</xsl:otherwise></xsl:choose>");
		}
		else
		{
			xsl.append(text(piece));
		}
		xsl.append(text(text.substring(at + piece.length())));
	}

	/**
	 * @param text plain text
	 * @return an xsl:text that prints it, white space included
	 */
	private String text(String text)
	{
		return text.isEmpty() ? "" : "<xsl:text>" + FOProcessor.escape(text) + "</xsl:text>";
	}

	/**
	 * @param pieces the template's static text
	 * @return an XLIFF 1.2 file with one trans-unit a piece
	 */
	private String toXLIFF(List<String> pieces)
	{
		StringBuilder xliff = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.2\" xmlns=\""
				+ XLIFF_NS + "\">\n<file original=\"" + FOProcessor.escape(mTemplate) + "\" datatype=\"xml\"");
		if (mLocale != null)
			xliff.append(" source-language=\"").append(FOProcessor.escape(mLocale)).append('"');
		xliff.append(">\n<body>\n");
		for (int i = 0; i < pieces.size(); i++)
		{
			String piece = FOProcessor.escape(pieces.get(i));
			xliff.append("<trans-unit id=\"" + (i + 1) + "\"><source>" + piece + "</source><target>" + piece
					+ "</target></trans-unit>\n");
		}
		return xliff.append("</body>\n</file>\n</xliff>\n").toString();
	}

	/**
	 * @param rtfPath an RTF file
	 * @return its text, one line a paragraph
	 * @throws Exception when it can't be read
	 */
	private String readText(String rtfPath) throws Exception
	{
		DefaultStyledDocument document = new DefaultStyledDocument();
		InputStream in = new FileInputStream(rtfPath);
		try
		{
			new RTFEditorKit().read(in, document, 0);
		}
		finally
		{
			in.close();
		}
		Logger.log("RTFProcessor read " + rtfPath);
		return document.getText(0, document.getLength());
	}

	/**
	 * Writes a file as UTF-8.
	 * @param path the file
	 * @param content its text
	 * @throws Exception when it can't be written
	 */
	private void write(String path, String content) throws Exception
	{
		FileOutputStream out = new FileOutputStream(path);
		out.write(content.getBytes(StandardCharsets.UTF_8));
		out.close();
		Logger.log("RTFProcessor wrote " + path);
	}
}
