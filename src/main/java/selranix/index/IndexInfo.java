package selranix.index;

import java.util.ArrayList;

public class IndexInfo {
	/* Store the information in list */
	public String indexName; // index name
	public String href; // link
	public String indexOrder; // order
	public ArrayList<IndexInfo> children; // children data

	/**
	 * Every field starts non-null, so readers need no null checks.
	 */
	public IndexInfo() {
		indexName = "";
		href = "";
		indexOrder = "";
		children = new ArrayList<IndexInfo>();
	}

}
