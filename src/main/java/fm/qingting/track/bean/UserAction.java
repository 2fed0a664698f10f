/*
 * Defines tracked user actions, each a name plus an integer priority, together with shared
 * ready-made instances. Subclasses add details such as a keyword, a position or a name with an id.
 * bigThan compares priorities: the higher number wins, and a tie favours the caller. toString
 * renders each action as two quoted, comma-separated fields, and this base version leaves the
 * second field empty.
 */
package fm.qingting.track.bean;

public class UserAction { 
	/**
	 * Sits between the two quoted fields, so every toString shown yields the action name followed
	 * by its detail.
	 */
	public static final String seperator = ",";
	/**
	 * Joins a display name and an id inside one quoted field for the subclasses that carry both.
	 */
	public static final String FieldSeperator = "---";
	/**
	 * The highest priority used here. The shown values run down to 0 for PlayFM.
	 */
	public static final int MaxPriority = 5;

	/* Actions */
	// qt category
	public static UserAction CategoryRecommend = new UserAction(3, // priority
			"category_recommend"// name
	);
	// home page
	public static UserAction PersonalCenter = new UserAction(MaxPriority,
			"personal_center");
	public static UserAction ContentCategory = new UserAction(MaxPriority,
			"content_category");
	public static UserAction HomeCollection = new UserAction(MaxPriority,
			"home_collection");
	// my cagegory
	public static SelectCategory PersonCollection = new SelectCategory("-1",
			"person_collection");
	/**
	 * Together with PersonCollection and PersonDownload, these are SelectCategory entries with ids
	 * -1 to -3 and priority 4. This one serializes as "in_category","person_history----2".
	 */
	public static SelectCategory PersonHistory = new SelectCategory("-2",
			"person_history");
	public static SelectCategory PersonDownload = new SelectCategory("-3",
			"person_download");
	// mini player
	public static UserAction MiniSwitchProgram = new UserAction(4,
			"mini_switch_program");
	public static UserAction MiniForwardProgram = new UserAction(4,
			"mini_forward_program");
	public static UserAction MiniEnterPlayView = new UserAction(4,
			"mini_enter_play_view");
	// play view
	public static UserAction PlayViewForward = new UserAction(4,
			"playview_forward");
	public static UserAction PlayViewBack = new UserAction(4,
			"playview_back");
	public static UserAction WheelScroll = new UserAction(4, "wheel_scroll");
	public static UserAction PlayViewForwardDownload = new UserAction(4,
			"playview_forwarddownload");
	public static UserAction PlayViewBackDownload = new UserAction(4,
			"playview_backdownload");
	// misc
	public static UserAction ManualResume = new UserAction(4, "manual_resume");
	public static UserAction AutoSwitchProgram = new UserAction(4,
			"auto_switch_program");

	public static UserAction StartAutoPlay = new UserAction(MaxPriority,
			"start_auto_play");
	public static UserAction Reserve = new UserAction(MaxPriority, "reserve");
	public static UserAction PushNetwork = new UserAction(MaxPriority,
			"push_network");
	public static UserAction AlarmGuide = new UserAction(MaxPriority, "alarm");
	public static UserAction PushReplayGuide = new UserAction(MaxPriority,
			"push_replay_guide");
	public static UserAction PushLocalRecommend = new UserAction(MaxPriority,
			"push_local_recommend");
	public static UserAction AutoOther = new UserAction(MaxPriority,
			"auto_other");

	public static UserAction ExternalLink = new UserAction(MaxPriority,
			"external_link");

	/**
	 * It can only be set by the constructor and is read only by bigThan.
	 */
	private int priority = 0;
	public String name = null;

	public UserAction(int priority, String actionName) {
		this.priority = priority;
		this.name = actionName;
	}

	/**
	 * Equal priorities count as bigger; against a null other it is false.
	 */
	public boolean bigThan(UserAction other) {
		if (other == null) {
			return false;
		}
		// PlayFM.bigThan(WheelScroll) compares 0 >= 4 and is false, while the reverse call is
		// true.
		return this.priority >= other.priority;
	}

	public String toString() {
		// The base action has no detail, so PlayFM renders as "play_fm","".
		return new StringBuilder().append(addQuotes(name)).append(seperator)
				.append(addQuotes(null)).toString();
	}

	public static String addQuotes(final String str) {
		// A null string gives two quotes with nothing between them, so a missing detail still
		// fills its field.
		return str == null ? "\"\"" : "\"" + str + "\"";
	}

	public static String addQuotes(final int val) {
		// Quotes numbers the same way as strings, so 3 becomes "3".
		return "\"" + val + "\"";
	}

	/**
	 * With priority 0, bigThan from this action is false against every other shown action and true
	 * only against another priority-0 action.
	 */
	public static UserAction PlayFM = new UserAction(0, "play_fm");

}
