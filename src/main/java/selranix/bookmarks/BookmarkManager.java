/*
 * Runs the bookmark screen. It shows the list in a sub-view, opens a tapped bookmark in the web
 * view pager, and drives the confirmation dialogs for adding, deleting and retitling bookmarks.
 * listBookmarks must run before a list tap or an update dialog, because it sets mWebView, mTitles,
 * mAdapterBkm and mListView, which the click listener and showUpdateBookmark read. Storage goes
 * through a Bookmark instance that is recreated on each list load and title check. Open-state
 * flags and dialog getters let the activity ask whether the add or delete dialog is on screen.
 */
package selranix.bookmarks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.sec.android.japan.manual.sc55b.R;

import selranix.AndroidWebView;
import selranix.AndroidWebViewFragment;
import selranix.AndroidWebViewManager;
import selranix.SelraNix;
import selranix.WebViewFragmentPagerAdapter;
import selranix.xml.SearchXmlObject;

import java.util.ArrayList;
import java.util.List;

public class BookmarkManager {
	
	private SelraNix mActivity;
	private Bookmark mBookmarks;
	private ListView mListView = null;
	private AndroidWebView mWebView;
	/**
	 * Holds the view manager's mFiles list; a bookmark opens only if its normalised URL is found
	 * in it.
	 */
	private ArrayList<String> mTitles;
	
	private BookmarkAdapter mAdapterBkm;

	private AdapterView.OnItemClickListener linkBookmarks = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list's scroll position is recorded first, so showBookmarkHistory can restore it
			// on return.
			AndroidWebViewManager androidWebViewManager = mActivity.getViewManager();
			androidWebViewManager.addViewToHistory(
					AndroidWebViewManager.HIST_BOOKMARK,
					String.valueOf(mListView.getFirstVisiblePosition()),
					"");

