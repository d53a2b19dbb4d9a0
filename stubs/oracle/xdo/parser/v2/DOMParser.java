package oracle.xdo.parser.v2;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the XDO engine's DOM parser, which can't be had: it reads with the JDK's parser.
 */
public class DOMParser
{
	private final DocumentBuilderFactory mFactory = DocumentBuilderFactory.newInstance();
	private XMLDocument mDocument;

	/**
	 * @param preserve false drops the white space between elements
	 */
	public void setPreserveWhitespace(boolean preserve)
	{
		mFactory.setIgnoringElementContentWhitespace(!preserve);
	}

	/**
	 * Parses an XML document.
	 * @param in the document's bytes
	 * @throws Exception when it is not well-formed
	 */
	public void parse(InputStream in) throws Exception
	{
		mDocument = new XMLDocument(mFactory.newDocumentBuilder().parse(in));
	}

	/**
	 * @return the document that parse read
	 */
	public XMLDocument getDocument()
	{
		return mDocument;
	}
}
