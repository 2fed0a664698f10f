/*
 * Records the choice of a channel as a priority-2 action named "select_channel", keeping the
 * channel's id and name for its log line.
 */
package fm.qingting.track.bean;

public class SelectChannel extends UserAction {

	/**
	 * Either field may be null; the StringBuilder then writes the text "null" into the joined
	 * field.
	 */
	public String id = null;
	public String channelName = null;

	public SelectChannel(String id, String channelName) {
		// Priority 2: below a sub-category, above a program.
		super(2, "select_channel");
		this.id = id;
		this.channelName = channelName;
	}

	/**
	 * Name and id share one field: "news" and "12" give "select_channel","news---12".
	 */
	public String toString() {
		return new StringBuilder()
				.append(addQuotes(name))
				.append(seperator)
				.append(addQuotes(new StringBuilder().append(channelName)
						.append(FieldSeperator).append(id).toString()))
				.toString();
	}

}
