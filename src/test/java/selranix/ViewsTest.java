/*
 * Drives the started manual activity through its overlay views and through links tapped in its
 * pages, asserting after each step the loaded page URL, the action bar title and which layouts are
 * visible. Every test first calls startAgreed(launcher()), then uses the base class's helpers to
 * click buttons, tap list rows, open menu items, press dialog buttons and go back. The tests read
 * the activity field and the static SelraNix managers, and one test replaces the TOC manager.
 * Links are handed straight to each WebView's own client by follow, so the routing in
 * shouldOverrideUrlLoading runs without a real rendering engine.
 */
package selranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.japan.manual.sc55b.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selranix.bookmarks.Bookmark;
import selranix.findinpage.FindInPageManager;
import selranix.toc.TocManager;
import selranix.xml.TocXmlObject;

import java.lang.reflect.Field;

/** Jobs 8, 9, 13, 14, 16, 17, 19, 20 and 21: the views over the page and the links in it. */
public class ViewsTest extends ManualTestBase {

	@Test
	public void tableOfContentsOpensAnEntryAndBackReturns() {
		startAgreed(launcher());
		click(R.id.bottomMenu_btnToc);
		assertTrue(shown(R.id.toc_layout));
		// The top TOC list is expected to hold two groups; tapping the second opens its sub list
		// and puts that group's heading in the action bar.
		assertEquals(2, count(R.id.toc_list));
		tap(R.id.toc_list, 1);
		assertEquals("2. 電話とネットワーク", activity.getActionBar().getTitle());
		assertEquals(2, count(R.id.toc_sub_list));
		// Back from a sub list returns to the top list and restores the plain TOC title.
		back();
		assertFalse(shown(R.id.toc_sub_layout));
		assertEquals(text(R.string.action_title_toc), activity.getActionBar().getTitle());

		// Opening the first group's second child loads that page and hides both TOC layouts at
		// once.
		tap(R.id.toc_list, 0);
		tap(R.id.toc_sub_list, 1);
		assertEquals(PAGE + "01-0200-00.html", page().getUrl());
		assertFalse(shown(R.id.toc_layout));
		assertFalse(shown(R.id.toc_sub_layout));
		// Back from a page reached through the TOC reopens the sub list it came from, with that
		// group's heading as the title.
		back();
		assertTrue(shown(R.id.toc_sub_layout));
		assertEquals("1. 基本操作", activity.getActionBar().getTitle());

		// A level-1 entry with no title or href is put at index 0 of the shared TOC array, and the
		// TocManager is rebuilt so the lists read the changed array. The former first group now
		// sits at row 1, and its first child must still open 01-0100-00.html.
		TocXmlObject childless = new TocXmlObject();
		childless.level = "1";
		SelraNix.mXmlManager.getAryTocXml().add(0, childless);
		SelraNix.mTocManager = new TocManager(activity);
		tap(R.id.toc_list, 1);
		tap(R.id.toc_sub_list, 0);
		assertEquals(PAGE + "01-0100-00.html", page().getUrl());
	}

	@Test
	public void indexHeadingsListTheirEntries() {
		startAgreed(launcher());
		click(R.id.bottomMenu_btnIndex);
		assertTrue(shown(R.id.index_layout));
		// On first showing, the ma heading button is disabled, num is enabled, and the list holds
		// one entry.
		assertFalse(activity.findViewById(R.id.btn_index_ma).isEnabled());
		assertTrue(activity.findViewById(R.id.btn_index_num).isEnabled());
		assertEquals(1, count(R.id.index_list));
		// Switching to the ta heading refills the list with three entries; the third opens
		// 02-0100-00.html and hides the index.
		click(R.id.btn_index_ta);
		assertEquals(3, count(R.id.index_list));
		tap(R.id.index_list, 2);
		assertEquals(PAGE + "02-0100-00.html", page().getUrl());
		assertFalse(shown(R.id.index_layout));
		// Back returns to the index with the ta entries still listed, so the chosen heading
		// survives the trip to the page.
		back();
		assertTrue(shown(R.id.index_layout));
		assertEquals(3, count(R.id.index_list));
	}

