/*
 * Checks the SAX handlers for the content XML files and the bookmark store those views rest on,
 * feeding each handler an inline document through parse. The index handler's result is read
 * through a static accessor, so it reflects the latest parse. The bookmark test uses the
 * application context and no activity.
 */
package selranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import selranix.bookmarks.Bookmark;
import selranix.index.GetIndexXMLInfo;
import selranix.index.IndexXMLHandler;
import selranix.xml.EtoriCallXMLHandler;
import selranix.xml.SearchXMLHandler;
import selranix.xml.TocXMLHandler;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/** The rules of the content files' handlers and of the bookmark store that the views rest on. */
public class XmlRulesTest extends ManualTestBase {

	@Test
	public void everyIndexGroupIsKeptTheLastOneToo() throws Exception {
		// Group b has no List children and group c comes last, yet all three groups must be kept,
		// b with an empty child list.
		parse(new IndexXMLHandler(), "<Root><Index title='a'><List level='1' html='p.html' order='1'>A</List></Index>"
				+ "<Index title='b'/><Index title='c'><List level='2' html='q.html#x' order='1'>C</List></Index></Root>");
		List<GetIndexXMLInfo.IndexObj> groups = IndexXMLHandler.getXmlInfo().getIndexInfo();
		assertEquals(3, groups.size());
		assertEquals(0, groups.get(1).getChildrenIndex().size());
		assertEquals("c", groups.get(2).getParentIndex());
		assertEquals("C", groups.get(2).getChildrenIndex().get(0));
		// Links keep their fragment, and levels are kept as strings.
		assertEquals("q.html#x", groups.get(2).getLinkIndex().get(0));
		assertEquals("2", groups.get(2).getLevelIndex().get(0));
	}

	@Test
	public void pagesTocEntriesAndExternalIdsAreRead() throws Exception {
		// Each Search element becomes a contents entry with its type and a null body, while the
		// single SubEntry with text becomes the one search entry carrying that body.
		SearchXMLHandler search = parse(new SearchXMLHandler(), "<S><Search id='p' title='P' type='help'>"
				+ "<SubEntry id='p' title='T' type='x'>body</SubEntry></Search><Search id='q' title='Q' type='y'/></S>");
		assertEquals(2, search.getContentsInfo().size());
		assertEquals("help", search.getContentsInfo().get(0).type);
		assertNull(search.getContentsInfo().get(0).body);
		assertEquals(1, search.getSearchInfo().size());
		assertEquals("body", search.getSearchInfo().get(0).body);

		// A Toc element without href, such as a group heading, keeps a null href.
		TocXMLHandler toc = parse(new TocXMLHandler(), "<T><Toc level='1'>G</Toc><Toc level='2' href='p.html'>E</Toc></T>");
		assertEquals("G", toc.getTocInfo().get(0).title);
		assertNull(toc.getTocInfo().get(0).href);
		assertEquals("p.html", toc.getTocInfo().get(1).href);

		// The etoricall element's text becomes the id and its href attribute the link.
		EtoriCallXMLHandler calls = parse(new EtoriCallXMLHandler(), "<C><etoricall href='p.html'>id1</etoricall></C>");
		assertEquals(1, calls.getEtoriCallInfo().size());
		assertEquals("id1", calls.getEtoriCallInfo().get(0).etoricallId);
		assertEquals("p.html", calls.getEtoriCallInfo().get(0).href);
	}

	@Test
	public void bookmarksAreStoredUpdatedAndDeletedByTitleAndUrl() {
		Bookmark bookmarks = new Bookmark(RuntimeEnvironment.getApplication());
		bookmarks.addBookmark("A", "a.html");
		// Three adds with one exact repeat store two bookmarks, so the delete below leaves one. A
		// bookmark matches only on title and URL together.
		bookmarks.addBookmark("A", "a.html");
		bookmarks.addBookmark("B", "b.html");
		assertTrue(bookmarks.isRegisteredBookmark("A", "a.html"));
		assertFalse(bookmarks.isRegisteredBookmark("A", "b.html"));
		// The new title comes first, then the old title and URL that identify the entry.
		bookmarks.updateBookmark("A2", "A", "a.html");
		assertEquals("A2", bookmarks.getBookmarkTitle("a.html"));
		bookmarks.deleteBookmark("A2", "a.html");
		assertEquals(1, bookmarks.getRegisteredBookmarks().size());
		// A URL with no bookmark yields an empty title, not null.
		assertEquals("", bookmarks.getBookmarkTitle("a.html"));
	}

	/**
	 * Returns the handler it was given, typed as passed, so callers can read what it collected
	 * straight after the parse.
	 */
	private static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		return handler;
	}
}
