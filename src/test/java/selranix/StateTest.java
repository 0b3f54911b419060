/*
 * Starts the app through external calls and rotations and checks what carries over. An external
 * call opens the page named by the last path segment, with the top page under it in history. An
 * unknown key shows the etoricall_none dialog, and intents with another scheme, action or category
 * are ignored. A stored contents_version other than the shipped one clears the cache directory.
 * rotate recreates the activity and swaps in the new instance; after it the page, history, search
 * text, open sub views, image viewer and dialogs are checked.
 */
package selranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sec.android.japan.manual.sc55b.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Jobs 22, 23 and 24: external calls, the version check and state across rotation. */
public class StateTest extends ManualTestBase {

	@Test
	public void anExternalCallOpensItsPageAboveTheTopPage() {
		prefs().edit().putBoolean("tou", true).commit();
		// Only "tou" is stored, yet an external call shows no help offer.
		start(etoricall("etoricall://manual/power"));
		assertEquals(PAGE + "01-0100-00.html", page().getUrl());
		assertNull(dialog());
		back();
		assertEquals(PAGE + "00-0000-00.html", page().getUrl());

		// The app's own action with the default category is accepted too; the unknown key leaves
		// the top page.
		start(new Intent("torisetsu.intent.action.VIEW", Uri.parse("etoricall://manual/nothing")).addCategory(Intent.CATEGORY_DEFAULT));
		assertEquals(text(R.string.etoricall_none), message());
		assertEquals(PAGE + "00-0000-00.html", page().getUrl());
	}

	@Test
	public void aCallToTheRunningAppClosesItsViewsOrLeavesThePage() {
		startAgreed(launcher());
		click(R.id.bottomMenu_btnToc);
		tap(R.id.toc_list, 0);
		// A call while a TOC sub view is open closes it and opens the called page.
		controller.newIntent(etoricall("etoricall://manual/wifi"));
		idle();
		assertEquals(0, activity.getCurrentSubViewID());
		assertFalse(shown(R.id.toc_layout));
		assertEquals(PAGE + "02-0200-00.html", page().getUrl());

		controller.newIntent(etoricall("etoricall://manual/nothing"));
		assertTrue(dialog().isShowing());
		assertEquals(PAGE + "02-0200-00.html", page().getUrl());
		press(DialogInterface.BUTTON_POSITIVE);

		// An https URI, ACTION_SEND and a category other than browsable are all ignored: the page
		// stays and no dialog shows.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://manual/power")).addCategory(Intent.CATEGORY_BROWSABLE));
		controller.newIntent(new Intent(Intent.ACTION_SEND, Uri.parse("etoricall://manual/power")));
		Intent otherCategory = etoricall("etoricall://manual/power");
		otherCategory.removeCategory(Intent.CATEGORY_BROWSABLE);
		controller.newIntent(otherCategory.addCategory(Intent.CATEGORY_APP_BROWSER));
		assertEquals(PAGE + "02-0200-00.html", page().getUrl());
		assertFalse(dialog().isShowing());
	}

	@Test
	public void theKeyIsTheTextAfterTheLastSlash() {
		// With no path, or an empty last segment, nothing is shown; "top" gives the top page with
		// one history entry, and "wifi/power" uses "power".
		startAgreed(etoricall("etoricall:"));
		assertNull(dialog());
		startAgreed(etoricall("etoricall://manual/"));
		assertNull(dialog());
		assertEquals(PAGE + "00-0000-00.html", page().getUrl());
		startAgreed(etoricall("etoricall:/a/b/top"));
		assertEquals(PAGE + "00-0000-00.html", page().getUrl());
		assertEquals(1, activity.getViewManager().mHistories.size());
		startAgreed(etoricall("etoricall:wifi/power"));
		assertEquals(PAGE + "01-0100-00.html", page().getUrl());
	}

	@Test
	public void anotherVersionClearsTheCache() throws Exception {
		// The presence of a file in the cache directory shows whether the cache was cleared.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.cache");
		cached.createNewFile();
		startAgreed(launcher());
		assertTrue(cached.exists());
		// The first start stores both versions; a matching second start keeps the cache; a changed
		// contents_version clears it and is written back as "1.0.0".
		assertEquals("2.0.0", prefs().getString("app_version", ""));
		assertEquals("1.0.0", prefs().getString("contents_version", ""));

		startAgreed(launcher());
		assertTrue(cached.exists());

		prefs().edit().putString("contents_version", "0.9.0").commit();
		startAgreed(launcher());
		assertFalse(cached.exists());
		assertEquals("1.0.0", prefs().getString("contents_version", ""));
	}

