/*
 * Loads the bundled search, table-of-contents and etoricall XML assets in the constructor, each
 * through its own SAX content handler, and keeps the resulting object lists, which the getters
 * hand out directly. loadContents turns the Search entries into page file names and records a help
 * page on the activity. loadEtoriCallContents turns the etoricall entries into an ID-to-link map.
 * Both read lists that the constructor has already filled.
 */
package selranix.xml;

import selranix.SelraNix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlManager {

	/** Searchファイル */
	private static final String	SEARCH_XML_PATH				= "contents/s.xml";

	/** Tocファイル */
	private static final String	TOC_XML_PATH				= "contents/t.xml";

	/** EtoriCallファイル */
	private static final String	ETORICALL_XML_PATH			= "contents/c.xml";


	/** ヘルプ画面の XML属性 「help」 */
	public static final String	XML_ATTR_TYPE_HELP			= "help";

	/** 設定画面の XML属性 「setting」 */
	public static final String	XML_ATTR_TYPE_SETTING		= "setting";


	/** Contextインスタンス */
	private SelraNix					mActivity;

	/** SearchXMLObjectの配列 */
	private ArrayList<SearchXmlObject>			arySearchXml			= new ArrayList<SearchXmlObject>();

	/** TocXmlObjectの配列 */
	private ArrayList<TocXmlObject>				aryTocXml				= new ArrayList<TocXmlObject>();

	/** EtoriCallXmlObjectの配列 */
	private ArrayList<EtoriCallXmlObject>		aryEtoriCallXml			= new ArrayList<EtoriCallXmlObject>();

	/** Search用のContentsXmlObjectの配列 */
	private ArrayList<SearchXmlObject>			aryPageInfo				= new ArrayList<SearchXmlObject>();

	/**
	 * コンストラクタ
	 *
	 * @param activity : コンテキスト
	 */
	public XmlManager(SelraNix activity) {
		mActivity = activity;
		// Each loader catches its own failures and only prints them, so a missing or malformed
		// asset leaves that list empty while the other two still load.
		loadSearchXmlInfo();
		loadTocXmlInfo();
		loadEtoriCallXmlInfo();
	}

	/**
	 * SearchXMLObjectの配列を返します。
	 *
	 * @return SearchXMLObjectの配列
	 */
	public ArrayList<SearchXmlObject> getArySearchXml()
	{

		// The list returned is the same object held here, so changes made by a caller are seen by
		// later calls.
		return arySearchXml;
	}

	/**
	 * TocXmlObjectの配列を返します。
	 *
	 * @return TocXmlObjectの配列
	 */
	public ArrayList<TocXmlObject> getAryTocXml()
	{
		return aryTocXml;
	}

	/**
	 * EtoriCallXmlObjectの配列を返します。
	 *
	 * @return EtoriCallXmlObjectの配列
	 */
	public ArrayList<EtoriCallXmlObject> getAryEtoriCallXml()
	{
		return aryEtoriCallXml;
	}

	/**
	 * ContentsXmlObjectの配列を返します。
	 *
	 * @return ContentsXmlObjectの配列
	 */
	public ArrayList<SearchXmlObject> getAryPageInfo()
	{
		return aryPageInfo;
	}

	/**
	 * TocXMLファイルを読み込む。
	 */
	public final void loadTocXmlInfo()
	{
		try
		{
			XMLReader tXMLReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			InputStream tIs = mActivity.getAssets().open(TOC_XML_PATH);
			TocXMLHandler ltocXMLHandler = new TocXMLHandler();
			tXMLReader.setContentHandler(ltocXMLHandler);
			// The stream is closed whether the parse ends or fails.
			try (tIs) {
				tXMLReader.parse(new InputSource(tIs));
			}

			// Assigned only after parse returns, so a parse that throws keeps the previous list
			// rather than a partial one.
			aryTocXml = ltocXMLHandler.getTocInfo();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * SearchXMLファイル読み込み。
	 */
	public final void loadSearchXmlInfo()
	{
		try
		{
			XMLReader tXMLReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			InputStream tIs = mActivity.getAssets().open(SEARCH_XML_PATH);
			SearchXMLHandler lSearchXMLHandler = new SearchXMLHandler();
			tXMLReader.setContentHandler(lSearchXMLHandler);
			// The stream is closed whether the parse ends or fails.
			try (tIs) {
				tXMLReader.parse(new InputSource(tIs));
			}

			arySearchXml = lSearchXMLHandler.getSearchInfo();
			// One parse fills two lists: SubEntry elements with their text go to the search list,
			// and the attributes of Search elements go to the page list used by loadContents.
			aryPageInfo = lSearchXMLHandler.getContentsInfo();

		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * With no Search entries this returns an empty list and leaves the help page unchanged.
	 */
	public ArrayList<String> loadContents(){
		ArrayList<String> aryHtml = new ArrayList<String>();
		int length = aryPageInfo.size();
		for(int count = 0; count < length; count++){
			SearchXmlObject xmlObj = aryPageInfo.get(count);
			// Page file names come from the Search id in document order, e.g. id p3 becomes
			// p3.html.
			String title = xmlObj.tocId + ".html";
			aryHtml.add(title);
			String type = xmlObj.type;
			// The empty-string check comes first, so while the activity's help page is still empty
			// the first entry of type help sets it, and later ones are ignored.
			if(mActivity.getHelpHtml().compareTo("") == 0 && type.compareTo(XML_ATTR_TYPE_HELP) == 0){
				mActivity.setHelpHtml(title);
			}
		}
		return aryHtml;
	}

	/**
	 * EtoriCallのXMLファイルを読み込む。
	 */
	public final void loadEtoriCallXmlInfo()
	{
		try
		{
			XMLReader tXMLReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			InputStream tIs = mActivity.getAssets().open(ETORICALL_XML_PATH);
			EtoriCallXMLHandler letoricallXMLHandler = new EtoriCallXMLHandler();
			tXMLReader.setContentHandler(letoricallXMLHandler);
			// The stream is closed whether the parse ends or fails.
			try (tIs) {
				tXMLReader.parse(new InputSource(tIs));
			}

			aryEtoriCallXml = letoricallXMLHandler.getEtoriCallInfo();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
	}

	public HashMap<String, String> loadEtoriCallContents(){
		HashMap<String, String> aryEtoriCall = new HashMap<String, String>();
		int length = aryEtoriCallXml.size();
		for(int count = 0; count < length; count++){
			EtoriCallXmlObject etoricallObj = aryEtoriCallXml.get(count);

			// The ID is the raw element text, surrounding whitespace included; a repeated ID keeps
			// the href of its last occurrence.
			aryEtoriCall.put(etoricallObj.etoricallId, etoricallObj.href);
		}
		return aryEtoriCall;
	}

}
