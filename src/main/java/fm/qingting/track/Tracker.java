/*
 * Records the navigation a user takes before playback as UserAction entries and gives it out as
 * text for play logs. addCategory, addChannel and addProgram turn model nodes into UserAction
 * beans and pass them to add. add appends each one to wait_path after removing earlier entries the
 * new one supersedes through bigThan. When addPlayingNode sees a program, it copies wait_path into
 * playing_path; getPlayingPath turns that copy into a comma-separated string and clears it.
 * getInstance gives one shared instance.
 */
package fm.qingting.track;

import fm.qingting.qtradio.model.CategoryNode;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.RadioChannelNode;
import fm.qingting.qtradio.model.RadioNode;
import fm.qingting.qtradio.model.SubCategoryNode;
import fm.qingting.track.bean.SelectCategory;
import fm.qingting.track.bean.SelectChannel;
import fm.qingting.track.bean.SelectProgram;
import fm.qingting.track.bean.SelectSubCat;
import fm.qingting.track.bean.SelectSystemRadio;
import fm.qingting.track.bean.UserAction;

import java.util.LinkedList;
import java.util.List;

public class Tracker {
	private static Tracker _ins = null;
	/**
	 * Snapshot of wait_path taken when the last program started; wait_path itself keeps growing.
	 */
	private List<UserAction> playing_path = new LinkedList<UserAction>();
	private List<UserAction> wait_path = new LinkedList<UserAction>();
	/**
	 * When true, addPlayingNode appends UserAction.PlayFM before taking the snapshot.
	 */
	private boolean isFM = false;

	private Tracker() {
	}

	public boolean isFM() {
		return isFM;
	}

	public void setFM(boolean isFM) {
		this.isFM = isFM;
	}

	public static Tracker getInstance() {
		if (_ins == null) {
			_ins = new Tracker();
		}
		return _ins;
	}

	public void add(UserAction ua) {
		if (ua == null) {
			return;
		}

		// drop waiting actions that the new one supersedes
		for (int i = wait_path.size() - 1; i >= 0; i--) {
			// Walking backwards keeps removals from shifting unvisited entries: with [A, B, C]
			// where only B is superseded, index 1 is removed and A at index 0 is still checked.
			if (ua.bigThan(wait_path.get(i))) {
				wait_path.remove(i);
			}
		}
		// The new action is always appended last, even when nothing was removed.
		wait_path.add(ua);

		log("[wait_path]" + getPath(wait_path));
	}

	public void addCategory(Node n) {
		if (n == null) {
			return;
		} else if (n instanceof CategoryNode) {
			CategoryNode cn = (CategoryNode) n;
			Tracker.getInstance().add(
					new SelectCategory(cn.categoryId, cn.name));
		} else if (n instanceof SubCategoryNode) {
			SubCategoryNode scn = (SubCategoryNode) n;
			Tracker.getInstance().add(
					new SelectSubCat(scn.categoryId, scn.name));
		} else if (n instanceof RadioNode) {
			RadioNode rn = (RadioNode) n;
			Tracker.getInstance().add(new SelectSystemRadio(rn.mTitle));
		}
	}

	public void addChannel(Node n) {
		if (n == null) {
			return;
		} else if (n instanceof ChannelNode) {
			ChannelNode cn = (ChannelNode) n;
			Tracker.getInstance().add(
					new SelectChannel(cn.channelId, cn.name));
		} else if (n instanceof RadioChannelNode) {
			RadioChannelNode rcn = (RadioChannelNode) n;
			Tracker.getInstance().add(
					new SelectChannel(rcn.channelId, rcn.channelName));
		}
	}

	public void addProgram(Node n) {
		if (n == null) {
			return;
		} else if (n instanceof ProgramNode) {
			ProgramNode pn = (ProgramNode) n;
			Tracker.getInstance().add(
					new SelectProgram(pn.programId, pn.title));
		} else if (n instanceof OnDemandProgramNode) {
			OnDemandProgramNode opn = (OnDemandProgramNode) n;
			Tracker.getInstance().add(
					new SelectProgram(opn.programId, opn.title));
		}
	}

	/** Adds the playing node and, for programs, copies the waiting path to the playing path. **/
	public void addPlayingNode(Node n) {
		if (n == null) {
			return;
		}
		boolean added = false;
		// A channel only adds an action; playing_path is left unchanged until a program plays.
		if (n instanceof ChannelNode) {
			addChannel(n);
		} else if (n instanceof ProgramNode) {
			addProgram(n);
			added = true;
		} else if (n instanceof OnDemandProgramNode) {
			addProgram(n);
			added = true;
		}
		if (added) {
			if(isFM){
				add(UserAction.PlayFM);
			}
			// A copy, so later additions to wait_path don't change the snapshot; wait_path is not
			// cleared.
			playing_path = new LinkedList<UserAction>(wait_path);
		}
	}

	/** Returns the playing path padded to six pairs and clears it. */
	public String getPlayingPath() {
		final int pair = 6;
		StringBuffer sb = new StringBuffer();
		sb.append(getPath(playing_path));
		// Pads to six entries. For example, 2 actions get 4 pairs of empty quoted values, and no
		// actions give 6 pairs with no leading comma. With 6 or more actions no padding is added,
		// and nothing is cut off.
		for (int i = 0; i < pair - playing_path.size(); i++) {// pad the remaining pairs
			sb.append((sb.length() > 0 ? "," : "") + UserAction.addQuotes(null) + ","
					+ UserAction.addQuotes(null));
		}
		// Clearing means a second call before another program starts returns only the padding.
		playing_path.clear();
		return sb.toString();
	}

	/**
	 * Joins each action's string form with commas; an empty list gives an empty string.
	 */
	private static String getPath(List<UserAction> lst) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lst.size(); i++) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(lst.get(i));
		}
		return sb.toString();
	}

	public static void log(String str) {
	}
}
