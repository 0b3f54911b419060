/*
 * Follows ViewPager page changes. It keeps the find-in-page manager pointed at the current
 * WebView, and it shows a top or last page toast when a drag settles back on the page it started
 * from. toastFrag is set when each drag begins. onPageScrolled clears it if the pager moves to
 * another position or is offset while at position 0, and the idle state reads the result.
 */
package selranix;

import androidx.viewpager.widget.ViewPager;

public class WebViewChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private int oldPosition;
	private boolean toastFrag = true;
	private AndroidWebViewPager viewPager = null;
	AndroidWebViewManager viewManager = null;

	public WebViewChangeListener( AndroidWebViewPager pager, AndroidWebViewManager vManager ) {
		viewPager = pager;
		viewManager = vManager;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);

		//ページを戻ったとき、1ページだけだと、ページの一番上、一番下のトースト表示ができないので回避する
		if(position == 0 && positionOffsetPixels != 0){
			toastFrag = false;
		}
		// oldPosition is taken when dragging starts, so a different position here means the drag
		// has left the starting page.
		if(oldPosition != position){
			toastFrag = false;
		}
	}

	@Override
	public void onPageSelected( int position ) {

		WebViewFragmentPagerAdapter pageAdapter = (WebViewFragmentPagerAdapter)viewPager.getAdapter();
		// The fragment at the current item supplies the WebView that find-in-page will search from
		// now on.
		AndroidWebViewFragment fragment = (AndroidWebViewFragment)pageAdapter.instantiateItem( viewPager, viewPager.getCurrentItem() );

		AndroidWebView webView = fragment.getWebView();
		((SelraNix)viewPager.getContext()).getFindInPageManager().setWebView( webView );
	}

	@Override
	public void onPageScrollStateChanged( int state ) {

		switch ( state ) {
		case ViewPager.SCROLL_STATE_IDLE:

			WebViewFragmentPagerAdapter pageAdapter = (WebViewFragmentPagerAdapter)viewPager.getAdapter();
			AndroidWebViewFragment fragment = (AndroidWebViewFragment)pageAdapter.instantiateItem( viewPager, viewPager.getCurrentItem() );

			AndroidWebView webView = fragment.getWebView();

			// A toast appears only when the drag ended on its starting page and the fragment
			// already has a WebView.
			if (toastFrag && webView != null) {
				if( webView.isTopPage() ) {
					webView.dispEdgePageToast( AndroidWebView.PageType.TOP );
				} else if ( webView.isLastPage() ){
					webView.dispEdgePageToast( AndroidWebView.PageType.LAST );
				}
			}
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			toastFrag = true;
			oldPosition = viewPager.getCurrentItem();
			break;
		}
		super.onPageScrollStateChanged(state);
	}
}
