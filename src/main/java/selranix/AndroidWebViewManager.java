/*
 * Keeps the reader's navigation history and the on-screen state flags for the content pager.
 * History is a list of single-key maps, and mCurrentHistoryIndex points at the current entry. A
 * contents entry holds a page URL; the other entries (toc, index, bookmark, search, 3d) hold two
 * values joined by a separator. Each add drops everything after the current index before
 * appending. historyBack moves the index down and replays the entry: content pages switch the
 * pager, and other entries ask the matching manager to reshow its view. setViewPager must be
 * called before history is replayed, because contents entries drive the pager directly.
 */
package selranix;

import android.util.DisplayMetrics;
import android.webkit.WebView;

import selranix.search.SearchResultEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AndroidWebViewManager {
	// リスト変数
	public ArrayList<String> mFiles=new ArrayList<String>();
	/**
	 * Each map holds one key, one of the HIST_ constants, whose value is either a URL or the
	 * separator-joined view info.
	 */
	public ArrayList<Map<String, String>> mHistories = new ArrayList<Map<String, String>>();
	
    // 履歴管理
    public int mCurrentHistoryIndex = -1;
	public final static String HIST_CONTENTS = "contents";
    public final static String HIST_TOC = "toc";
    public final static String HIST_INDEX = "index";
    public final static String HIST_BOOKMARK = "bookmark";
    public final static String HIST_SEARCH = "search";
    public final static String HIST_3D = "3d";
    /**
     * Joins the two info parts in addViewToHistory and splits them in historyLoad; it has no regex
     * metacharacters, so String.split treats it literally.
     */
    private final static String HIST_INFO_SEPARATOR = "__SEPARATOR__";
	
	/**
	 * Query marker for a saved scroll offset in density-independent units; setHistoryScrollY
	 * appends it, and AndroidWebViewPager skips reloading when the position is 0.
	 */
	public final static String SCROLL_POS="?position=";

	// variable
	private AndroidWebViewPager mViewPager = null;
	
	// isShow
	private boolean mIsShowBookmark = false;
	private boolean mIsShowTocMain = false;
	private boolean mIsShowTocSub = false;
	private boolean mIsShowIndex = false;
	private int mShowedIndex = 0;
	private boolean mIsShowSearchResult = false;
	
	/**
	 * Shared by reference: the getter returns this list itself and the setter keeps the caller's
	 * list, so SavedStateObject ends up holding the same object.
	 */
	private ArrayList<SearchResultEntity> mArrayListSearchResultURL = 
			new ArrayList<SearchResultEntity>();
	
	private boolean mIsBookmarkLink = false;
    
	private boolean mIsShowTou = false;
	
	public void setShowTou(boolean is) {
		mIsShowTou = is;
	}
	public boolean getShowTou() {
		return mIsShowTou;
	}
	
	private boolean mIsShow3D = false;
	
	public void setShow3D(boolean is) {
		mIsShow3D = is;
	}
	public boolean getShow3D() {
		return mIsShow3D;
	}
    

    /**
     * @return
     * mIsShowBookmark
     */
    public final boolean getIsShowBookmark() {
    	return mIsShowBookmark;
    }

    /**
     * @param isShowBookmark
     * mIsShowBookmark
     */
    public final void setIsShowBookmark(final boolean isShowBookmark) {
    	this.mIsShowBookmark = isShowBookmark;
    }

    /**
     * @return
     * mIsShowTocMain
     */
    public final boolean getIsShowTocMain() {
    	return mIsShowTocMain;
    }

    /**
     * @param isShowTocMain
     * mIsShowTocMain
     */
    public final void setIsShowTocMain(final boolean isShowTocMain) {
    	this.mIsShowTocMain = isShowTocMain;
    }

    /**
     * @return
     * mIsShowTocSub
     */
    public final boolean getIsShowTocSub() {
    	return mIsShowTocSub;
    }

    /**
     * @param isShowTocSub
     * mIsShowTocSub
     */
    public final void setIsShowTocSub(final boolean isShowTocSub) {
    	this.mIsShowTocSub = isShowTocSub;
    }

    /**
     * @return
     * mIsShowIndex
     */
    public final boolean getIsShowIndex() {
    	return mIsShowIndex;
    }

    /**
     * @param isShowIndex
     * mIsShowIndex
     */
    public final void setIsShowIndex(final boolean isShowIndex) {
    	this.mIsShowIndex = isShowIndex;
    }

    /**
     * @return
     * mShowedIndex
     */
    public final int getShowedIndex() {
    	return mShowedIndex;
    }

    /**
     * @param showedIndex
     * mShowedIndex
     */
    public final void setShowedIndex(final int showedIndex) {
    	this.mShowedIndex = showedIndex;
    }

    /**
     * @return
     * mIsShowSearchResult
     */
    public final boolean getIsShowSearchResult() {
    	return mIsShowSearchResult;
    }

    /**
     * @param isShowSearchResult
     * mIsShowSearchResult
     */
    public final void setIsShowSearchResult(final boolean isShowSearchResult) {
    	this.mIsShowSearchResult = isShowSearchResult;
    }

    /**
     * @return
     * mArrayListSearchResultURL
     */
    public final ArrayList<SearchResultEntity> getArrayListSearchResultURL() {
    	return mArrayListSearchResultURL;
    }

    /**
     * @param arrayListSearchResultURL
     * mArrayListSearchResultURL
     */
    public final void setArrayListSearchResultURL(final
    		ArrayList<SearchResultEntity> arrayListSearchResultURL) {
    	this.mArrayListSearchResultURL = arrayListSearchResultURL;
    }

	/**
	 * 履歴に追加<br>
	 * SeekBarから
	 */
	public final void addHistory(final int index, final WebView webView) {
		// 履歴保存
		setHistoryScrollY(webView);
		// The scroll of the page being left has just been stored, before the new entry is added.
		// index must be a valid position in SelraNix.mFiles, and the recorded URL is the page call
		// header plus that file name.
		String url = SelraNix.mFiles.get(index);
		addContentsHistory(SelraNix.getPageCallHeader() + url);
	}
	
	/**
	 * 履歴で戻るコール
	 */
	public final void historyBack(final AndroidWebView view) {
		// At index 0 there is nothing earlier, so the call does nothing.
		if (mCurrentHistoryIndex > 0) {
			mCurrentHistoryIndex--;
			historyLoad(view);
		}
	}
	
	/** 履歴処理コール */
	private void historyLoad(final AndroidWebView view) {
		// Replays the entry at mCurrentHistoryIndex. Every branch, except a content page that
		// differs from the one on screen, ends by calling historyBack again. That call moves one
		// more step back and loads that entry while the index is above 0.
		Map<String, String> map = mHistories.get(mCurrentHistoryIndex);
		if (map.containsKey(HIST_CONTENTS)) {
			String url = map.get(HIST_CONTENTS);
			WebViewFragmentPagerAdapter adapter = 
					(WebViewFragmentPagerAdapter) mViewPager.getAdapter();
			AndroidWebViewFragment fragment =
					(AndroidWebViewFragment) adapter.instantiateItem(mViewPager,
							mViewPager.getCurrentItem());
			AndroidWebView webView = fragment.getWebView();
			
			// When the stored URL contains the URL already shown, this entry would change nothing,
			// so the walk goes on to the entry before it. Otherwise the pager jumps to the stored
			// URL, including any anchor or position query.
			if (url.contains(webView.getUrl())) {
				historyBack(view);
			} else {
				mViewPager.setCurrentItem(url, false);
			}
			
		} else if (map.containsKey(HIST_TOC)) {
			String[] strArray = map.get(HIST_TOC).
					split(HIST_INFO_SEPARATOR);
			// Stored as group position then child position: "2__SEPARATOR__5" gives group 2 and
			// child 5. A non-numeric part throws NumberFormatException.
			int groupPosition = Integer.parseInt(strArray[0]);
			int childPosition = Integer.parseInt(strArray[1]);
			SelraNix.mTocManager.showTocHistory(childPosition, groupPosition);
			historyBack(view);
		} else if (map.containsKey(HIST_INDEX)) {
			String[] strArray = map.get(HIST_INDEX).
					split(HIST_INFO_SEPARATOR);
			// Stored as byte search position first, then the index entry.
			int byteSearchPosition = Integer.parseInt(strArray[0]);
			int index = Integer.parseInt(strArray[1]);
			SelraNix.mIndexManager.
			showIndexHistory(index, byteSearchPosition);
			historyBack(view);
		} else if (map.containsKey(HIST_BOOKMARK)) {
			// Only the first part is read; the second part of a bookmark entry is ignored here.
			int position = Integer.parseInt(map.get(HIST_BOOKMARK).
					split(HIST_INFO_SEPARATOR)[0]);
			((SelraNix) view.getContext()).
			getBookmarkManager().showBookmarkHistory(
							  position);
			historyBack(view);
		} else if (map.containsKey(HIST_SEARCH)) {
			String[] strArray = map.get(HIST_SEARCH).
					split(HIST_INFO_SEPARATOR);
			// Stored as the result index first, then the search text.
			int index = Integer.parseInt(strArray[0]);
			String str = strArray[1];
			((SelraNix) view.getContext()).
				getSearchManager().showSearchHistory(str, index);
			historyBack(view);
		} else if (map.containsKey(HIST_3D)) {
			((SelraNix) view.getContext()).get3DManager().show();
			historyBack(view);
		}
	}

	/** URLに対応するコンテンツのインデックスを取得 */
	public final int getUrlContentIndex(final String url) {
		// A null URL falls back to the first page.
		if (url == null) {
			return 0;
		}
		
		int i = 0;
		for (String temp : mFiles) {
			if (url.contains(temp)) {
				return i;
			}
			i++;
		}

    	return 0;
	}
	
	/** 履歴追加 */
	public final void addContentsHistory(final String url) {
		// Null or empty URLs are never recorded.
		if (url == null || url.isEmpty()) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put(HIST_CONTENTS, url);
		if (mHistories == null) {
			mHistories = new ArrayList<Map<String, String>>();
			mCurrentHistoryIndex = -1;
		}
		
		// indexより後の履歴を削除
		if (mCurrentHistoryIndex < mHistories.size() - 1) {
			mHistories.subList(mCurrentHistoryIndex + 1,
					mHistories.size()).clear();
		}
		
		//同じファイルなら保持しない
		if (mHistories.size() > 0) {
			Map<String, String> tmpMap = mHistories.get(mHistories.size() - 1);
			//アンカーを除いて比較する
			String baseURL = url;
			// Example: with last entry "p1.html?position=120.0" and new URL "p1.html#sec2",
			// baseURL is "p1.html". The last entry contains it, so nothing is added.
			if (url.indexOf("#") != -1) {
				baseURL = url.substring(0, url.indexOf("#"));
			}
			if (tmpMap.get(HIST_CONTENTS) != null
					&& tmpMap.get(HIST_CONTENTS).contains(baseURL)) {
				return;
			}
		}

		mHistories.add(map);
		mCurrentHistoryIndex = mHistories.size() - 1;
	}

	/** 現在表示しているWebView情報を保持 */
	public final void setHistoryScrollY(final WebView webView) {
		if (webView == null) {
			return;
		}
		String url = webView.getUrl();
		if (url == null || url.isEmpty()) {
			return;
		}
		
		// Requires mCurrentHistoryIndex to point at an existing entry whenever the list is
		// non-empty.
		if (mHistories.size() == 0) {
			return;
		}
		Map<String, String> map = mHistories.get(mCurrentHistoryIndex);
		if (!map.containsKey(HIST_CONTENTS)) {
			return;
		}
		String historyUrl = map.get(HIST_CONTENTS);
		
		// Strips any anchor and any earlier position query, so the URL can be compared with the
		// page shown and a fresh position appended.
		if (historyUrl.contains("#")) {
			historyUrl = historyUrl.substring(0, historyUrl.indexOf("#"));
		}
		if (historyUrl.contains(SCROLL_POS)) {
			historyUrl =
				historyUrl.substring(0,
					historyUrl.indexOf(SCROLL_POS));
		}
		
		// 表示中のファイルが履歴を設定してくれというファイルか
		if (url.contains(historyUrl)) {
			// 画面密度で割ってスクロール位置を変換する
			DisplayMetrics metrix = new DisplayMetrics();
			((SelraNix) webView.getContext()).getWindowManager().
				getDefaultDisplay().getMetrics(metrix);
			// An int scroll divided by a float density gives a float: scrollY 600 at density 2.0
			// stores "p1.html?position=300.0". Only the current entry is rewritten, and only when
			// the WebView shows that page.
			historyUrl = historyUrl + SCROLL_POS 
					+ webView.getScrollY() / metrix.density;
	        map.put(HIST_CONTENTS, historyUrl);
	        mHistories.set(mCurrentHistoryIndex, map);
		}
	}
	
	/**
	 * コンテンツ画面以外の画面の表示をHistoryに追加する
	 */
	public void addViewToHistory(final String strType,
			final String infoAnotherView, final String infoContentsView) {
		
		// Drops forward history as addContentsHistory does. mHistories must already hold at least
		// one entry, since its last element is read next.
		if (mCurrentHistoryIndex < mHistories.size() - 1) {
			mHistories.subList(mCurrentHistoryIndex + 1, mHistories.size())
				.clear();
		}
		// If the newest entry is already this view type, it is replaced rather than stacked, so
		// repeated moves inside one view leave a single entry.
		if (mHistories.get(mHistories.size() - 1).containsKey(strType)) {
			mHistories.remove(mHistories.size() - 1);
		}
		
		Map<String, String> map = new HashMap<String, String>();
		// The map is added first and filled afterwards; it is the same object, so the list sees
		// the value.
		mHistories.add(map);
		
		// 種別をキーに、2つの情報を区切り文字で連結して保存
		map.put(strType,
				   infoAnotherView + HIST_INFO_SEPARATOR + infoContentsView);
		
		mCurrentHistoryIndex = mHistories.size() - 1;
	}

    /**
     * @return
     * mViewPager
     */
    public AndroidWebViewPager getViewPager() {
    	return mViewPager;
    }
    /**
     * @param viewPager
     * mViewPager
     */
    public void setViewPager(final AndroidWebViewPager viewPager) {
    	// Must be set before historyLoad handles a contents entry.
    	this.mViewPager = viewPager;
    }

    /**
     * @return
     * mIsBookmarkLink
     */
    public final boolean isBookmarkLink() {
    	return mIsBookmarkLink;
    }

    /**
     * @param isBookmarkLink
     * mIsBookmarkLink
     */
    public final void setIsBookmarkLink(final boolean isBookmarkLink) {
    	this.mIsBookmarkLink = isBookmarkLink;
    }	
}
