/*
 * Keeps a persisted flag, false until updateTouInfo sets it, in the app's shared preferences, and
 * shows the terms page in a sub view. show() opens the sub view and loads the HTML page into its
 * WebView at the text zoom stored in preferences. It then sends multi-finger touches to a scale
 * detector. The detector's listener steps the WebView's text zoom by one level for each 100 pixels
 * of pinch travel, measured from a reference span that it resets after each step.
 */
package selranix.termsofuse;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;

import com.sec.android.japan.manual.sc55b.R;

import selranix.AndroidWebViewManager;
import selranix.SelraNix;

public class TermsOfUseManager {
	/**
	 * Preferences key of the flag; it lives in the same SelraNix.PREF_NAME file that show() reads
	 * the text size from.
	 */
	private static final String		PREF_TOU			= "tou";
	public static final String		TOU_HTML			= "tou.html";
	/**
	 * Minimum change in pinch span, in pixels, between two zoom steps.
	 */
	private static final float		SWITCH_THRESHOLD	= 100;
	private SharedPreferences		prefs				= null;
	private SelraNix		mActivity			= null;
	private ScaleGestureDetector	gestureDetector		= null;
	/**
	 * Span at the start of the current zoom step; set in onScaleBegin and reset after each step,
	 * so every further level needs another 100 pixels.
	 */
	private float					fBeginSpan			= 0f;

	public TermsOfUseManager(SelraNix activity) {
		this.mActivity = activity;
		this.prefs = this.mActivity.getSharedPreferences(SelraNix.PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns false until updateTouInfo has run at least once on this preferences file, because
	 * false is the default for a missing key.
	 */
	public final boolean getTouInfo() {
		return this.prefs.getBoolean(PREF_TOU, false);
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk in the background, so
	 * getTouInfo sees true right away.
	 */
	public final void updateTouInfo() {
		this.prefs.edit().putBoolean(PREF_TOU, true).apply();
	}

	public final void show() {
		// The sub view is shown before the WebView lookup; the zoom falls back to TEXT_ZOOM_NORMAL
		// when no text size has been stored.
		this.mActivity.showSubView(R.id.touView, R.string.terms_of_use);
		WebView webView = (WebView) this.mActivity.findViewById(R.id.touWebView);
		final SharedPreferences pref = webView.getContext().getSharedPreferences(SelraNix.PREF_NAME, Context.MODE_PRIVATE);
		int textZoom = pref.getInt(SelraNix.PREF_TEXTSIZE, SelraNix.TEXT_ZOOM_NORMAL);
		webView.getSettings().setTextZoom(textZoom);
		webView.loadUrl(SelraNix.pageCallHeader + TOU_HTML);
		// A new detector is built on every call, and each one shares the single scaleListener and
		// its fBeginSpan.
		this.gestureDetector = new ScaleGestureDetector(this.mActivity, this.scaleListener);
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for two or more pointers keeps the event away from the WebView,
				// so it neither scrolls nor zooms itself during a pinch.
				if (event.getPointerCount() > 1) {
					// if pinch gesture, scaling TOU content
					TermsOfUseManager.this.gestureDetector.onTouchEvent(event);
					return true;
				} else {
					// If using swipe gesture, swiping the webView loading TOU.
					return false;
				}
			}
		});
		// Marks on the view manager that the terms view is showing.
		final AndroidWebViewManager vm = this.mActivity.getViewManager();
		vm.setShowTou(true);
	}

	/**
	 * Turns pinch movement into discrete text zoom steps on the terms WebView, using the span
	 * difference rather than the detector's scale factor.
	 */
	private ScaleGestureDetector.SimpleOnScaleGestureListener	scaleListener	= new ScaleGestureDetector.SimpleOnScaleGestureListener() {

																					@Override
																					public void onScaleEnd(ScaleGestureDetector detector) {
																						super.onScaleEnd(detector);
																					}

																					@Override
																					public boolean onScaleBegin(ScaleGestureDetector detector) {
																						// Returning the superclass value keeps the gesture
																						// going, since
																						// SimpleOnScaleGestureListener.onScaleBegin returns
																						// true.
																						TermsOfUseManager.this.fBeginSpan = detector.getCurrentSpan();
																						return super.onScaleBegin(detector);
																					}

																					@Override
																					public boolean onScale(ScaleGestureDetector detector) {
																						// The zoom is read back from the WebView on each
																						// call, and a new level is only set on the WebView,
																						// never saved to preferences, so the next show()
																						// starts again from the stored setting.
																						WebView webView = (WebView) TermsOfUseManager.this.mActivity.findViewById(R.id.touWebView);
																						int textZoom = webView.getSettings().getTextZoom();

																						// Example: a pinch that began at a span of 400 and
																						// is now at 290 has closed by 110 > 100, so NORMAL
																						// becomes SMALLER and fBeginSpan becomes 290; the
																						// next step down needs a span below 190.
																						if (TermsOfUseManager.this.fBeginSpan
																								- detector.getCurrentSpan() > SWITCH_THRESHOLD) {
																							// When scaling down, Pinch size smaller 
																							if (textZoom == SelraNix.TEXT_ZOOM_LARGEST) {
																								textZoom = SelraNix.TEXT_ZOOM_LARGER;
																							} else if (textZoom == SelraNix.TEXT_ZOOM_LARGER) {
																								textZoom = SelraNix.TEXT_ZOOM_NORMAL;
																							} else if (textZoom == SelraNix.TEXT_ZOOM_NORMAL) {
																								textZoom = SelraNix.TEXT_ZOOM_SMALLER;
																							} else if (textZoom == SelraNix.TEXT_ZOOM_SMALLER) {
																								textZoom = SelraNix.TEXT_ZOOM_SMALLEST;
																							}
																							TermsOfUseManager.this.fBeginSpan = detector.getCurrentSpan();
																						} else if (detector.getCurrentSpan()
																								- TermsOfUseManager.this.fBeginSpan > SWITCH_THRESHOLD) {
																							// When scaling up, Pinch size larger 
																							if (textZoom == SelraNix.TEXT_ZOOM_SMALLEST) {
																								// At LARGEST no branch matches, so the zoom is
																								// capped there, as it is at SMALLEST going down; a
																								// value that is not one of the five levels is left
																								// unchanged.
																								textZoom = SelraNix.TEXT_ZOOM_SMALLER;
																							} else if (textZoom == SelraNix.TEXT_ZOOM_SMALLER) {
																								textZoom = SelraNix.TEXT_ZOOM_NORMAL;
																							} else if (textZoom == SelraNix.TEXT_ZOOM_NORMAL) {
																								textZoom = SelraNix.TEXT_ZOOM_LARGER;
																							} else if (textZoom == SelraNix.TEXT_ZOOM_LARGER) {
																								textZoom = SelraNix.TEXT_ZOOM_LARGEST;
																							}
																							TermsOfUseManager.this.fBeginSpan = detector.getCurrentSpan();
																						}
																						// Only a changed level is written, so the many
																						// onScale calls that move less than the threshold
																						// leave the WebView settings alone.
																						if (textZoom != webView.getSettings().getTextZoom()) {
																							webView.getSettings().setTextZoom(textZoom);
																						}
																						// The superclass returns false, so the detector
																						// keeps measuring its scale factor from the gesture
																						// start; the code ignores that factor and compares
																						// spans itself.
																						return super.onScale(detector);
																					}
																				};
}
