/*
 * A WebView subclass that turns a horizontal one-finger swipe into a page change on the host
 * activity's ViewPager. Its own GestureDetector feeds onScroll, which adds up the scroll distances
 * of the current gesture. onTouchEvent clears those sums on ACTION_DOWN, and on ACTION_UP either
 * moves one page back or forward or shows an edge toast at the first or last page. The Context
 * must be a SelraNix, because the swipe path and isLastPage cast getContext() to it and read its
 * view manager. initialize must run after construction so the page index and web settings are in
 * place.
 */
package selranix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.sec.android.japan.manual.sc55b.R;

public class AndroidWebView
        extends WebView
        implements GestureDetector.OnGestureListener {

    /**
     * Position of this view's page in the manager's file list; isTopPage compares it with 0 and
     * isLastPage with mFiles.size() - 1.
     */
    public int mCurrentContentIndex = 0;
    public boolean mInDestroy = false;
    public boolean mIsMultiTouch = false;
    private boolean mIsScrollY = false;
    private boolean mIsScrollX = false;
    /**
     * Running totals since the last ACTION_DOWN. GestureDetector reports distance as previous
     * minus current position, so a finger moving left makes mScrollSumX positive.
     */
    private float mScrollSumY = 0;
    private float mScrollSumX = 0;
    private Toast mTopPageToast = null;
    private Toast mLastPageToast = null;
    private GestureDetector mGestureDetector = null;
    /**
     * A vertical total above SCROLL_THRESHOLD marks the gesture as vertical scrolling and blocks a
     * page turn; a horizontal total above FLIP_THRESHOLD is needed to turn one.
     */
    private static final int SCROLL_THRESHOLD = 200;
    private static final int FLIP_THRESHOLD = 100;
    /**
     * Set from outside through setLoadingPage; while it is true, a swipe that would change page
     * does nothing.
     */
    private boolean isLoadingPage = false;
    private String helpUrl = "";

    public final void setLoadingPage(boolean isLoadingPage) {
        this.isLoadingPage = isLoadingPage;
    }

    public final boolean isLoading() {
        return this.isLoadingPage;
    }

    public final String getHelpUrl() {
        return this.helpUrl;
    }

    public final void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public AndroidWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The detector gets this view as its listener, so onScroll sees every drag that passes
        // through onTouchEvent.
        this.mGestureDetector = new GestureDetector(context, this);
    }

    public AndroidWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mGestureDetector = new GestureDetector(context, this);
    }

    public AndroidWebView(Context context) {
        super(context);
        this.mGestureDetector = new GestureDetector(context, this);
    }

    /**
     * Stores the index read by isTopPage and isLastPage and sets up the WebView, including a
     * WebViewCustomClient and JavaScript.
     */
    public final void initialize(int contentIndex, SelraNix manual) {
        this.mCurrentContentIndex = contentIndex;

        WebSettings settings = getSettings();
        setWebViewClient(new WebViewCustomClient());
        settings.setJavaScriptEnabled(true);

        requestFocus();

        settings.setNeedInitialFocus(false);
        setAnimationCacheEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        settings.setUseWideViewPort(false);
        settings.setBuiltInZoomControls(false);
    }

    public final boolean onDown(MotionEvent event) {
        return false;
    }

    public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent event) {
    }

    /**
     * Both flags are recomputed on every call, so dragging back under a threshold clears its flag
     * again. Example: three left drags of 40 px give mScrollSumX = 120 > 100, so mIsScrollX is
     * true. Returning false keeps the detector from reporting the event as handled, so
     * onTouchEvent goes on to its own logic.
     */
    public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        this.mScrollSumY += distanceY;
        if (Math.abs(this.mScrollSumY) > SCROLL_THRESHOLD) {
            this.mIsScrollY = true;
        } else {
            this.mIsScrollY = false;
        }
        this.mScrollSumX += distanceX;
        if (Math.abs(this.mScrollSumX) > FLIP_THRESHOLD) {
            this.mIsScrollX = true;
        } else {
            this.mIsScrollX = false;
        }
        return false;
    }

    public void onShowPress(MotionEvent event) {
    }

    public final boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
     * Keeps one Toast per edge. While the previous toast for that edge is still shown, no new one
     * is made, so repeated swipes at an edge don't stack toasts. If getView returns null, a new
     * toast is always shown.
     */
    public final void dispEdgePageToast(PageType pageType) {

        String str = null;
        Toast toast = null;
        if (pageType == PageType.TOP) {
            toast = this.mTopPageToast;
            str = getContext().getResources().getString(R.string.page_top);
        } else if (pageType == PageType.LAST) {
            toast = this.mLastPageToast;
            str = getContext().getResources().getString(R.string.page_last);
        }
        if (toast != null) {
            View view = toast.getView();
            if ((view != null) && (view.isShown())) {
                return;
            }
        }
        Toast newToast = Toast.makeText(getContext(), str, Toast.LENGTH_SHORT);
        newToast.show();
        if (pageType == PageType.TOP) {
            this.mTopPageToast = newToast;
        } else if (pageType == PageType.LAST) {
            this.mLastPageToast = newToast;
        }
    }

    /**
     * The flag is set before super.destroy so other code can tell the view is being torn down.
     */
    public final void destroy() {
        this.mGestureDetector = null;
        this.mInDestroy = true;
        super.destroy();
    }

    public final boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // Only the WebView sees ACTION_CANCEL; the next ACTION_DOWN resets the scroll state.
        if (action == MotionEvent.ACTION_CANCEL) {
            super.onTouchEvent(event);
            return false;
        }

        if (this.mGestureDetector.onTouchEvent(event)) {
            return true;
        }

        // Only single-pointer events reach the reset and page-turn logic. For other events ret
        // stays false.
        int pointerCount = event.getPointerCount();
        boolean ret = false;

        // Once any event has two or more pointers, the flag stays set until the gesture ends or
        // the next one starts, which blocks a page turn for the whole gesture.
        if (pointerCount > 1) {
            this.mIsMultiTouch = true;
        }

        if (pointerCount == 1) {

            ret = true;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.mIsMultiTouch = false;
                this.mIsScrollX = false;
                this.mIsScrollY = false;
                this.mScrollSumX = 0.0F;
                this.mScrollSumY = 0.0F;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                // No page turn if the gesture used two or more fingers
                if (!this.mIsMultiTouch) {

                    // A turn needs the horizontal total past FLIP_THRESHOLD and the vertical total
                    // not past SCROLL_THRESHOLD. Example: sumX = 150, sumY = 50 turns a page; sumX
                    // = 150, sumY = 250 does not.
                    if ((this.mIsScrollX) && (!this.mIsScrollY)) {

                        SelraNix manual = (SelraNix) getContext();
                        AndroidWebViewManager manager = manual.getViewManager();

                        int page;
                        // A negative sum (finger moved right) goes back one page. Example: current
                        // item 3 and sumX = -130 give page 2, which is passed to addHistory and
                        // then shown with a smooth scroll. A positive sum goes forward the same
                        // way.
                        if (this.mScrollSumX < -FLIP_THRESHOLD) {
                            if (!isTopPage()) {
                                // While the page is loading, the swipe turns no page.
                                if (!isLoading()) {
                                    page = manager.getViewPager().getCurrentItem() - 1;
                                    manager.addHistory(page, this);
                                    manager.getViewPager().setCurrentItem(page, true);
                                }
                            } else {
                                dispEdgePageToast(PageType.TOP);
                            }
                        } else if (this.mScrollSumX > FLIP_THRESHOLD) {
                            if (!isLastPage()) {
                                if (!isLoading()) {
                                    page = manager.getViewPager().getCurrentItem() + 1;
                                    manager.addHistory(page, this);
                                    manager.getViewPager().setCurrentItem(page, true);
                                }
                            } else {
                                dispEdgePageToast(PageType.LAST);
                            }
                        }
                    }
                }

                // Runs after every single-pointer ACTION_UP, whether a page turned or not, so the
                // next gesture starts from zero.
                this.mIsMultiTouch = false;
                this.mIsScrollX = false;
                this.mIsScrollY = false;
                this.mScrollSumX = 0.0F;
                this.mScrollSumY = 0.0F;
            }
        }

        // The WebView always gets the event as well, so its own scrolling and link taps keep
        // working.
        super.onTouchEvent(event);
        return ret;
    }

    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
    }

    /**
     * True when the index is 0 or below.
     */
    public final boolean isTopPage() {
        if (this.mCurrentContentIndex - 1 < 0) {
            return true;
        }
        return false;
    }

    /**
     * Example: with 5 files and index 4, 4 + 1 > 4, so this is the last page.
     */
    public final boolean isLastPage() {
        SelraNix manual = (SelraNix) getContext();
        AndroidWebViewManager manager = manual.getViewManager();

        if (this.mCurrentContentIndex + 1 > manager.mFiles.size() - 1) {
            return true;
        }
        return false;
    }

    public static enum PageType
    {
        TOP,  LAST;
    }
}
