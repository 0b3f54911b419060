/*
 * Holds the parsed index groups in the order they were added. Each group is a title plus four
 * parallel lists, where position j of the level, link, children and order lists describes the same
 * entry, as IndexManager.loadIndexData reads them.
 */
package selranix.index;

import java.util.ArrayList;

public class GetIndexXMLInfo {
	/* Store the xml information in index.xml */
	private ArrayList<IndexObj> indexObject = new ArrayList<IndexObj>();

	/**
	 * A non-static inner class, so its instances come from setIndexObject, which writes the
	 * private fields directly.
	 */
	public class IndexObj {
		private String parentIndex;
		private ArrayList<String> levelIndex = new ArrayList<String>();
		private ArrayList<String> linkIndex = new ArrayList<String>();
		private ArrayList<String> childrenIndex = new ArrayList<String>();
		private ArrayList<String> orderIndex = new ArrayList<String>();

		public final String getParentIndex() {
			return this.parentIndex;
		}

		public final ArrayList<String> getLevelIndex() {
			return levelIndex;
		}

		public final ArrayList<String> getLinkIndex() {
			return linkIndex;
		}

		public final ArrayList<String> getChildrenIndex() {
			return childrenIndex;
		}

		public final ArrayList<String> getOrderIndex() {
			return orderIndex;
		}
	}

	/**
	 * Stores the given list references as they are, so the caller must start new lists for the
	 * next group, as IndexXMLHandler does.
	 */
	public final void setIndexObject(final String pIndexTitle,
			final ArrayList<String> pLevelIndex,
			final ArrayList<String> pLinkIndex,
			final ArrayList<String> pChildrenIndex,
			final ArrayList<String> pOrderIndex) {
		IndexObj tmpIndexObj = new IndexObj();
		tmpIndexObj.parentIndex = pIndexTitle;
		tmpIndexObj.levelIndex = pLevelIndex;
		tmpIndexObj.linkIndex = pLinkIndex;
		tmpIndexObj.childrenIndex = pChildrenIndex;
		tmpIndexObj.orderIndex = pOrderIndex;
		indexObject.add(tmpIndexObj);
	}

	/**
	 * Returns the live list.
	 */
	public final ArrayList<IndexObj> getIndexInfo() {
		return this.indexObject;
	}
}
