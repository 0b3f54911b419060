package selranix.search;

import android.net.Uri;
import android.view.View;

import selranix.SelraNix;
import selranix.index.IndexInfo;
import selranix.xml.SearchXmlObject;

import java.util.ArrayList;

/**
 * Finds keyword hits among the SubEntry items of s.xml and, for the incremental search, among the
 * entries of the index. It is retained across a configuration change and bound again to the new
 * activity.
 */
public class SearchEngine {

	/** Set while an edit of the search field is waiting for its incremental index search. */
	public boolean isIndexIncrementSearch = false;

	private SelraNix mActivity = null;

	public SearchEngine(SelraNix activity, View baseLayout) {
		initialiseSearchEngine(activity, baseLayout);
	}

	/**
	 * Binds the engine to the activity. The searches read only the loaded XML data, so the base
	 * layout is not kept.
	 */
	public final void initialiseSearchEngine(SelraNix activity, View baseLayout) {
		this.mActivity = activity;
	}

	/**
	 * Returns one result per SubEntry whose title or body contains the keyword, in document order.
	 */
	public ArrayList<SearchResultEntity> search(String keyword) {
		ArrayList<SearchResultEntity> results = new ArrayList<SearchResultEntity>();
		for (SearchXmlObject obj : SelraNix.mXmlManager.getArySearchXml()) {
			if (obj.title.contains(keyword) || obj.body.contains(keyword)) {
				SearchResultEntity result = new SearchResultEntity();
				result.setTitle(obj.title);
				result.setUrl(SelraNix.getPageCallHeader() + obj.tocId + ".html?search="
						+ Uri.encode(keyword));
				results.add(result);
			}
		}
		return results;
	}

	/** Returns the index entries of every heading whose name contains the text, in index order. */
	public ArrayList<IndexInfo> searchIndex(String text) {
		ArrayList<IndexInfo> hits = new ArrayList<IndexInfo>();
		for (IndexInfo group : mActivity.getIndexManager().getIndexList()) {
			for (IndexInfo entry : group.children) {
				if (entry.indexName.contains(text)) {
					hits.add(entry);
				}
			}
		}
		return hits;
	}
}
