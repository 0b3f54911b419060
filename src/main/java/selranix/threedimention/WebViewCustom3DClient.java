/*
 * Handles navigation inside the outline WebView: a tapped link is not loaded there but shown in
 * the main page pager. Before switching, it records a 3D history entry and the target page index
 * with the current page's WebView, then closes the sub view.
 */
package selranix.threedimention;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import selranix.AndroidWebViewFragment;
import selranix.AndroidWebViewManager;
import selranix.AndroidWebViewPager;
import selranix.SelraNix;
import selranix.WebViewFragmentPagerAdapter;

public class WebViewCustom3DClient extends WebViewClient {

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@SuppressWarnings("deprecation")
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// This assumes the WebView was created with a SelraNix as its context.
		SelraNix activity = (SelraNix) view.getContext();
		AndroidWebViewManager viewManager = activity.getViewManager();
		AndroidWebViewPager viewPager = viewManager.getViewPager();
		// The 3D entry is added first, and the fragment is taken at the current item before
		// setCurrentItem moves the pager, so addHistory gets the WebView of the page being left.
		viewManager.addViewToHistory(AndroidWebViewManager.HIST_3D, "", "");

		WebViewFragmentPagerAdapter adapter = (WebViewFragmentPagerAdapter) viewPager.getAdapter();
		AndroidWebViewFragment fragment = (AndroidWebViewFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
		int targetPageIndex = viewManager.getUrlContentIndex(url);
		viewManager.addHistory(targetPageIndex, fragment.getWebView());
		viewPager.setCurrentItem(url, false);
		activity.hideSubView();
		// Returning true stops the WebView from loading the url itself.
		return true;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		// request re-layout once the page has loaded
		view.requestLayout();
		super.onPageFinished(view, url);
	}
}
