/*
 * Starts ManualActivity under Robolectric and offers helpers that drive it as a user would: keys,
 * clicks, menu items, list taps and dialog buttons. Each helper drains the main looper afterwards,
 * so posted work has run before the next assertion. start builds and sets up the activity and
 * keeps the controller and the activity in fields that subclasses read and replace. startAgreed
 * first writes the preferences that skip the terms screen and the help offer.
 */
package selranix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.japan.manual.sc55b.ManualActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import java.util.function.BooleanSupplier;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/** Starts ManualActivity on the device model, as the launcher or an external call does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ManualTestBase {
	protected static final String PAGE = "file:///android_asset/contents/";
	protected ActivityController<ManualActivity> controller;
	protected SelraNix activity;

	@Before
	public void device() {
		// Set before each test because the app refuses other models, as StartupTest checks with a
		// toast and a finishing activity.
		ShadowBuild.setModel("SC-55B");
		// Points JAXP at the factory below, so the app's XML loading gets local element names here
		// as it does on a device.
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
	}

	/**
	 * Android's SAX parser reports an element's local name even when namespaces are off; the JVM's,
	 * which Robolectric runs on, does so only when namespace aware.
	 */
	public static class AndroidSaxParserFactory extends SAXParserFactory {
		/**
		 * Every parser comes from this wrapped JVM factory; setNamespaceAware on the wrapper only
		 * changes the wrapper's own flag, so the wrapped factory stays namespace aware.
		 */
		private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

		public AndroidSaxParserFactory() {
			jvm.setNamespaceAware(true);
		}

		@Override
		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			return jvm.newSAXParser();
		}

		@Override
		public void setFeature(String name, boolean value)
				throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			// Features pass straight through, so any the app sets still reach the parser that is
			// actually built.
			jvm.setFeature(name, value);
		}

		@Override
		public boolean getFeature(String name)
				throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			return jvm.getFeature(name);
		}
	}

	protected static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	protected static Intent etoricall(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
	}

	protected SelraNix start(Intent intent) {
		// setup takes the activity through create, start, resume and visible; idle then runs what
		// those steps posted.
		controller = Robolectric.buildActivity(ManualActivity.class, intent).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** A later launch: the terms were accepted and the help offer turned off. */
	protected SelraNix startAgreed(Intent intent) {
		prefs().edit().putBoolean("tou", true).putBoolean("help", true).commit();
		return start(intent);
	}

	protected static void idle() {
		// Runs the tasks queued on the main looper up to now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's timers run on their own threads until the condition holds, 5 s at most. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 50 rounds of 100 ms give the 5 s bound; the loop ends without failing when time runs
		// out, so callers assert the condition again afterwards.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
	}

	protected AndroidWebView page() {
		AndroidWebViewPager pager = activity.getViewPager();
		// Reaches the current page's WebView through the fragment that the adapter gives for the
		// pager's current item.
		return ((AndroidWebViewFragment) ((WebViewFragmentPagerAdapter) pager.getAdapter())
				.instantiateItem(pager, pager.getCurrentItem())).getWebView();
	}

	protected void back() {
		// Both down and up are sent, as a real key press delivers them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	protected void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	protected void tap(int listId, int position) {
		ListView list = activity.findViewById(listId);
		// The shadow's performItemClick calls the list's item click listener for that position.
		shadowOf(list).performItemClick(position);
		idle();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message() {
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	protected static SharedPreferences prefs() {
		// The app's "eManual" preferences file, which startAgreed writes and the tests read back.
		return RuntimeEnvironment.getApplication().getSharedPreferences("eManual", Context.MODE_PRIVATE);
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}
}
