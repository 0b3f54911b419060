package selranix.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One pass fills two lists in document order. Each "Search" element (id, title, type) goes to the
 * contents list, and each "SubEntry" element (id, title, type, text as body) goes to the search
 * list.
 */
public class SearchXMLHandler extends DefaultHandler {

	/** Search XML オブジェクト 名称 */
	public static final String	SEARCH_XML_OBJECT_NAME					= "Search";
	public static final String	SEARCH_XML_OBJECT_SUB_ENTRY				= "SubEntry";

	/** 属性name “id” */
	public static final String	SEARCH_XML_ATTR_ID						= "id";

	/** 属性name “title” */
	public static final String	SEARCH_XML_ATTR_TITLE					= "title";

	/** 属性name “type” */
	public static final String	SEARCH_XML_ATTR_TYPE					= "type";

	/** SearchのXmlObjectの配列 */
	private ArrayList<SearchXmlObject>			xmlSearch				= new ArrayList<SearchXmlObject>();

	/** XmlObjectの配列 */
	private ArrayList<SearchXmlObject>			xmlContents				= new ArrayList<SearchXmlObject>();

	/** 一時的に個々の要素を格納する変数 */
	private SearchXmlObject						searchObj				= new SearchXmlObject();

	/**
	 * 解析しているタグと内容をフラグとして立てる(タグがSearchXmlの配下かどうかを判定する) 現在解析中の開始タグまたはテキストノードの次の文字列をtrueにする,
	 * 現在解析中の終了タグの次の文字列をfalseにする
	 */
	private Boolean	bIsCurrentElement = false;

	/** 現在解析中のエレメントが保持する文字列を格納する */
	private String	currentValue = "";

	/**
	 * {@link SearchXmlObject}配列を返します。
	 *
	 * @return {@link SearchXmlObject}配列のインスタンス
	 */
	public ArrayList<SearchXmlObject> getSearchInfo()
	{
		return xmlSearch;
	}

	/**
	 * {@link SearchXmlObject}配列を返します。
	 *
	 * @return {@link SearchXmlObject}配列のインスタンス
	 */
	public ArrayList<SearchXmlObject> getContentsInfo()
	{
		return xmlContents;
	}

	/**
	 * XMLを解析する。 開始要素が呼び出された場合にcharactersで文字列を取得するように設定する
	 *
	 * @param namespaceURL : 対象
	 * @param localName : 対象
	 * @param qName : 対象
	 * @param atts : オブジェクト定義
	 */
	@Override
	public final void startElement(final String namespaceURL, final String localName, final String qName, final Attributes atts) throws SAXException
	{
		// The text buffer restarts at every start tag, so only text after the last start tag is
		// kept.
		currentValue = "";
		this.bIsCurrentElement = true;

		// Every start tag replaces the pending object, so a SubEntry must hold only text. A child
		// element would drop its attributes.
		searchObj = new SearchXmlObject();

		if (localName.equalsIgnoreCase(SEARCH_XML_OBJECT_NAME))
		{
			searchObj.tocId = atts.getValue(SEARCH_XML_ATTR_ID);
			searchObj.title = atts.getValue(SEARCH_XML_ATTR_TITLE);
			searchObj.type  = atts.getValue(SEARCH_XML_ATTR_TYPE);
			// A Search entry is complete at its start tag and its body stays null. Replacing the
			// object keeps later text from reaching the stored entry.
			xmlContents.add(searchObj);
			searchObj = new SearchXmlObject();
		}
		else if (localName.equalsIgnoreCase(SEARCH_XML_OBJECT_SUB_ENTRY))
		{
			searchObj.tocId = atts.getValue(SEARCH_XML_ATTR_ID);
			searchObj.title = atts.getValue(SEARCH_XML_ATTR_TITLE);
			searchObj.type  = atts.getValue(SEARCH_XML_ATTR_TYPE);
		}
	}

	/**
	 * XMLを解析する。
	 */
	@Override
	public final void endElement(final String namespaceURL, final String localName, final String qName) throws SAXException
	{
		// Text between an end tag and the next start tag is ignored.
		this.bIsCurrentElement = false;

		// Only SubEntry elements are stored at their end tag, with their collected text as body.
		if (localName.equalsIgnoreCase(SEARCH_XML_OBJECT_SUB_ENTRY))
		{
			searchObj.body = currentValue;
			this.xmlSearch.add(searchObj);
		}
	}

	/**
	 * 開始要素と終了要素に囲まれたテキストノード( <code>body</code>内で字句解析を繰り返す毎に呼び出される
	 * {@link #startElement(String, String, String, Attributes) startElement}と{@link #endElement(String,
	 * String, String) endElement}に囲まれたテキスト部分に対してよばれる
	 *
	 * @param ch  the characters from the XML document
	 * @param start  the start position in the array
	 * @param length  the number of characters to read from the array
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	@Override
	public final void characters(final char[] ch, final int start, final int length) throws SAXException
	{
		if(this.bIsCurrentElement)
		{
			// One text node can arrive in several calls, so the pieces are appended.
			currentValue += new String(ch, start, length);
		}
	}

}
