/*
 * One parsed etoricall element: its text as ID, its href attribute.
 */
package selranix.xml;

public class EtoriCallXmlObject {

	public String	etoricallId;			/** ID */
	public String	href;					/** リンク先 */

}
