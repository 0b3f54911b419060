package selranix.xml;

/**
 * level is kept as the raw attribute string. level and href are null when absent.
 */
public class TocXmlObject {

	public String	title;			/** タイトル */
	public String	level;			/** レベル */
	public String	href;			/** html */


}
