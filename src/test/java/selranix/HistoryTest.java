/*
 * Checks the history list of AndroidWebViewManager, alone and inside a started activity, reading
 * each entry back by its HIST_CONTENTS value.
 */
package selranix;

import static org.junit.Assert.assertEquals;

import com.sec.android.japan.manual.sc55b.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules of AndroidWebViewManager's history that Back and every page change rest on. */
public class HistoryTest extends ManualTestBase {

	@Test
	public void aNewPageDropsForwardEntriesAndARepeatIsSkipped() {
		AndroidWebViewManager history = new AndroidWebViewManager();
		history.addContentsHistory(PAGE + "a.html");
		history.addContentsHistory(PAGE + "b.html");
		history.addContentsHistory(PAGE + "c.html");
		// Index 0 makes b and c forward entries, so d.html replaces them; the same page with a
		// fragment and an empty URL add nothing, which leaves the index at 1.
		history.mCurrentHistoryIndex = 0;
		history.addContentsHistory(PAGE + "d.html");
		history.addContentsHistory(PAGE + "d.html#part");
		history.addContentsHistory("");
		assertEquals(Arrays.asList(PAGE + "a.html", PAGE + "d.html"), urls(history));
		assertEquals(1, history.mCurrentHistoryIndex);
	}

	@Test
	public void leavingAPageRecordsWhereItWasScrolled() {
		startAgreed(launcher());
		// Each page that is left keeps its scroll offset as a position query, 300 here; the
		// current page has none yet.
		page().scrollTo(0, 300);
		click(R.id.bottomMenu_btnNext);
		click(R.id.bottomMenu_btnNext);
		assertEquals(Arrays.asList(PAGE + "00-0000-00.html?position=300.0", PAGE + "01-0100-00.html?position=0.0",
				PAGE + "01-0200-00.html"), urls(activity.getViewManager()));
	}

	@Test
	public void aUrlMapsToTheFirstPageItContains() {
		AndroidWebViewManager manager = new AndroidWebViewManager();
		// The first file in list order whose name the URL contains wins, so "ab.html" maps to 1
		// through "b.html"; no match or null gives 0.
		manager.mFiles = new ArrayList<String>(Arrays.asList("a.html", "b.html", "ab.html"));
		assertEquals(1, manager.getUrlContentIndex(PAGE + "b.html?search=x"));
		assertEquals(1, manager.getUrlContentIndex(PAGE + "ab.html"));
		assertEquals(0, manager.getUrlContentIndex(PAGE + "z.html"));
		assertEquals(0, manager.getUrlContentIndex(null));
	}

	private static List<String> urls(AndroidWebViewManager manager) {
		List<String> urls = new ArrayList<String>();
		for (Map<String, String> entry : manager.mHistories) {
			urls.add(entry.get(AndroidWebViewManager.HIST_CONTENTS));
		}
		return urls;
	}
}
