/*
 * Holds the data for one day of a schedule. RadioChannelNode sets the parent of each listed
 * program to the station, not to this node.
 */
package fm.qingting.qtradio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The programs of one day. dayOfWeek uses Calendar numbering (Sunday = 1).
 */
public class ProgramsScheduleNode extends Node {
	public int dayOfWeek;
	public List<ProgramNode> mLstPrograms = new ArrayList<ProgramNode>();

	public ProgramsScheduleNode() {
		nodeName = "programsschedule";
	}
}