	@Test
	public void bookmarksAreAddedListedOpenedAndDeleted() {
		startAgreed(launcher());
		// The bookmark is added on the page after the first, and the prompt is the left text, the
		// page title and the right text joined.
		click(R.id.bottomMenu_btnNext);
		menu(R.id.action_add_bookmark);
		assertEquals(text(R.string.add_bookmarks_left) + page().getTitle() + text(R.string.add_bookmarks_right), message());
		press(DialogInterface.BUTTON_POSITIVE);
		// Adding the same page again is refused with a toast instead of creating a second entry.
		menu(R.id.action_add_bookmark);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(R.string.bookmark_isExisted), ShadowToast.getTextOfLatestToast());

		click(R.id.bottomMenu_btnPrev);
		menu(R.id.action_show_bookmark);
		assertTrue(shown(R.id.bookmark_layout));
		assertEquals(1, count(R.id.bookmark_list));
		tap(R.id.bookmark_list, 0);
		assertEquals(PAGE + "01-0100-00.html", page().getUrl());
		assertFalse(shown(R.id.bookmark_layout));

		menu(R.id.action_show_bookmark);
		// The delete button lives in the row view, so the row is built from the adapter and its
		// button clicked directly. idle lets the confirm dialog appear before its positive button
		// is pressed.
		ListView list = activity.findViewById(R.id.bookmark_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.bkm_delete).performClick();
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, count(R.id.bookmark_list));
	}

	@Test
	public void aBookmarkToAMissingPageIsRemovedAndAChangedTitleUpdated() {
		startAgreed(launcher());
		// Two bookmarks go straight into the store: one to a page the content lacks, listed at row
		// 0, and one to a real page under an outdated title.
		Bookmark bookmarks = new Bookmark(activity);
		bookmarks.addBookmark("古いページ", PAGE + "99-0000-00.html");
		bookmarks.addBookmark("古い題名", PAGE + "02-0100-00.html");
		menu(R.id.action_show_bookmark);
		tap(R.id.bookmark_list, 0);
		// Opening the missing page shows the failure dialog, and confirming it deletes that
		// bookmark, leaving one row.
		assertEquals(text(R.string.bookmark_failed_to_get_link), message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, count(R.id.bookmark_list));

		// Opening the real page finds its title differs from the stored one and asks to update;
		// confirming stores the page's current title.
		tap(R.id.bookmark_list, 0);
		assertEquals(PAGE + "02-0100-00.html", page().getUrl());
		assertEquals(text(R.string.bookmark_update_bookmark), message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("電話をかける", bookmarks.getBookmarkTitle(PAGE + "02-0100-00.html"));
	}

	@Test
	public void findInPageSearchesTheCurrentPage() throws Exception {
		startAgreed(launcher());
		menu(R.id.action_find_in_page);
		assertEquals(R.id.actionbar_find_in_page, activity.getCurrentSubViewID());
		((EditText) activity.findViewById(R.id.find_in_page_field)).setText("電源");
		// The find listener is a private field, so it is fetched by reflection and called as the
		// engine would call it. Active match 1 of 3 is shown as "2/3" because the index is
		// zero-based.
		Field listener = FindInPageManager.class.getDeclaredField("mFindInPageListener");
		listener.setAccessible(true);
		((WebView.FindListener) listener.get(activity.getFindInPageManager())).onFindResultReceived(1, 3, true);
		assertEquals("2/3", ((TextView) activity.findViewById(R.id.find_in_page_result)).getHint().toString());
		click(R.id.btn_next_in_page);
		// Back closes the find bar: the sub view id returns to 0 and the field leaves the view
		// hierarchy.
		back();
		assertEquals(0, activity.getCurrentSubViewID());
		assertNull(activity.findViewById(R.id.find_in_page_field));
	}

	@Test
	public void appInfoShowsTheVersionAndOpensTheStore() {
		startAgreed(launcher());
		menu(R.id.action_info);
		assertTrue(shown(R.id.appInfo));
		assertEquals("2.0.0", ((TextView) activity.findViewById(R.id.appVersion)).getText().toString());
		// checkActivities(true) makes starting an unresolvable intent fail, so the first click
		// finds no store and shows the not-found toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(R.id.btm_check_latest_version);
		assertEquals(text(R.string.not_fount_app), ShadowToast.getTextOfLatestToast());

		// Once a resolver is registered for this package's market details URI, the second click
		// starts that intent.
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
		click(R.id.btm_check_latest_version);
		assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void termsOpenFromTheMenu() {
		startAgreed(launcher());
		menu(R.id.action_tou);
		assertTrue(shown(R.id.touView));
		assertEquals(PAGE + "tou.html", ((WebView) activity.findViewById(R.id.touWebView)).getUrl());
		back();
		assertFalse(shown(R.id.touView));
	}

	@Test
	public void anImageLinkOpensTheImageViewer() {
		startAgreed(launcher());
		// A link to a png opens the viewer page with the path minus its extension as img:
		// images/device.png becomes v.html?img=images/device.
		follow(page(), PAGE + "images/device.png");
		assertTrue(shown(R.id.img_viewer));
		assertEquals(PAGE + "v.html?img=images/device", ((WebView) activity.findViewById(R.id.img_view)).getUrl());
		click(R.id.img_close);
		assertFalse(shown(R.id.img_viewer));
		assertEquals(0, activity.getCurrentSubViewID());
	}

	@Test
	public void theOutlineOpensItsLinksInThePagerAndBackReturnsToIt() {
		startAgreed(launcher());
		follow(page(), PAGE + "outline.html");
		assertTrue(shown(R.id.threeDimensionView));
		WebView outline = activity.findViewById(R.id.threeDimensionWebView);
		assertEquals(PAGE + "outline.html", outline.getUrl());
		// A link tapped inside the outline view loads in the main page view and hides the outline;
		// back brings the outline back.
		follow(outline, PAGE + "01-0200-00.html");
		assertFalse(shown(R.id.threeDimensionView));
		assertEquals(PAGE + "01-0200-00.html", page().getUrl());
		back();
		assertTrue(shown(R.id.threeDimensionView));
	}

	@Test
	public void linksGoToAppsTheBrowserTheDialerOrAPage() {
		startAgreed(launcher());
		// A call:app/package:class link starts that class with ACTION_MAIN; https links go out
		// with their URI as data, and tel links start ACTION_DIAL.
		follow(page(), "call:app/com.android.settings:com.android.settings.Settings");
		Intent app = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.settings.Settings", app.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, app.getAction());
		follow(page(), "https://www.example.com/");
		assertEquals(Uri.parse("https://www.example.com/"), shadowOf(activity).getNextStartedActivity().getData());
		follow(page(), "tel:0120000000");
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		follow(page(), PAGE + "02-0100-00.html");
		assertEquals(PAGE + "02-0100-00.html", page().getUrl());

		// With help open, a tel link starts no activity at all.
		menu(R.id.action_help);
		follow(page(), "tel:0120000000");
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With unresolvable intents failing, a call:app link to an absent component ends in the
		// not-found toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		follow(page(), "call:app/com.example.none:com.example.none.Main");
		assertEquals(text(R.string.not_fount_app), ShadowToast.getTextOfLatestToast());
	}

	/** Plays the WebView engine: a tapped link reaches the view's own client. */
	private static void follow(WebView view, String url) {
		// The client first sees a started and finished load of the current URL, as after a real
		// load, before the tapped URL arrives. Each URL passed in must be claimed by the client
		// (true), and idle runs the work it posts.
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageStarted(view, view.getUrl(), null);
		client.onPageFinished(view, view.getUrl());
		assertTrue(client.shouldOverrideUrlLoading(view, url));
		idle();
	}

	/**
	 * Rows are counted through the adapter, so rows scrolled off screen count too.
	 */
	private int count(int listId) {
		return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
	}
}
