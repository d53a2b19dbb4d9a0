package oracle.xdo.template;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xdo.common.log.Logger;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the XDO engine's PDF form processor, which can't be had: it fills the form through
 * Apache PDFBox. Each field whose name is the name of an element in the data gets the text of the
 * first such element; the other fields keep what they had.
 */
public class FormProcessor
{
	private String mTemplate;
	private String mData;
	private String mOutput;
	private String mLocale;

	/**
	 * @param path a PDF with a form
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
		mData = path;
	}

	/**
	 * @param path the filled PDF to write
	 */
	public void setOutput(String path)
	{
		mOutput = path;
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
	 * @param locale the PDF's document language
	 */
	public void setLocale(String locale)
	{
		mLocale = locale;
	}

	/**
	 * Fills the form and writes the PDF.
	 * @throws Exception when the template is no PDF with a form, or a file can't be read or written
	 */
	public void process() throws Exception
	{
		Document data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(mData));
		Logger.log("FormProcessor read " + mData);
		PDDocument pdf = Loader.loadPDF(new File(mTemplate));
		try
		{
			Logger.log("FormProcessor read " + mTemplate);
			for (PDField field : pdf.getDocumentCatalog().getAcroForm().getFieldTree())
			{
				NodeList values = data.getElementsByTagName(field.getFullyQualifiedName());
				if (values.getLength() > 0)
					field.setValue(values.item(0).getTextContent());
			}
			if (mLocale != null)
				pdf.getDocumentCatalog().setLanguage(mLocale);
			pdf.save(mOutput);
		}
		finally
		{
			pdf.close();
		}
		Logger.log("FormProcessor wrote " + mOutput);
	}
}
