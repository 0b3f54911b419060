package selranix.search;

/**
 * One keyword search hit: the title of the matching entry and the URL of its page, which carries
 * the keyword as "?search=".
 */
public class SearchResultEntity {
	private String mStrResultTitle = "";
	private String mStrResultUrl = "";

	public String getTitle() { return mStrResultTitle; }
	public void setTitle(String title) { mStrResultTitle = title; }
	public String getUrl() { return mStrResultUrl; }
	public void setUrl(String url) { mStrResultUrl = url; }
}
