/*
 * Pager for the content WebViews that ignores all touch input, so pages change only through code,
 * including by URL through setCurrentItem.
 */
package selranix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class AndroidWebViewPager extends ViewPager {
	
	private AndroidWebViewManager viewManager;
	
	public AndroidWebViewPager(final Context context){
        super(context);
    }
	
	public AndroidWebViewPager(final Context context, final AttributeSet attrs){
        super(context, attrs);
    }
	
	// スワイプによるページ移動を無効にする
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
	
	/**
	 * Requires setViewManager first, because the URL is mapped to a page index through
	 * getUrlContentIndex. If the switch throws, the method returns without loading anything.
	 */
	public void setCurrentItem(final String url, final boolean isMoveSelect) {
    	int intIndex =
    			viewManager.getUrlContentIndex(url);
    	try {
    		this.setCurrentItem(intIndex, isMoveSelect);
    	} catch (Exception e) {
    		return;
    	}
    	
    	// With an anchor or query, the full URL is loaded into the shown page so it moves to the
    	// target; "?position=0" skips this. If the WebView does not exist yet, only a #etoricall
    	// URL is handed to the adapter.
    	if (url.contains("#") || url.contains("?")) {
    		if (url.contains("?position=0")) {
    			return;
    		}			
	    	//アンカー/クエリ移動対応
	    	WebViewFragmentPagerAdapter adapter = 
					(WebViewFragmentPagerAdapter) this.getAdapter();
			AndroidWebViewFragment fragment =
					(AndroidWebViewFragment) adapter.instantiateItem(this,
								   this.getCurrentItem());
			if (fragment.getWebView() != null) {
				fragment.getWebView().loadUrl(url);
			} else if (url.contains("#etoricall")) {
				adapter.setEtoricallUrl(url);
			}
    	}
    }
	
	public void setViewManager(final AndroidWebViewManager viewManager) {
		this.viewManager = viewManager;
	}
}
