package oracle.xdo.parser.v2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the XDO engine's parsed document, which can't be had: it holds the JDK's DOM.
 */
public class XMLDocument
{
	private final Document mDocument;

	/**
	 * @param document the parsed document
	 */
	XMLDocument(Document document)
	{
		mDocument = document;
	}

	/**
	 * @return the root element
	 */
	public Element getDocumentElement()
	{
		return mDocument.getDocumentElement();
	}
}
