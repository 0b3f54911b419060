/*
 * Holds one bookmark's title and URL as a mutable pair; both start as empty strings.
 */
package selranix.bookmarks;

public class BookmarkEntity {
	private String mStrBookmarkTitle = "";
	private String mStrBookmarkUrl = "";
	
	public String getTitle() { return mStrBookmarkTitle; }
	public void setTitle(String title) { mStrBookmarkTitle = title; }
	public String getUrl() { return mStrBookmarkUrl; }
	public void setUrl(String url) { mStrBookmarkUrl = url; }
}
