/*
 * Shows the app information sub-view with the installed version name and a button that opens this
 * package's store details page. The panel consumes touches so they do not reach the views below
 * it. show sets mIsShow to true; only setIsShowAppInfo can set it back to false.
 */
package selranix.appinfo;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.japan.manual.sc55b.R;

import selranix.SelraNix;

public class AppInfo {

	private SelraNix mActivity = null;
	private boolean mIsShow = false;

	public AppInfo( SelraNix activity  ) {
		mActivity = activity;

		RelativeLayout info = (RelativeLayout)mActivity.findViewById( R.id.appInfo );
		//押下したときの処理をさせないようにする為にonTouchListenerで何もしない
		info.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				// Returning true consumes every touch on the panel, so nothing behind it reacts.
				return true;
			}
		});
	}

	/**
	 *  @return mIsShow
	 */
	public boolean getIsShowAppInfo() {
		return mIsShow;
	}

	/**
	 *  @param isShow 設定する mIsShow
	 */
	public void setIsShowAppInfo( boolean isShow ) {
		this.mIsShow = isShow;
	}

	public void show() {
		mActivity.showSubView( R.id.appInfo, R.string.action_title_appInfo );
		//アプリのバージョンを設定
		TextView version = (TextView)mActivity.findViewById( R.id.appVersion );
		version.setText( getAppVersion() );

		//ボタンのイベント処理
		Button btn = (Button)mActivity.findViewById( R.id.btm_check_latest_version );
		// The listener is one shared final instance, so calling show again only sets it again.
		btn.setOnClickListener( btnClickListener );
		mIsShow = true;
	}

	private String getAppVersion() {
		// If the package lookup fails, the empty string is returned and shown as the version.
		String version = "";
		//バージョンを取得
		try {
			PackageManager manager = mActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo( mActivity.getPackageName(), PackageManager.GET_META_DATA );
			version = info.versionName;
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
		return version;
	}

	private final View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View arg0 ) {
			// Any exception, such as no app able to handle the market URI, shows a toast instead
			// of ending the click.
			try {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + mActivity.getPackageName() ));
				mActivity.startActivity(intent);
			} catch( Exception e ) {
				Toast.makeText( mActivity, R.string.not_fount_app, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
}
