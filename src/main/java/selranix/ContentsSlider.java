/*
 * Ties the page slider in the activity layout to the content pager. It sets the bar's range to the
 * page count, shows the slider at the current page, and hides it again after 1.5 seconds. The hide
 * timer is static and shared with SeekBarEventOnSeekBarChangeListener, which cancels it while the
 * user drags.
 */
package selranix;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sec.android.japan.manual.sc55b.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ページスライダのビュー部分の処理
 *
 */
public class ContentsSlider extends SeekBar {
	/**
	 * Static, so it holds the activity of the most recently built slider. That context must be a
	 * SelraNix.
	 */
	private static SelraNix mActivity;
	
	/** シークバー表示タイマ */
	private static Timer seekBarDisplayTimer;

	public final static long SEEKBAR_DISPLAY_TIME = 1500;
	
	public ContentsSlider(final Context context) {
        super(context);
		mActivity = (SelraNix) context;
		
		initialise();
	}
	
	/**
	 * @return seekBarDisplayTimer
	 */
	public static final Timer getSeekBarDisplayTimer() {
		return seekBarDisplayTimer;
	}

	/** 初期処理 */
	private void initialise() {
		// Configures the SeekBar found by id pageSeekBar in the activity, which may be a different
		// view from this instance.
		SeekBar sb = (SeekBar) mActivity.findViewById(R.id.pageSeekBar);
		// Progress runs from 0 to the file count minus 1, one step per page, so each progress
		// value is a file index.
		sb.setMax(SelraNix.mFiles.size() - 1);
        sb.setOnSeekBarChangeListener(
			new SeekBarEventOnSeekBarChangeListener(
	    		SelraNix.getPageCallHeader(),
	    		mActivity.getViewManager(), 
	    		mActivity.getViewPager()));
	}
	
	/** シークバーの表示処理 */
	public final void setSeekBarVisibility() {
		// フラグスイッチ
		int currentSubViewID = mActivity.getCurrentSubViewID();
		// The slider is shown only when no sub view is open (id 0) or when the find-in-page bar is
		// open.
		if (currentSubViewID != 0 
				&& currentSubViewID != R.id.actionbar_find_in_page) {
			return;
		}
		
		RelativeLayout relativeLayout =
			(RelativeLayout) mActivity.findViewById(R.id.pageSeekLayout);	
		relativeLayout.setVisibility(View.VISIBLE);
		
		AndroidWebViewPager viewPager = mActivity.getViewPager();
		
		WebViewFragmentPagerAdapter adapter = 
				(WebViewFragmentPagerAdapter) viewPager.getAdapter();
		AndroidWebViewFragment viewPagerFragment = 
				(AndroidWebViewFragment) adapter.instantiateItem(viewPager, 
			viewPager.getCurrentItem());
		
		this.setProgress(viewPagerFragment.getWebView().getUrl());
		
		// Cancelling the earlier timer makes each call restart the 1.5 second countdown, so an
		// older timer cannot hide the bar early.
		if (seekBarDisplayTimer != null) {
			seekBarDisplayTimer.cancel();
			seekBarDisplayTimer = null;
		}
		//タイマーをデーモンスレッドで作成
		//シークバータイマースレッド
		seekBarDisplayTimer = new Timer(true);
		seekBarDisplayTimer.schedule(setSchedule(), SEEKBAR_DISPLAY_TIME);
	}
	
	/** シークバータイマー処理 */
	private TimerTask setSchedule() {
		// The Handler is bound to the calling thread, which must have a Looper. The Timer runs the
		// task on its own thread, and views must be changed on the UI thread.
		Handler handler = new Handler();
		TimerTask setSchedule = new TimerTask() {
		@Override
		public void run() {
			handler.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout relativeLayout =
						(RelativeLayout) mActivity.findViewById(R.id.pageSeekLayout);
				relativeLayout.setVisibility(View.INVISIBLE);
			}
			});
		}
		};
		
		return setSchedule;
	}
	
	/** 表示中のコンテンツ変更に対応する処理 */
	public final void setProgress(final String url) {
		SeekBar sb = (SeekBar) mActivity.getViewPager().
				getRootView().
				findViewById(R.id.pageSeekBar);
		int index = mActivity.getViewManager().getUrlContentIndex(url);
		// 同じインデックスの場合はタイトル更新
		if (sb.getProgress() == index) {
			TextView textView = (TextView) mActivity.getViewPager().
					getRootView().
					findViewById(R.id.textPageInfo);
			textView.setText(SelraNix.mXmlManager
					.getAryPageInfo().get(index).title);
		}
        sb.setProgress(index);
	}

	/** ページスライダの表示を切り替える。 */
	public final void setVisibility(final boolean isVisible) {
		RelativeLayout relativeLayout = (RelativeLayout) mActivity.getViewPager().
				getRootView().
				findViewById(R.id.pageSeekLayout);
		if (isVisible) {
			relativeLayout.setVisibility(View.VISIBLE);
		} else {
			relativeLayout.setVisibility(View.INVISIBLE);
		}
	}
}
