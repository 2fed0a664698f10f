/*
 * Records choosing a system radio entry by its local name at top priority. It is written as the
 * quoted name and the quoted localName, and null becomes "".
 */
package fm.qingting.track.bean;

public class SelectSystemRadio extends UserAction {

	public String localName = null;

	public SelectSystemRadio(String localName) {
		super(UserAction.MaxPriority, "select_system_radio");
		this.localName = localName;
	}

	public String toString() {
		return new StringBuilder().append(addQuotes(name)).append(seperator)
				.append(addQuotes(localName)).toString();
	}

}
