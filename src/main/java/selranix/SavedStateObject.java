/*
 * Captures the activity's view state in one object: shown URL, panel flags, search results,
 * history, dialog visibility, scroll position and pager state. The constructor reads these from
 * the activity, its view manager, the fragment's WebView and static fields of SelraNix. Lists and
 * managers are stored as references to the live objects, not as copies, so later changes to them
 * show through.
 */
package selranix;

import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.sec.android.japan.manual.sc55b.R;

import selranix.bookmarks.BookmarkEntity;
import selranix.bookmarks.BookmarkManager;
import selranix.index.IndexManager;
import selranix.search.SearchEngine;
import selranix.search.SearchResultEntity;
import selranix.toc.TocManager;

import java.util.ArrayList;
import java.util.Map;

/** 状態保存オブジェクト */
public class SavedStateObject {
	/** ファイル名一覧 */
	public ArrayList<String> savedTitles = new ArrayList<String>();
	/** 現在のファイル名 */
	public String strUrl = "";
	/** ブックマーク */
	public boolean bBookmark = false;
	/** 目次 */
	public boolean bToc = false;
	/** 目次(詳細) */
	public boolean bTocSub = false;
	/** 索引 */
	public boolean bIndex = false;
	public int showedIndex = 0;
	/** 検索結果一覧 */
	public ArrayList<SearchResultEntity> arrayListSearchResultUrl =
			new ArrayList<SearchResultEntity>();
	/** ヘルプファイル */
	public String strHelpUrl = "";
	/** 履歴 */
	public ArrayList<Map<String, String>> histories = new ArrayList<Map<String, String>>();
	/** 現在の履歴Index */
	public int currentHistoryIndex = -1;
	/** シークバー */
	public boolean savedSeekBarVisibility = false;
	/** ヘルプダイアログ */
	public boolean savedConfShowHelpVisibility = false;
	public boolean savedCloseVisibility = false;
	public boolean savedNotFoundVisibility = false;

	public TocManager savedTocManager = null;
	public IndexManager savedIndexManager = null;
	
	public boolean isDlgAddBookmarkOpen = false;
	public String addBookmarkTitle = "";
	public String addBookmarkUrl = "";
	public boolean isDlgDltBookmarkOpen = false;
	public BookmarkEntity bookmarkDeleteItem = null;
	
	public boolean isAppInfoOpen = false;

	public SearchEngine savedSearchEngine = null;
	public boolean bSearchResult = false;
	public String strSearchText = "";
	public float scroll = 0;
	public float height = 0;
	public ViewPager viewPager = null;
	public Parcelable viewPagerState;
	
	public boolean bTou = false;
	public boolean b3D = false;
	public String strImageUrl;
	public AndroidWebViewManager viewManager;
	public AndroidWebViewFragment mFragment = null;
	
	/** コンストラクター */
	public SavedStateObject(SelraNix activity, 
			final AndroidWebViewFragment fragment) {
		viewManager = activity.getViewManager();
		
		// This is the same list object as SelraNix.mFiles.
		savedTitles = SelraNix.mFiles;
		mFragment = fragment;
		
		AndroidWebView webView = fragment.getWebView();
		
		// 現在表示しているコンテンツURL
		strUrl = webView.getUrl();
		// nullなら履歴参照
		if (strUrl == null) {
			// When the WebView has no URL, this walks back from the current history entry to the
			// nearest contents entry. If none is found, targetIndex ends at -1 and strUrl stays
			// null. The current index must point at an existing entry.
			int targetIndex = viewManager.mCurrentHistoryIndex;
			Map<String, String> map =
					viewManager.mHistories.get(targetIndex);
			while (!map.containsKey(AndroidWebViewManager.HIST_CONTENTS) && 
					--targetIndex >= 0) {
				map= viewManager.mHistories.get(targetIndex);
			}
			if (-1 < targetIndex) {
				strUrl = map.get(
					AndroidWebViewManager.HIST_CONTENTS);
			}
		}
		
		bBookmark = viewManager.getIsShowBookmark();
		bToc = viewManager.getIsShowTocMain();
		bTocSub = viewManager.getIsShowTocSub();
		bIndex = viewManager.getIsShowIndex();
		showedIndex = viewManager.getShowedIndex();
		
		strSearchText = activity.getSearchText();
		bSearchResult = viewManager.getIsShowSearchResult();
		arrayListSearchResultUrl = viewManager.getArrayListSearchResultURL();
		
		strHelpUrl = webView.getHelpUrl();
		
		// Same list object as the manager's history, so later navigation changes it too.
		histories = viewManager.mHistories;
		currentHistoryIndex = viewManager.mCurrentHistoryIndex;
		
		// Scroll is kept as a fraction of content height: scrollY 500 over height 2000 gives 0.25.
		// A content height of 0 makes the float division yield NaN or infinity.
		scroll = (float) webView.getScrollY() / webView.getContentHeight();
		height = webView.getContentHeight();
	
		// 各種ダイアログ
		if (((RelativeLayout) activity.findViewById(R.id.pageSeekLayout)).
				getVisibility() == View.VISIBLE) {
			savedSeekBarVisibility = true;
		} else {
			savedSeekBarVisibility = false;
		}
		
		// A dialog that was never created counts as not showing.
		if (SelraNix.mConfirmDialog != null) {
			savedConfShowHelpVisibility = 
					SelraNix.mConfirmDialog.isShowing();
		} else {
			savedConfShowHelpVisibility = false;
		}
		if (SelraNix.mCloseDialog != null) {
			savedCloseVisibility = SelraNix.mCloseDialog.isShowing();
		} else {
			savedCloseVisibility = false;
		}
		
		if (SelraNix.mNotFoundDialog != null) {
			savedNotFoundVisibility = SelraNix.mNotFoundDialog.isShowing();
		} else {
			savedNotFoundVisibility = false;
		}
		
		BookmarkManager bookmarkManager = activity.getBookmarkManager();
		// Without a bookmark manager, every bookmark dialog field is reset to its default. With
		// one, the current page's title and URL are kept for the add-bookmark dialog.
		if (bookmarkManager != null) {
			isDlgAddBookmarkOpen = bookmarkManager.isDlgAddBookmarkOpen();
			addBookmarkTitle = webView.getTitle();
			addBookmarkUrl = webView.getUrl();
			isDlgDltBookmarkOpen = bookmarkManager.isDlgDltBookmarkOpen();
			bookmarkDeleteItem = bookmarkManager.getDeleteItem();
		} else {
			isDlgAddBookmarkOpen = false;
			addBookmarkTitle = "";
			addBookmarkUrl = "";
			isDlgDltBookmarkOpen = false;
			bookmarkDeleteItem = null;
		}
		
		// The manager instances are kept as they are, so their internal state travels with this
		// object.
		savedTocManager = SelraNix.mTocManager;
		savedIndexManager = SelraNix.mIndexManager;
		savedSearchEngine = SelraNix.mSearchEngine;
		
		isAppInfoOpen = activity.getAppInfo().getIsShowAppInfo();
		
		strImageUrl = SelraNix.mImageViewer.getShowUrl();
		
		viewPager = activity.getViewPager();
		// Stores the pager's own saved-state Parcelable next to the pager reference.
		viewPagerState = activity.getViewPager().onSaveInstanceState();
		
		bTou = viewManager.getShowTou();
		b3D = viewManager.getShow3D();
	}
}
