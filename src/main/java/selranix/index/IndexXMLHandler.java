package selranix.index;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Retrieve the information in the XML and return as GetIndexXMLInfo object.
 */
public class IndexXMLHandler extends DefaultHandler {
	/* List parameter */
	private String parentIndex = "";
	private ArrayList<String> levelIndex = new ArrayList<String>();
	private ArrayList<String> linkIndex = new ArrayList<String>();
	private ArrayList<String> childrenIndex = new ArrayList<String>();
	private ArrayList<String> orderIndex = new ArrayList<String>();

	/**
	 * Static, so every handler writes into the same result, and each Root element replaces it.
	 */
	private static GetIndexXMLInfo xmlInfo;

	private Boolean bIsCurrentElement = false;
	private String currentValue = "";

	public static GetIndexXMLInfo getXmlInfo() {
		return xmlInfo;
	}

	@Override
	public final void startElement(String uri, String elementName, String qName,
			Attributes attributes) throws SAXException {

		// Reset the collected text for the new element
		currentValue = "";
		bIsCurrentElement = true;

		String tmpAttribute = "";
		if (elementName.equals("Root")) {
			xmlInfo = new GetIndexXMLInfo();
		} else if (elementName.equals("Index")) {
			// A group is stored when the next Index starts, and the last one when Root ends. Fresh
			// lists are then allocated because the stored group keeps the old ones.
			if (parentIndex.compareToIgnoreCase("") != 0) {
				xmlInfo.setIndexObject(parentIndex, levelIndex, linkIndex,
						childrenIndex, orderIndex);
				levelIndex = new ArrayList<String>();
				linkIndex = new ArrayList<String>();
				childrenIndex = new ArrayList<String>();
				orderIndex = new ArrayList<String>();
			}
			parentIndex = attributes.getValue("title");
		} else if (elementName.equalsIgnoreCase("List")) {
			// Attributes are added when the element starts and its text is added when it ends,
			// keeping all four lists at the same length.
			tmpAttribute = attributes.getValue("level");
			this.levelIndex.add(tmpAttribute);
			tmpAttribute = attributes.getValue("html");
			this.linkIndex.add(tmpAttribute);
			tmpAttribute = attributes.getValue("order");
			this.orderIndex.add(tmpAttribute);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		bIsCurrentElement = false;

		/** set value */
		if (localName.equalsIgnoreCase("List")) {
			// The text collected since the matching start becomes the entry name.
			childrenIndex.add(currentValue);
		} else if (localName.equals("Root") && parentIndex.compareToIgnoreCase("") != 0) {
			xmlInfo.setIndexObject(parentIndex, levelIndex, linkIndex,
					childrenIndex, orderIndex);
		}
	}

	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		if (bIsCurrentElement) {
			// SAX may deliver one element's text in several pieces, so the pieces are joined.
			currentValue = currentValue + new String(ch, start, length);
		}
	}

}