			BookmarkEntity bookmark = mAdapterBkm.getItem(position);
			String strCallUrl = bookmark.getUrl();
			String strCallTitle = bookmark.getTitle();
			// The page-call header is removed, then the query or fragment. For header +
			// "p.html?q#f" this leaves "p.html". A '#' after the '?' goes with the query, so the
			// else branch runs only when there is no '?'.
			strCallUrl = strCallUrl.replace(SelraNix.getPageCallHeader(), "");
			if (strCallUrl.contains("?")) strCallUrl = strCallUrl.substring(0, strCallUrl.indexOf("?"));
			else if (strCallUrl.contains("#")) strCallUrl = strCallUrl.substring(0, strCallUrl.indexOf("#"));
			int index = mTitles.indexOf(strCallUrl);
			// A match means the page still exists: the current fragment's web view is pushed to
			// history, the pager moves to the bookmark's full URL, and the stored title is
			// checked. With no match the user is offered deletion of the bookmark.
			if(index >= 0) {
				ViewPager pager = androidWebViewManager.getViewPager();
				WebViewFragmentPagerAdapter adapter = (WebViewFragmentPagerAdapter) pager.getAdapter();
				AndroidWebViewFragment fragment = (AndroidWebViewFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
				androidWebViewManager.addHistory(androidWebViewManager.getUrlContentIndex(bookmark.getUrl()), fragment.getWebView());
				androidWebViewManager.setIsBookmarkLink(true);
				androidWebViewManager.getViewPager().setCurrentItem(bookmark.getUrl(), false);
				mActivity.hideSubView();
				// This runs after the pager switches and relies on mWebView having been set by
				// listBookmarks.
				updateBookmark(bookmark.getUrl());
			} else {
				showDeleteBookmark(strCallTitle, bookmark.getUrl());
			}
		}
	};

	/**
	 * Shared by the stale-link and update dialogs; only the most recent one is kept.
	 */
	private AlertDialog mDialogBookmarks = null;

	/**
	 * Each flag is set true after show and cleared by the yes, no and cancel paths, so it shows
	 * whether that dialog is up.
	 */
	private boolean mIsDlgAddBookmarkOpen = false;
	private boolean mIsDlgDltBookmarkOpen = false;
	private BookmarkEntity mDeleteItem = null;

	private AlertDialog mConfAddBkm = null;
	private AlertDialog mConfDltBkm = null;

	/**
	 * This constructor leaves mActivity and mBookmarks null, so only the activity constructor
	 * gives a working manager.
	 */
	public BookmarkManager() {}
	public BookmarkManager(SelraNix activity) {
		mActivity = activity;
		mBookmarks = new Bookmark(mActivity);
	}

	public final boolean isDlgAddBookmarkOpen() { return mIsDlgAddBookmarkOpen; }
	public final boolean isDlgDltBookmarkOpen() { return mIsDlgDltBookmarkOpen; }
	public final BookmarkEntity getDeleteItem() { return mDeleteItem; }
	public final void setDeleteItem(BookmarkEntity item) { mDeleteItem = item; }
	public final AlertDialog getConfAddBkm() { return mConfAddBkm; }
	public final AlertDialog getConfDltBkm() { return mConfDltBkm; }

	public final void listBookmarks(){

		mActivity.showSubView(R.id.bookmark_layout, R.string.action_title_bookmark);
		ViewPager pager = (ViewPager) mActivity.findViewById(R.id.pager);
		// Gets or creates the fragment at the current pager position and keeps its web view for
		// the update dialog.
		mWebView = ((AndroidWebViewFragment) ((WebViewFragmentPagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem())).getWebView();
		loadBookMarkList();

		mActivity.getViewManager().setIsShowBookmark(true);
	}

	public void showDeleteBookmark(String strCallTitle, String strCallUrl) {
		final String strDeleteCallTitle = strCallTitle;
		final String strDeleteCallUrl = strCallUrl;
		Resources r = mActivity.getResources();
		// On OK the bookmark is deleted and the list reloaded; dismissing the dialog any other way
		// keeps the bookmark.
		mDialogBookmarks = new AlertDialog.Builder(mActivity)
			.setMessage(r.getString(R.string.bookmark_failed_to_get_link))
			.setPositiveButton(r.getString(R.string.OK_2nd), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mBookmarks.deleteBookmark(strDeleteCallTitle, strDeleteCallUrl);
					listBookmarks();
				}
			})
			.create();
		mDialogBookmarks.show();
	}

	public final void updateBookmark(String strUrl){
		String strNewTitle = "";
		// Takes the title of the first page entry whose tocId appears anywhere in the URL. With no
		// match strNewTitle stays empty and is still compared.
		for (SearchXmlObject obj : SelraNix.mXmlManager.getAryPageInfo()) {
			if (strUrl.contains(obj.tocId)) {
				strNewTitle = obj.title;
				break;
			}
		}
		// A fresh Bookmark is built. A URL with no stored row yields an empty title, which is
		// compared like any other.
		mBookmarks = new Bookmark(mActivity);
		String bookmarkTitle = mBookmarks.getBookmarkTitle(strUrl);
		// The prompt appears only when the index title and the stored title differ.
		if (strNewTitle.equals(bookmarkTitle)==false) {
			showUpdateBookmark(strNewTitle, bookmarkTitle, strUrl);
		}
	}

	private void showUpdateBookmark(String strNewTitle, String strOldTitle, String strUrl) {
		final String strDeleteNewTitle = strNewTitle;
		final String strDeleteOldTitle = strOldTitle;
		final String strDeleteUrl = strUrl;
		// Uses the web view's context, so mWebView must already be set by listBookmarks.
		Resources r = mWebView.getContext().getResources();
		mDialogBookmarks = new AlertDialog.Builder(mWebView.getContext())
				.setMessage(r.getString(R.string.bookmark_update_bookmark))
				.setPositiveButton(r.getString(R.string.OK_2nd), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Renames only rows that match both the old title and this URL.
						mBookmarks.updateBookmark(strDeleteNewTitle, strDeleteOldTitle, strDeleteUrl);
					}
				})
				.create();
		mDialogBookmarks.show();
	}

	public final BookmarkAdapter getStrAdapter(List<BookmarkEntity> strBookmarks) {
		return new BookmarkAdapter(mActivity, R.layout.bookmark_item, strBookmarks, this);
	}

	private void loadBookMarkList() {

		// Builds a new adapter from a full reload, so additions and deletions appear the next time
		// listBookmarks runs.
		mBookmarks = new Bookmark(mActivity);
		mTitles = mActivity.getViewManager().mFiles;

		mAdapterBkm = getStrAdapter(mBookmarks.getRegisteredBookmarks());
		mListView = (ListView) mActivity.findViewById(R.id.bookmark_list);
		mListView.setAdapter(mAdapterBkm);
		mListView.setOnItemClickListener(linkBookmarks);
	}

	public void confirmAddBookmark(final String title, final String url) {
		
		Resources r = mActivity.getResources();
		mConfAddBkm = new AlertDialog.Builder(mActivity)
			.setMessage(r.getString(R.string.add_bookmarks_left) + title + r.getString(R.string.add_bookmarks_right))
			.setPositiveButton(r.getString(R.string.res_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mIsDlgAddBookmarkOpen = false;
					String strCallTitle = title;
					String  strCallUrl= url;
					// First the query and then the fragment are removed, e.g. "p.html?a#b" and
					// "p.html#b" both become "p.html". The page-call header is kept; it is removed
					// only when the bookmark is opened.
					if (strCallUrl.contains("?")) strCallUrl = strCallUrl.substring(0, strCallUrl.indexOf("?"));
					if (strCallUrl.contains("#")) strCallUrl = strCallUrl.substring(0, strCallUrl.indexOf("#"));
					// If the identical title and URL pair is already stored, a toast is shown
					// instead of inserting a duplicate row.
					if (!mBookmarks.isRegisteredBookmark(strCallTitle, strCallUrl)) {
						mBookmarks.addBookmark(strCallTitle, strCallUrl);
					} else {
						Toast.makeText(
								mActivity, mActivity.getResources().getString(R.string.bookmark_isExisted),
								Toast.LENGTH_SHORT).show();
					}
				}
			})
			.setNegativeButton(r.getString(R.string.res_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mIsDlgAddBookmarkOpen = false;
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					mIsDlgAddBookmarkOpen = false;
				}
			})
			.create();
		mConfAddBkm.show();
		// Set after show; the button and cancel callbacks clear it once the user answers.
		mIsDlgAddBookmarkOpen = true;
	}

	public void confirmDeleteBookmark(final BookmarkEntity item) {
		// The item is stored before the dialog shows, so the activity can read it through
		// getDeleteItem.
		setDeleteItem(item);
		Resources r = mActivity.getResources();
		mConfDltBkm = new AlertDialog.Builder(mActivity)
				.setMessage(r.getString(R.string.dlt_bookmarks_left) + item.getTitle() + r.getString(R.string.dlt_bookmarks_right))
				.setPositiveButton(r.getString(R.string.res_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mIsDlgDltBookmarkOpen = false;
						mBookmarks.deleteBookmark(item.getTitle(), item.getUrl());
						// listBookmarks rebuilds the adapter, so the deleted row disappears from
						// the list.
						listBookmarks();
					}
				})
				.setNegativeButton(r.getString(R.string.res_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mIsDlgDltBookmarkOpen = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						mIsDlgDltBookmarkOpen = false;
					}
				})
				.create();
		mConfDltBkm.show();
		mIsDlgDltBookmarkOpen = true;
	}

	public void showBookmarkHistory(int firstVisiblePosition) {
		listBookmarks();
		// Rebuilds the list first, then scrolls to the first-visible position the click listener
		// saved in history.
		mListView.setSelection(firstVisiblePosition);
	}

}
