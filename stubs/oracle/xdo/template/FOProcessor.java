package oracle.xdo.template;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import oracle.xdo.common.log.Logger;

import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.TextBox;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the XDO engine's FO processor, which can't be had: it runs the template's
 * stylesheet over the data with the JDK's XSLT and writes the FO through Apache FOP (PDF, RTF),
 * as a plain HTML page (HTML, EXCEL, MHTML) or through Apache POI (DOCX, Excel 2007, PPT).
 */
public class FOProcessor
{
	/** The XSL-FO namespace */
	static final String FO_NS = "http://www.w3.org/1999/XSL/Format";

	private String mTemplate;
	private Source mData;
	private String mOutput;
	private String mLocale;
	private byte mOutputFormat;
	private String mXLIFF;
	private final Properties mConfig = new Properties();

	/**
	 * @param path the stylesheet that RTFProcessor wrote
	 */
	public void setTemplate(String path)
	{
		mTemplate = path;
	}

	/**
	 * @param path the XML data file
	 */
	public void setData(String path)
	{
		mData = new StreamSource(new File(path));
	}

	/**
	 * @param data the XML data
	 */
	public void setData(Reader data)
	{
		mData = new StreamSource(data);
	}

	/**
	 * @param path the file to write
	 */
	public void setOutput(String path)
	{
		mOutput = path;
	}

	/**
	 * @param locale the output's language, set on the FO's root
	 */
	public void setLocale(String locale)
	{
		mLocale = locale;
	}

	/**
	 * @param format 1 PDF, 2 RTF, 3 HTML, 4 EXCEL, 21 DOCX, 25 PPT, 26 PPT 2007, 35 MHTML,
	 *          36 Excel 2007
	 */
	public void setOutputFormat(byte format)
	{
		mOutputFormat = format;
	}

	/**
	 * @param path the XLIFF file whose targets the stylesheet prints
	 */
	public void setXLIFF(String path)
	{
		mXLIFF = new File(path).toURI().toString();
	}

	/**
	 * Keeps the entries; xslt.NAME goes to the stylesheet as parameter NAME.
	 * @param config the entries
	 */
	public void setConfig(Properties config)
	{
		mConfig.putAll(config);
	}

	/**
	 * Lays the config file's entries over those kept.
	 * @param path the config file
	 * @throws Exception when it can't be read
	 */
	public void setConfig(String path) throws Exception
	{
		mConfig.putAll(loadConfig(path));
	}

	/**
	 * Runs the stylesheet over the data and writes the output in the format set.
	 * @throws Exception when a step fails or the format is unknown
	 */
	public void generate() throws Exception
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new File(mTemplate)));
		for (String name : mConfig.stringPropertyNames())
		{
			if (name.startsWith("xslt."))
				transformer.setParameter(name.substring(5), mConfig.getProperty(name));
		}
		if (mXLIFF != null)
			transformer.setParameter("xliff", mXLIFF);
		DOMResult result = new DOMResult();
		transformer.transform(mData, result);
		Document fo = (Document) result.getNode();
		if (mLocale != null)
			fo.getDocumentElement().setAttributeNS(XMLConstants.XML_NS_URI, "xml:lang", mLocale);
		Logger.log("FOProcessor made the FO from " + mTemplate);

		List<String> blocks = new ArrayList<String>();
		NodeList list = fo.getElementsByTagNameNS(FO_NS, "block");
		for (int i = 0; i < list.getLength(); i++)
			blocks.add(list.item(i).getTextContent());

		OutputStream out = new FileOutputStream(mOutput);
		try
		{
			switch (mOutputFormat)
			{
				case 1:
				case 2:
					String mime = mOutputFormat == 1 ? MimeConstants.MIME_PDF : MimeConstants.MIME_RTF;
					FopFactory factory = FopFactory.newInstance(new File(".").toURI());
					TransformerFactory.newInstance().newTransformer().transform(new DOMSource(fo),
							new SAXResult(factory.newFop(mime, out).getDefaultHandler()));
					break;
				case 3:
				case 4:
					out.write(toHtml(blocks).getBytes(StandardCharsets.UTF_8));
					break;
				case 35:
					out.write(("MIME-Version: 1.0\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n" + toHtml(blocks))
							.getBytes(StandardCharsets.UTF_8));
					break;
				case 21:
					XWPFDocument docx = new XWPFDocument();
					for (String block : blocks)
						docx.createParagraph().createRun().setText(block);
					docx.write(out);
					break;
				case 36:
					XSSFWorkbook book = new XSSFWorkbook();
					XSSFSheet sheet = book.createSheet();
					for (int i = 0; i < blocks.size(); i++)
						sheet.createRow(i).createCell(0).setCellValue(blocks.get(i));
					book.write(out);
					break;
				case 25:
				case 26:
					SlideShow<?, ?> show = mOutputFormat == 25 ? new HSLFSlideShow() : new XMLSlideShow();
					TextBox<?, ?> box = show.createSlide().createTextBox();
					box.setAnchor(new Rectangle2D.Double(20, 20, 680, 500));
					box.setText(String.join("\n", blocks));
					show.write(out);
					break;
				default:
					throw new IllegalArgumentException("Unknown output format: " + mOutputFormat);
			}
		}
		finally
		{
			out.close();
		}
		Logger.log("FOProcessor wrote " + mOutput);
	}

	/**
	 * @param blocks the text of each block
	 * @return an HTML page with one paragraph a block, in the locale's language
	 */
	private String toHtml(List<String> blocks)
	{
		StringBuilder html = new StringBuilder("<html");
		if (mLocale != null)
			html.append(" lang=\"").append(escape(mLocale)).append('"');
		html.append("><head><meta charset=\"UTF-8\"></head><body>\n");
		for (String block : blocks)
			html.append("<p>").append(escape(block)).append("</p>\n");
		return html.append("</body></html>\n").toString();
	}

	/**
	 * @param text plain text
	 * @return the text with XML's special characters escaped
	 */
	static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Reads a config file: each property element gives one entry, its name attribute the name and
	 * its text the value. Each entry is logged.
	 * @param path the config file
	 * @return the entries
	 * @throws Exception when it can't be read
	 */
	static Properties loadConfig(String path) throws Exception
	{
		Properties config = new Properties();
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
				.getElementsByTagName("property");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element entry = (Element) list.item(i);
			config.setProperty(entry.getAttribute("name"), entry.getTextContent());
			Logger.log("config " + path + ": " + entry.getAttribute("name") + "=" + entry.getTextContent());
		}
		return config;
	}
}
