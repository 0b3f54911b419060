/*
 * Starts the app under different preferences and intents and checks what the user meets: the model
 * check, the terms screen with its checkbox-gated agree button, the help offer, a pager of six
 * pages, and page turning by buttons, swipes and the slider. It also covers Back through history
 * into the exit question, text size by button and pinch, the menu, and the multi-window notice.
 * Preferences persist between starts within a test, which is how later launches see "tou" and
 * "help".
 */
package selranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sec.android.japan.manual.sc55b.ManualActivity;
import com.sec.android.japan.manual.sc55b.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-7, 15, 18 and 25: start-up, reading and leaving. */
public class StartupTest extends ManualTestBase {

	@Test
	public void anotherModelIsRefused() {
		// Replaces the model set in device(); the app then toasts and finishes.
		ShadowBuild.setModel("SC-00X");
		start(launcher());
		assertEquals(text(R.string.launch_restrictions), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void termsMustBeAcceptedOnTheFirstLaunchOnly() {
		start(launcher());
		assertTrue(shown(R.id.touLayout));
		assertEquals(PAGE + "tou.html", ((WebView) activity.findViewById(R.id.touTextView)).getUrl());
		// An external call that arrives while the terms are pending keeps the terms screen up.
		controller.newIntent(etoricall("etoricall://manual/power"));
		assertTrue(shown(R.id.touLayout));
		Button agree = activity.findViewById(R.id.btn_tou_yes);
		assertFalse(agree.isEnabled());
		// Each click of the checkbox toggles whether the agree button is enabled.
		click(R.id.chk_tou_agree);
		assertTrue(agree.isEnabled());
		click(R.id.chk_tou_agree);
		assertFalse(agree.isEnabled());

		click(R.id.chk_tou_agree);
		click(R.id.btn_tou_yes);
		assertFalse(shown(R.id.touLayout));
		// Agreeing stores "tou" and opens the top page; the next launch goes straight there.
		assertTrue(prefs().getBoolean("tou", false));
		assertEquals(PAGE + "00-0000-00.html", page().getUrl());

		controller.pause().stop().destroy();
		start(launcher());
		assertFalse(shown(R.id.touLayout));
		assertEquals(PAGE + "00-0000-00.html", page().getUrl());
	}

	@Test
	public void disagreeingOrBackLeavesTheTerms() {
		start(launcher());
		click(R.id.btn_tou_no);
		assertTrue(activity.isFinishing());

		start(launcher());
		back();
		assertTrue(activity.isFinishing());
		assertFalse(prefs().getBoolean("tou", false));
	}

	@Test
	public void helpOfferOpensTheHelpPageAndCanBeTurnedOff() {
		prefs().edit().putBoolean("tou", true).commit();
		start(launcher());
		AlertDialog offer = dialog();
		assertTrue(offer.isShowing());
		((CheckBox) offer.findViewById(R.id.setting_checkmark)).performClick();
		assertTrue(prefs().getBoolean("help", false));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(PAGE + "90-0000-00.html", page().getUrl());

		controller.pause().stop().destroy();
		start(launcher());
		assertFalse(dialog().isShowing());
	}

	@Test
	public void everyPageOfTheManualIsInThePager() {
		startAgreed(launcher());
		assertEquals(6, activity.getViewPager().getAdapter().getCount());
		assertEquals(PAGE + "00-0000-00.html", page().getUrl());
		// startAgreed stores both flags, so no dialog is created at all.
		assertNull(dialog());
	}

	@Test
	public void bottomButtonsAndSwipesTurnThePage() {
		startAgreed(launcher());
		click(R.id.bottomMenu_btnPrev);
		// On the first page Prev only shows a toast; on the last page, index 5 of 6, Next does the
		// same.
		assertEquals(text(R.string.page_top), ShadowToast.getTextOfLatestToast());

		click(R.id.bottomMenu_btnNext);
		assertEquals(PAGE + "01-0100-00.html", page().getUrl());
		// A negative dx drags left and opens the next page; a positive one opens the previous
		// page.
		swipe(page(), -300);
		assertEquals(PAGE + "01-0200-00.html", page().getUrl());
		swipe(page(), 300);
		assertEquals(PAGE + "01-0100-00.html", page().getUrl());
		// Four entries: the top page, 01-0100 from Next, 01-0200 from the swipe and 01-0100 again
		// from the swipe back, so a return to a page also adds an entry.
		assertEquals(4, activity.getViewManager().mHistories.size());

		activity.getViewPager().setCurrentItem(5, false);
		idle();
		click(R.id.bottomMenu_btnNext);
		assertEquals(text(R.string.page_last), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sliderShowsTheTitleOpensTheDroppedPageAndHides() throws Exception {
		startAgreed(launcher());
		click(R.id.bottomMenu_btnNext);
		// Next shows the slider with the page's title; dragging near the right end opens
		// 90-0000-00, and the slider hides later on its own, so the test waits for it.
		assertTrue(shown(R.id.pageSeekLayout));
		assertEquals("電源を入れる", ((TextView) activity.findViewById(R.id.textPageInfo)).getText().toString());

		SeekBar slider = activity.findViewById(R.id.pageSeekBar);
		touch(slider, MotionEvent.ACTION_DOWN, 10);
		touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() - 10);
		touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 10);
		idle();
		assertEquals(PAGE + "90-0000-00.html", page().getUrl());
		assertEquals("操作説明", ((TextView) activity.findViewById(R.id.textPageInfo)).getText().toString());
		waitFor(() -> !shown(R.id.pageSeekLayout));
		assertFalse(shown(R.id.pageSeekLayout));
	}

	@Test
	public void backStepsThroughHistoryThenOffersToClose() {
		startAgreed(launcher());
		click(R.id.bottomMenu_btnNext);
		click(R.id.bottomMenu_btnNext);
		back();
		assertEquals(PAGE + "01-0100-00.html", page().getUrl());

		KeyEvent longPress = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS);
		// A long press of Back followed by its release opens the exit question without stepping
		// back through history; No keeps the app running.
		activity.onKeyLongPress(KeyEvent.KEYCODE_BACK, longPress);
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog().isShowing());
		assertEquals(PAGE + "01-0100-00.html", page().getUrl());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		back();
		assertEquals(PAGE + "00-0000-00.html", page().getUrl());
		back();
		// With only the top page left, Back asks to close instead, and Yes finishes.
		assertTrue(dialog().isShowing());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fontButtonCyclesAndPinchStepsTheTextSize() {
		startAgreed(launcher());
		// The five presses run 125, 150, 50, 75, 100, so after 150 the size wraps to 50; each
		// value is also stored as "size".
		int[] cycle = {125, 150, 50, 75, 100};
		for (int size : cycle) {
			click(R.id.bottomMenu_btnfont);
			assertEquals(size, page().getSettings().getTextZoom());
			assertEquals(size, prefs().getInt("size", 0));
		}
		click(R.id.bottomMenu_btnfont);
		click(R.id.bottomMenu_btnNext);
		// The size chosen by the sixth press, 125, carries over to the next page.
		assertEquals(125, page().getSettings().getTextZoom());

		View screen = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		// The two fingers spread from 200 to 300 and then 420 px apart, which takes the zoom from
		// 125 to 150, the next size in the cycle, and stores it.
		screen.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_DOWN, 1, 0));
		// ACTION_POINTER_DOWN with pointer index 1 shifted in marks the second finger landing.
		screen.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200));
		screen.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, 2, 300));
		screen.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, 2, 420));
		assertEquals(150, page().getSettings().getTextZoom());
		assertEquals(150, prefs().getInt("size", 0));
	}

	@Test
	public void menuOpensHelpAndAsksBeforeExit() {
		startAgreed(launcher());
		menu(R.id.action_help);
		assertEquals(PAGE + "90-0000-00.html", page().getUrl());
		menu(R.id.action_exit);
		assertEquals(text(R.string.close_application), message());
	}

	@Test
	public void multiWindowModeIsNoticed() {
		prefs().edit().putBoolean("tou", true).putBoolean("help", true).commit();
		controller = Robolectric.buildActivity(ManualActivity.class, launcher());
		// Multi-window mode is set before setup, so it already holds when the activity is created.
		shadowOf(controller.get()).setInMultiWindowMode(true);
		controller.setup();
		assertEquals(text(R.string.multiwindow), ShadowToast.getTextOfLatestToast());
	}

	private static void swipe(View view, int dx) {
		long down = SystemClock.uptimeMillis();
		for (int step = 0; step <= 4; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Steps 0 to 4 are 20 ms apart and x is 200 + dx*step/3; for dx -300 the moves reach
			// 100, 0 and -100, and the UP lands at -200.
			view.onTouchEvent(MotionEvent.obtain(down, down + step * 20, action, 200 + dx * step / 3f, 300, 0));
		}
		idle();
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Touches at the vertical middle of the view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
	}

	private static MotionEvent pinch(long down, int action, int fingers, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 sits at 160 - span/2 and finger 1 at 160 + span/2, so the distance between
			// them equals span; a single finger with span 0 sits at 160.
			coords[i].x = 160 + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = 300;
		}
		// One event carries every pointer's id and coordinates, with the same downTime for the
		// whole gesture.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
