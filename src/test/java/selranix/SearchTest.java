/*
 * Drives the search field as a user would: setting its text, sending Enter or the search menu
 * item, tapping rows of the result and index lists, and feeding a voice result back through the
 * activity. The keyword tests compare the result list with the titles of matching entries and
 * check that Back leads from the opened page to the list and then to the field. The typing test
 * uses waitFor because the index list appears only after the app's timer has run.
 */
package selranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.sec.android.japan.manual.sc55b.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 10, 11 and 12: keyword, incremental index and voice search. */
public class SearchTest extends ManualTestBase {

	@Test
	public void aKeywordListsItsEntriesAndBackReopensThem() {
		startAgreed(launcher());
		type("電池");
		enter();
		assertTrue(shown(R.id.search_result_layout));
		// Two entries match, in document order; tapping row 1 opens its page with the keyword
		// percent-encoded as the search query, as SearchEngine builds it.
		assertEquals(Arrays.asList("充電する", "Wi-Fiに接続する"), titles(R.id.search_result_list));
		tap(R.id.search_result_list, 1);
		assertEquals(PAGE + "02-0200-00.html?search=" + Uri.encode("電池"), page().getUrl());
		assertFalse(shown(R.id.search_result_layout));
		// The first Back returns from the page to the result list; the second closes the list and
		// leaves the keyword in the field.
		back();
		assertTrue(shown(R.id.search_result_layout));
		assertEquals(2, titles(R.id.search_result_list).size());
		back();
		assertEquals("電池", field().getText().toString());
	}

	@Test
	public void aBlankKeywordSearchesNothingAndNoMatchSaysSo() {
		startAgreed(launcher());
		// Enter and the search menu on an empty field open no sub view, so the current sub view ID
		// stays 0.
		enter();
		menu(R.id.action_search);
		assertEquals(0, activity.getCurrentSubViewID());
		type("該当なしの言葉");
		menu(R.id.action_search);
		// A keyword without a hit still opens the result screen, and its list shows the empty
		// view.
		assertTrue(shown(R.id.search_result_none));
		assertEquals(0, titles(R.id.search_result_list).size());
	}

	@Test
	public void typingListsMatchingIndexEntries() throws Exception {
		startAgreed(launcher());
		field().requestFocus();
		type("電");
		waitFor(() -> shown(R.id.search_index_layout));
		assertTrue(shown(R.id.search_index_layout));
		// Entries that contain the character are listed in index order with trimmed names; tapping
		// row 3 opens its href page and hides the list.
		assertEquals(Arrays.asList("充電", "電池", "電源", "電話"), titles(R.id.search_index_list));
		tap(R.id.search_index_list, 3);
		assertEquals(PAGE + "02-0100-00.html", page().getUrl());
		assertFalse(shown(R.id.search_index_layout));

		type("電");
		waitFor(() -> shown(R.id.search_index_layout));
		assertTrue(shown(R.id.search_index_layout));
		// Clearing the field hides the list with no wait, matching showIndexSearch's branch for
		// empty text.
		type("");
		assertFalse(shown(R.id.search_index_layout));
	}

	@Test
	public void voiceResultsAreOfferedAndTheChosenWordSearched() {
		startAgreed(launcher());
		// With activity checking on, nothing handles the recognizer intent and the button only
		// shows a toast; with checking off, the intent is started and its result can be fed back.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(R.id.btn_voice_search);
		assertEquals(text(R.string.voice_search_not_found), ShadowToast.getTextOfLatestToast());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		click(R.id.btn_voice_search);
		Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("電話", "電池")));
		shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, heard);
		idle();
		// The heard phrases are offered in a dialog; choosing row 1 puts it in the field and runs
		// the keyword search for it.
		assertEquals(2, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(1);
		idle();
		assertEquals("電池", activity.getSearchText());
		assertEquals(Arrays.asList("充電する", "Wi-Fiに接続する"), titles(R.id.search_result_list));
	}

	private EditText field() {
		return activity.findViewById(R.id.searchfield);
	}

	private void type(String text) {
		field().setText(text);
		idle();
	}

	private void enter() {
		field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	private ArrayList<String> titles(int listId) {
		ListView list = activity.findViewById(listId);
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// ArrayAdapter items are the shown strings, so the cast holds for every list this is
			// used on.
			titles.add((String) list.getAdapter().getItem(i));
		}
		return titles;
	}
}
