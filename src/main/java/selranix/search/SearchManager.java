package selranix.search;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sec.android.japan.manual.sc55b.R;

import selranix.AndroidWebViewFragment;
import selranix.AndroidWebViewManager;
import selranix.AndroidWebViewPager;
import selranix.SelraNix;
import selranix.WebViewFragmentPagerAdapter;
import selranix.index.IndexInfo;

import java.util.ArrayList;

/**
 * Runs the keyword search result screen and the incremental index list under the search field.
 */
public class SearchManager {

	private SelraNix mActivity;
	private ListView mListView = null;

	public SearchManager(SelraNix activity) {
		mActivity = activity;
	}

	/** A blank keyword does nothing. */
	public void runSearch(String keyword) {
		if (keyword.trim().isEmpty()) {
			return;
		}
		showSearchResult(SelraNix.mSearchEngine.search(keyword));
	}

	/**
	 * Lists the results' titles. The keyword recorded in history is the search text that
	 * showSubView took from the search field.
	 */
	public void showSearchResult(final ArrayList<SearchResultEntity> results) {
		mActivity.showSubView(R.id.search_result_layout, R.string.action_title_search);
		final AndroidWebViewManager viewManager = mActivity.getViewManager();
		viewManager.setIsShowSearchResult(true);
		viewManager.setArrayListSearchResultURL(results);

		ArrayList<String> titles = new ArrayList<String>();
		for (SearchResultEntity result : results) {
			titles.add(result.getTitle());
		}
		mListView = (ListView) mActivity.findViewById(R.id.search_result_list);
		mListView.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.toc_group, titles));
		mListView.setEmptyView(mActivity.findViewById(R.id.search_result_none));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				viewManager.addViewToHistory(AndroidWebViewManager.HIST_SEARCH,
						String.valueOf(mListView.getFirstVisiblePosition()), mActivity.getSearchText());
				openPage(results.get(position).getUrl());
				mActivity.hideSubView();
			}
		});
	}

	/** Reopens the results of a keyword recorded in history, scrolled to the recorded row. */
	public void showSearchHistory(String keyword, int position) {
		showSearchResult(SelraNix.mSearchEngine.search(keyword));
		mActivity.setSearchText(keyword);
		mListView.setSelection(position);
	}

	/**
	 * Lists the index entries that contain the text while the field has focus and an incremental
	 * search is pending; otherwise the list is hidden.
	 */
	public void showIndexSearch(String text, boolean hasFocus) {
		RelativeLayout indexLayout = (RelativeLayout) mActivity.findViewById(R.id.search_index_layout);
		if (!hasFocus || text.isEmpty() || !SelraNix.mSearchEngine.isIndexIncrementSearch) {
			indexLayout.setVisibility(View.INVISIBLE);
			return;
		}
		final ArrayList<IndexInfo> hits = SelraNix.mSearchEngine.searchIndex(text);
		ArrayList<String> names = new ArrayList<String>();
		for (IndexInfo hit : hits) {
			names.add(hit.indexName.trim());
		}
		ListView listView = (ListView) mActivity.findViewById(R.id.search_index_list);
		listView.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.toc_group, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openPage(SelraNix.getPageCallHeader() + hits.get(position).href);
				mActivity.findViewById(R.id.search_index_layout).setVisibility(View.INVISIBLE);
			}
		});
		indexLayout.setVisibility(View.VISIBLE);
	}

	/** Records the page being left and moves the pager to the URL. */
	private void openPage(String url) {
		AndroidWebViewManager viewManager = mActivity.getViewManager();
		AndroidWebViewPager pager = mActivity.getViewPager();
		AndroidWebViewFragment fragment = (AndroidWebViewFragment) ((WebViewFragmentPagerAdapter) pager
				.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
		viewManager.addHistory(viewManager.getUrlContentIndex(url), fragment.getWebView());
		pager.setCurrentItem(url, false);
	}
}
