/*
 * Handles navigation for the app's AndroidWebView pages. shouldOverrideUrlLoading sorts each link
 * by prefix: app launches, web links opened externally, images sent to the image viewer, tel links
 * dialled, the 3D outline shown, and all other links recorded in history and switched to in the
 * pager. Every branch returns true, so the WebView never loads a link itself. onPageStarted and
 * onPageFinished set and clear the current page's loading flag. The isInnerLink flag, cleared on
 * start and set after finish, decides whether a finished page goes into contents history.
 */
package selranix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sec.android.japan.manual.sc55b.R;

import selranix.bookmarks.BookmarkManager;
import selranix.threedimention.ThreeDimensionManager;

public class WebViewCustomClient extends WebViewClient{

	private static final String APP_CALL_HEADER = "call:app/";
	private static final String APP_IMG_HEADER = "images";
	private static final String APP_TEL_HEADER = "tel:";
	private static final String INTERNET_LINK_HEADER = "http://";
	private static final String INTERNET_LINK_SECURE_HEADER = "https://";
	/**
	 * NEW_TASK together with MULTIPLE_TASK starts each external activity in a task of its own.
	 */
	private static final int INTENT_FLAG = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;

	private boolean isInnerLink = false;

	@Override
	public final void onPageStarted(WebView view, String urlString, Bitmap favicon) {

		final AndroidWebView webView = (AndroidWebView) view;
		final SelraNix thisActivity = (SelraNix)view.getContext();

		// The help URL is filled in from the activity the first time a page starts in this WebView
		// and stays fixed after that.
		if( webView.getHelpUrl().isEmpty() ) {
			webView.setHelpUrl( thisActivity.getHelpHtml() );
		}
		final AndroidWebViewManager webViewManager = thisActivity.getViewManager();

		final AndroidWebViewPager pager = webViewManager.getViewPager();
		WebViewFragmentPagerAdapter pageAdapter = (WebViewFragmentPagerAdapter)pager.getAdapter();
		final AndroidWebViewFragment fragment = (AndroidWebViewFragment)pageAdapter.instantiateItem
				( pager, pager.getCurrentItem() );
		final AndroidWebView curWebView = fragment.getWebView();
		// Only the WebView in the pager's current item is marked as loading; pages loading in
		// neighbouring fragments are left unchanged.
		if( webView.equals( curWebView ) ) {
			curWebView.setLoadingPage( true );
		}

		//読み込み中のコンテンツでカレントのコンテンツ番号を設定
		int contentIndex = 0;
		// The first file name found in the URL sets the content index. With files [a.html, b.html]
		// and a URL ending in b.html, mCurrentContentIndex becomes 1. If nothing matches,
		// contentIndex ends equal to mFiles.size().
		for( String str : webViewManager.mFiles ) {
			if( urlString.contains( str ) ) {
				webView.mCurrentContentIndex = contentIndex;
				break;
			}
			contentIndex++;
		}
		//コンテンツのファイルが存在しないページの場合
		if( contentIndex == webViewManager.mFiles.size() && !urlString.contains( SelraNix.TOP_FILE_PATH ) && !urlString.contains( APP_CALL_HEADER ) ) {
			view.goBack();
			return;
		}

		isInnerLink = false;
		super.onPageStarted(view, urlString, favicon);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String urlString) {
		// The expected format is "call:app/<package>:<activity>[:<param>]". For example,
		// "call:app/p.q:p.q.Main:X" gives package "p.q", activity "p.q.Main" and param "X".
		// Without the third part, the param stays empty. A colon after the package is required.
		if (urlString.indexOf(APP_CALL_HEADER) == 0 )  {
			final String removeStr = urlString.substring( APP_CALL_HEADER.length());
			//ヘッダー、アクティビティ名、パラメータ部分で切り分け
			String packageName = removeStr.substring(0, removeStr.indexOf(":"));

			final String activityAndParams = removeStr.substring( removeStr.indexOf(":") + 1 );
			String activityName = activityAndParams;
			String processParam = "";
			if(activityAndParams.contains(":")){
				// When there are more colons, everything after the second colon becomes the
				// parameter.
				processParam = activityAndParams.substring( activityAndParams.indexOf(":") + 1 );
				activityName = activityAndParams.substring(0, activityAndParams.indexOf(":"));
			}
			launchApps( view, packageName, activityName, processParam );
		}else if(urlString.indexOf(INTERNET_LINK_HEADER) == 0 || urlString.indexOf(INTERNET_LINK_SECURE_HEADER) == 0){
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
			intent.setFlags(INTENT_FLAG);
			view.getContext().startActivity(intent);
		}else if(urlString.indexOf( SelraNix.getPageCallHeader() + APP_IMG_HEADER ) == 0 ){
			SelraNix.mImageViewer.loadImage( urlString );
		} else if(urlString.indexOf(APP_TEL_HEADER) == 0 ) {
			AndroidWebView webView = (AndroidWebView)view;
			// Dialling is skipped while the help page is shown, so tel links on it do nothing.
			if( !webView.getUrl().contains( webView.getHelpUrl() )) {
				final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(urlString));
				intent.setFlags(INTENT_FLAG);
				view.getContext().startActivity(intent);
			}
		}
		//3Dヘルプを読み込む
		else if ( urlString.indexOf( SelraNix.getPageCallHeader() +
				ThreeDimensionManager.OUTLINE_HTML ) == 0 ) {
			SelraNix context = (SelraNix)view.getContext();
			context.get3DManager().show();
		}
		else {
			final AndroidWebViewManager webViewManager =
					((SelraNix)view.getContext()).getViewManager();
			AndroidWebViewPager pager = webViewManager.getViewPager();

			//履歴に追加
			int curContentsIndex = webViewManager.getUrlContentIndex( urlString );
			AndroidWebView validWebPage = (AndroidWebView)view;
			webViewManager.addHistory( curContentsIndex, validWebPage );

			//リンク先のページへタブを移動させる
			pager.setCurrentItem(urlString, false);
		}
		return true;
	}

	@Override
	public final void onPageFinished(WebView view, String urlString) {

		final AndroidWebView webView = (AndroidWebView) view;
		final SelraNix thisActivity = (SelraNix)view.getContext();
		final AndroidWebViewManager webViewManager = thisActivity.getViewManager();

		// isBookmarkLink is a one-shot flag: the first page to finish after it is set clears it.
		if( webViewManager.isBookmarkLink() ) {

			BookmarkManager bkManager = new BookmarkManager();

			String linkURL;
			if( urlString.contains( "?" ) ) {
				linkURL = urlString.substring( 0, urlString.indexOf( "?" ) );
			} else {
				linkURL = urlString;
			}
			if( linkURL.contains( "#" ) ) {
				linkURL = urlString.substring( 0, urlString.indexOf( "#" ) );
			}
			webViewManager.setIsBookmarkLink( false );
		}

		webView.requestLayout();
		super.onPageFinished(view, urlString);

		final AndroidWebViewPager pager = webViewManager.getViewPager();
		WebViewFragmentPagerAdapter pageAdapter = (WebViewFragmentPagerAdapter)pager.getAdapter();
		final AndroidWebViewFragment fragment = (AndroidWebViewFragment)pageAdapter.instantiateItem
				( pager, pager.getCurrentItem() );

		final AndroidWebView curWebView = fragment.getWebView();
		if( webView.equals( curWebView ) ) {
			// isInnerLink is false when onPageStarted has run since the previous finish. So
			// contents history only receives URLs whose finish had no start before it.
			if( isInnerLink ) {
				webViewManager.addContentsHistory( urlString );
			}
			curWebView.setLoadingPage( false );
		}

		// Set after every finish, so a later finish with no new start counts as an inner link.
		isInnerLink = true;
	}

	/**
	 * 端末に搭載されたアプリを起動させる
	 */
	public final void launchApps(View view, String pkgName, String className, String paramAction ){
		// ActivityNotFoundException is turned into a toast; other exceptions pass through to the
		// caller.
		try {
			final Activity act = (Activity)view.getContext();
			// The sync settings screen is opened by its action alone with no component. Any other
			// class is launched through an explicit component.
			if(className.equals("android.settings.SYNC_SETTINGS")){
				final Intent intent = new Intent("android.settings.SYNC_SETTINGS");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				act.startActivity(intent);
			}else{
				// An empty parameter falls back to ACTION_MAIN, so a parameter that is given
				// becomes the intent's action.
				if(paramAction.compareToIgnoreCase("") == 0){
					paramAction = Intent.ACTION_MAIN;
				}
				final Intent intent = new Intent(paramAction);
				intent.setComponent(new ComponentName(pkgName, className));
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(INTENT_FLAG);
				act.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(view.getContext(), R.string.not_fount_app, Toast.LENGTH_SHORT ).show();
			e.printStackTrace();
		}
	}
}
