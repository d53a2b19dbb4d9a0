package oracle.xdo.template.fo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.xdo.common.log.Logger;

/**
 * Stand-in for the XDO engine's FO utility, which can't be had: it runs a stylesheet over the data
 * with the JDK's XSLT.
 */
public class FOUtility
{
	private String mXml;
	private String mXsl;

	/**
	 * @param path the XML data file
	 */
	public void setXml(String path)
	{
		mXml = path;
	}

	/**
	 * @param path the stylesheet
	 */
	public void setXsl(String path)
	{
		mXsl = path;
	}

	/**
	 * @return the FO that the stylesheet makes from the data
	 * @throws Exception when a file can't be read or the stylesheet fails
	 */
	public InputStream createFO() throws Exception
	{
		ByteArrayOutputStream fo = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer(new StreamSource(new File(mXsl)))
				.transform(new StreamSource(new File(mXml)), new StreamResult(fo));
		Logger.log("FOUtility made the FO from " + mXsl + " and " + mXml);
		return new ByteArrayInputStream(fo.toByteArray());
	}
}
