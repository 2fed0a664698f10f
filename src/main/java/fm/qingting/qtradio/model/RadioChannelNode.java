/*
 * One tuned station and, once it arrives, its schedule. onNodeUpdated attaches a schedule only
 * when its meta channelId matches this station. Until then, getCurrentPlayingProgramNode hands out
 * an all-day placeholder program.
 */
package fm.qingting.qtradio.model;

import java.util.Calendar;

/**
 * A station found by the FM tuner. freq is in kHz; channelId and channelName come from the radio
 * info of the user's city.
 */
public class RadioChannelNode extends Node {
	public String channelId;
	public String channelName;
	public String freq;
	/**
	 * Marked transient, like programNodeTemp, so Java serialization leaves the schedule and the
	 * placeholder out.
	 */
	public transient ProgramsScheduleListNode mProgramsScheduleNode;
	private transient ProgramNode programNodeTemp;

	public RadioChannelNode() {
		nodeName = "radiochannel";
	}

	/**
	 * The program on air at nowMs; a placeholder (not available) while no schedule is loaded.
	 */
	public ProgramNode getCurrentPlayingProgramNode(long nowMs) {
		if (mProgramsScheduleNode != null)
			return mProgramsScheduleNode.getCurrentPlayingProgram(nowMs);
		// Built once and then reused. Its title comes from channelName, or from freq when there is
		// no name, as they stand at the first call.
		if (programNodeTemp == null) {
			programNodeTemp = new ProgramNode();
			programNodeTemp.title = channelName != null ? channelName : freq;
			programNodeTemp.broadcastTime = "00:00";
			programNodeTemp.broadcastEndTime = "23:59";
			programNodeTemp.available = false;
			programNodeTemp.programId = "0";
			programNodeTemp.broadcastDuration = programNodeTemp.getDuration();
			programNodeTemp.parent = this;
		}
		return programNodeTemp;
	}

	/**
	 * The days to load the schedule for: yesterday, today and tomorrow in Calendar numbering,
	 * e.g. "1,2,3" on a Monday.
	 */
	public String getProgramsDuraion() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Wraps around the week: on Sunday (1) this gives "7,1,2", and on Saturday (7) it gives
		// "6,7,1".
		int prev = day == Calendar.SUNDAY ? Calendar.SATURDAY : day - 1;
		int next = day == Calendar.SATURDAY ? Calendar.SUNDAY : day + 1;
		return prev + "," + day + "," + next;
	}

	@Override
	public void onNodeUpdated(Node node, String type) {
		if (node == null || type == null
				|| !type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_PROGRAMS_SCHEDULE))
			return;
		ProgramsScheduleListNode p = (ProgramsScheduleListNode) node;
		// A schedule for another channel is ignored. The match ignores case and needs both meta
		// and its channelId to be set.
		if (p.meta != null && p.meta.channelId != null && p.meta.channelId.equalsIgnoreCase(channelId)) {
			mProgramsScheduleNode = p;
			p.parent = this;
			// Programs get the station itself as parent, not their day node, so a program leads
			// straight back to its station.
			for (ProgramsScheduleNode day : p.mLstProgramsScheduleNodes) {
				for (ProgramNode program : day.mLstPrograms)
					program.parent = this;
			}
		}
	}
}