	@Test
	public void pageHistorySearchTextAndOpenViewsSurviveRotation() {
		startAgreed(launcher());
		click(R.id.bottomMenu_btnNext);
		click(R.id.bottomMenu_btnNext);
		((EditText) activity.findViewById(R.id.searchfield)).setText("電池");
		rotate();
		// The page, the three history entries and the field's text come through rotate.
		assertEquals(PAGE + "01-0200-00.html", page().getUrl());
		assertEquals(3, activity.getViewManager().mHistories.size());
		assertEquals("電池", ((EditText) activity.findViewById(R.id.searchfield)).getText().toString());

		click(R.id.bottomMenu_btnToc);
		tap(R.id.toc_list, 1);
		rotate();
		assertTrue(shown(R.id.toc_sub_layout));
		// The open TOC chapter keeps its sub list and its title in the action bar.
		assertEquals("2. 電話とネットワーク", activity.getActionBar().getTitle());
		back();
		back();

		click(R.id.bottomMenu_btnIndex);
		click(R.id.btn_index_ta);
		rotate();
		assertTrue(shown(R.id.index_layout));
		// The list for the ta tab keeps its three rows.
		assertEquals(3, ((ListView) activity.findViewById(R.id.index_list)).getAdapter().getCount());
		back();

		// The search menu uses the text still in the field, so the result list shows the two hits.
		menu(R.id.action_search);
		rotate();
		assertTrue(shown(R.id.search_result_layout));
		assertEquals(2, ((ListView) activity.findViewById(R.id.search_result_list)).getAdapter().getCount());
		back();

		int[][] views = {{R.id.action_show_bookmark, R.id.bookmark_layout}, {R.id.action_info, R.id.appInfo},
				{R.id.action_tou, R.id.touView}};
		for (int[] view : views) {
			menu(view[0]);
			rotate();
			assertTrue(shown(view[1]));
			back();
		}

		activity.get3DManager().show();
		rotate();
		assertTrue(shown(R.id.threeDimensionView));
		back();
		SelraNix.mImageViewer.loadImage(PAGE + "images/device.png");
		page().loadUrl(PAGE + "01-0200-00.html?search=x&position=500");
		rotate();
		// After rotation the URL keeps search=x but has lost the position=500 part.
		assertEquals(PAGE + "01-0200-00.html?search=x", page().getUrl());
		// A link followed through the WebViewClient, then pause and resume, leaves the page on the
		// anchor; the image viewer opened earlier is still shown, with the image path in v.html's
		// query without its extension.
		new WebViewCustomClient().shouldOverrideUrlLoading(page(), PAGE + "01-0200-00.html#b");
		controller.pause().resume();
		assertEquals(PAGE + "01-0200-00.html#b", page().getUrl());
		assertTrue(shown(R.id.img_viewer));
		assertEquals(PAGE + "v.html?img=images/device", ((WebView) activity.findViewById(R.id.img_view)).getUrl());
	}

	@Test
	public void openDialogsSurviveRotation() {
		prefs().edit().putBoolean("tou", true).commit();
		start(launcher());
		// The help offer, shown because only "tou" is stored, is shown again after recreation.
		rotate();
		assertEquals(text(R.string.show_help_confirm), message());
		press(DialogInterface.BUTTON_NEGATIVE);

		menu(R.id.action_exit);
		rotate();
		assertEquals(text(R.string.close_application), message());
		press(DialogInterface.BUTTON_NEGATIVE);

		controller.newIntent(etoricall("etoricall://manual/nothing"));
		rotate();
		assertEquals(text(R.string.etoricall_none), message());
		press(DialogInterface.BUTTON_POSITIVE);

		menu(R.id.action_add_bookmark);
		// The bookmark add and delete questions keep their exact text across rotation; confirming
		// the delete empties the list.
		String question = message();
		rotate();
		assertEquals(question, message());
		press(DialogInterface.BUTTON_POSITIVE);

		menu(R.id.action_show_bookmark);
		ListView list = activity.findViewById(R.id.bookmark_list);
		// Clicks the delete button of row 0's view as built by the adapter.
		list.getAdapter().getView(0, null, list).findViewById(R.id.bkm_delete).performClick();
		idle();
		question = message();
		rotate();
		assertEquals(question, message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, ((ListView) activity.findViewById(R.id.bookmark_list)).getAdapter().getCount());
	}

	private void rotate() {
		// recreate replaces the activity with a new instance built from its saved state; the field
		// is reassigned because the old instance is gone.
		controller.recreate();
		activity = controller.get();
		idle();
	}
}
