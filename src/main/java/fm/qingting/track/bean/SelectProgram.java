/*
 * Records picking a program at the low priority 1, with the program name and id written together
 * in one quoted field.
 */
package fm.qingting.track.bean;

public class SelectProgram extends UserAction {

	public String id = null;

	public String pname = null;

	public SelectProgram(String id, String pname) {
		super(1, "select_program");
		this.id = id;
		this.pname = pname;
	}

	public String toString() {
		// The name and id are joined with the three-dash separator before quoting.
		// SelectProgram("7","news") gives "select_program","news---7", and a null part is written
		// as the text null.
		return new StringBuilder()
				.append(addQuotes(name))
				.append(seperator)
				.append(addQuotes(new StringBuilder().append(pname)
						.append(FieldSeperator).append(id).toString()))
				.toString();
	}

}
