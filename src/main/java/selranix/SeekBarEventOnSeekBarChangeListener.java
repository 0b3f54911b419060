/*
 * Handles drags of the page slider. While dragging, the page title follows the thumb and the
 * slider's hide timer is stopped. On release, the current page's scroll is saved, the chosen page
 * is recorded in history and the pager moves to it.
 */
package selranix;

import android.widget.SeekBar;
import android.widget.TextView;

import com.sec.android.japan.manual.sc55b.R;

import java.util.Timer;

public class SeekBarEventOnSeekBarChangeListener implements
		SeekBar.OnSeekBarChangeListener {
	private String mPageCallHeader;
	private AndroidWebViewManager mViewManager;
	private AndroidWebViewPager mViewPager;
	
	/** コンストラクター */
	public SeekBarEventOnSeekBarChangeListener(
			final String pageCallHeader,
			final AndroidWebViewManager viewManager,
			final AndroidWebViewPager viewPager) {
		
		this.mPageCallHeader = pageCallHeader;
		this.mViewManager = viewManager;
		this.mViewPager = viewPager;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar,
			final int progress, final boolean fromUser) {
		
		// Runs for user drags and code changes alike; progress must be a valid index into the page
		// info list.
		TextView textView = (TextView) seekBar.getRootView().
				findViewById(R.id.textPageInfo);
		textView.setText(SelraNix.mXmlManager.
				getAryPageInfo().get(progress).title);
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		// The timer is cancelled but not restarted here, so nothing hides the slider after release
		// until a new timer is scheduled.
		Timer seekBarTimer = ContentsSlider.getSeekBarDisplayTimer();
		if (seekBarTimer != null) {
			seekBarTimer.cancel();
		}
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		WebViewFragmentPagerAdapter adapter = 
				(WebViewFragmentPagerAdapter) mViewPager.getAdapter();
		AndroidWebViewFragment fragment =
				(AndroidWebViewFragment) adapter.instantiateItem(mViewPager, 
					mViewPager.getCurrentItem());
		
		// Skipped while the current WebView is being destroyed. addHistory must run before the
		// move so it records the scroll of the page being left.
		if (!fragment.getWebView().mInDestroy) {
			mViewManager.addHistory(seekBar.getProgress(), fragment.getWebView());
			// Built the same way as in addHistory, header plus file name, so the pager maps it
			// back to this progress index.
			String url = mPageCallHeader + SelraNix.getFiles().
					get(seekBar.getProgress());
			mViewPager.setCurrentItem(url, false);
		}
	}
}
