package selranix.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects one TocXmlObject per "Toc" element, in document order: level and href
 * come from attributes and the title from the element text.
 */
public class TocXMLHandler extends DefaultHandler {
	
	/** TOC XML オブジェクト 名称 */
	public static final String	TOC_XML_OBJECT_NAME					= "Toc";
	
	/** 属性name “level” */
	public static final String	TOC_XML_ATTR_LEVEL					= "level";
	
	/** 属性name “href” */
	public static final String	TOC_XML_ATTR_HREF					= "href";
	
	
	/** TocのXmlObjectの配列 */
	private ArrayList<TocXmlObject>			xmlToc					= new ArrayList<TocXmlObject>();
	
	/** 一時的に個々の要素を格納する変数 */
	private TocXmlObject					tocObj					= new TocXmlObject();
	
	/**
	 * 解析しているタグと内容をフラグとして立てる(タグがTocXmlの配下かどうかを判定する) 現在解析中の開始タグまたはテキストノードの次の文字列をtrueにする,
	 * 現在解析中の終了タグの次の文字列をfalseにする
	 */
	private Boolean	bIsCurrentElement = false;
	
	/** 現在解析中のエレメントが保持する文字列を格納する */
	private String	currentValue = "";
	
	/**
	 * {@link TocXmlObject}配列を返します。
	 * 
	 * @return {@link TocXmlObject}配列のインスタンス
	 */
	public ArrayList<TocXmlObject> getTocInfo()
	{
		return xmlToc;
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
		
		// Every start tag replaces the pending object, so a Toc element must hold only text. A
		// child element would drop its level and href.
		tocObj = new TocXmlObject();
		
		if (localName.equalsIgnoreCase(TOC_XML_OBJECT_NAME))
		{
			this.tocObj.level = atts.getValue(TOC_XML_ATTR_LEVEL);
			this.tocObj.href = atts.getValue(TOC_XML_ATTR_HREF);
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
		
		if ( localName.equalsIgnoreCase(TOC_XML_OBJECT_NAME))
		{
			this.tocObj.title = currentValue;
			this.xmlToc.add(this.tocObj);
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
