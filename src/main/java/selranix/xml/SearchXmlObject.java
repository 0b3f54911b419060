/*
 * Holds a Search or SubEntry element's id, title, type, and SubEntry text.
 */
package selranix.xml;

public class SearchXmlObject {

	public String	tocId;			/** ID */
	public String	title;			/** タイトル */
	public String	type;
	public String	body;

}
