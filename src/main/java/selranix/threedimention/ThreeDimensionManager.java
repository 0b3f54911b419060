/*
 * Shows the outline page in a sub-view WebView with JavaScript on and link taps handled by
 * WebViewCustom3DClient, and lets a two-finger pinch step the page's text zoom through the five
 * SelraNix levels. show() configures and loads the WebView, routes multi-finger touches to a scale
 * detector and flags the 3D view as shown on the view manager. The listener moves one level per
 * 100 pixels of change in pinch span and copies each new level into mTextZoom. The next show()
 * applies that value, so the zoom carries over between openings for one manager instance but is
 * not persisted.
 */
package selranix.threedimention;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;

import com.sec.android.japan.manual.sc55b.R;

import selranix.AndroidWebViewManager;
import selranix.SelraNix;

public class ThreeDimensionManager {
	private static final float		SWITCH_THRESHOLD	= 100;
	public static final String		OUTLINE_HTML		= "outline.html";
	private SelraNix		mActivity			= null;
	/**
	 * Last pinch-chosen zoom, starting at NORMAL; applied on each show() and lost with the manager
	 * instance.
	 */
	private int						mTextZoom			= SelraNix.TEXT_ZOOM_NORMAL;
	private ScaleGestureDetector	gestureDetector		= null;
	/**
	 * Pinch span at the start of the current zoom step.
	 */
	private float					fBeginSpan			= 0f;

	public ThreeDimensionManager(SelraNix activity) {
		this.mActivity = activity;
	}

	public final void show() {
		this.mActivity.showSubView(R.id.threeDimensionView, R.string.three_dimension);
		WebView webView = (WebView) this.mActivity.findViewById(R.id.threeDimensionWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client sends link taps to the main pager instead of loading them in this WebView.
		webView.setWebViewClient(new WebViewCustom3DClient());
		webView.requestFocus();
		webView.getSettings().setNeedInitialFocus(false);
		webView.setAnimationCacheEnabled(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setUseWideViewPort(false);
		// With built-in zoom off, a pinch changes only the text zoom, through the listener below.
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setTextZoom(this.mTextZoom);
		webView.loadUrl(SelraNix.pageCallHeader + OUTLINE_HTML);
		// A new detector is made on each call; all of them share scaleListener and fBeginSpan.
		this.gestureDetector = new ScaleGestureDetector(this.mActivity, this.scaleListener);
		webView.setOnTouchListener((v, event) -> {
			// Two or more pointers are consumed and fed to the detector; a single finger still
			// reaches the WebView for scrolling and link taps.
			if (event.getPointerCount() > 1) {
				// if pinch gesture, scaling the content
				gestureDetector.onTouchEvent(event);
				return true;
			} else {
				// If using swipe gesture, the webView handles it.
				return false;
			}
		});
		final AndroidWebViewManager vm = this.mActivity.getViewManager();
		vm.setShow3D(true);
	}

	private ScaleGestureDetector.SimpleOnScaleGestureListener	scaleListener	= new ScaleGestureDetector.SimpleOnScaleGestureListener() {

																					@Override
																					public void onScaleEnd(ScaleGestureDetector detector) {
																						super.onScaleEnd(detector);
																					}

																					@Override
																					public boolean onScaleBegin(ScaleGestureDetector detector) {
																						// Resets the reference span at the start of every
																						// pinch, so movement from earlier gestures does not
																						// count.
																						ThreeDimensionManager.this.fBeginSpan = detector.getCurrentSpan();
																						return super.onScaleBegin(detector);
																					}

																					@Override
																					public boolean onScale(ScaleGestureDetector detector) {
																						WebView webView = (WebView) ThreeDimensionManager.this.mActivity.findViewById(R.id.threeDimensionWebView);
																						int textZoom = webView.getSettings().getTextZoom();

																						// Example: from a start span of 300, shrinking to
																						// 190 (a 110 difference) moves NORMAL to SMALLER,
																						// while growing to 410 moves NORMAL to LARGER;
																						// either way fBeginSpan becomes the current span.
																						if (ThreeDimensionManager.this.fBeginSpan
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
																							ThreeDimensionManager.this.fBeginSpan = detector.getCurrentSpan();
																						} else if (detector.getCurrentSpan()
																								- ThreeDimensionManager.this.fBeginSpan > SWITCH_THRESHOLD) {
																							// When scaling up, Pinch size larger 
																							if (textZoom == SelraNix.TEXT_ZOOM_SMALLEST) {
																								// At LARGEST no branch matches, so growth stops
																								// there, as shrinking stops at SMALLEST; a value
																								// outside the five levels is left unchanged.
																								textZoom = SelraNix.TEXT_ZOOM_SMALLER;
																							} else if (textZoom == SelraNix.TEXT_ZOOM_SMALLER) {
																								textZoom = SelraNix.TEXT_ZOOM_NORMAL;
																							} else if (textZoom == SelraNix.TEXT_ZOOM_NORMAL) {
																								textZoom = SelraNix.TEXT_ZOOM_LARGER;
																							} else if (textZoom == SelraNix.TEXT_ZOOM_LARGER) {
																								textZoom = SelraNix.TEXT_ZOOM_LARGEST;
																							}
																							ThreeDimensionManager.this.fBeginSpan = detector.getCurrentSpan();
																						}
																						if (textZoom != webView.getSettings().getTextZoom()) {

																							webView.getSettings().setTextZoom(textZoom);
																							// Keeping the level in mTextZoom lets show() restore
																							// it the next time the outline is opened.
																							ThreeDimensionManager.this.mTextZoom = textZoom;
																						}
																						// The superclass returns false; the code compares
																						// spans itself and does not use the detector's scale
																						// factor.
																						return super.onScale(detector);
																					}
																				};
}
