/*
 * Keeps the topics pushed to it and picks the one that applies to a program at a given moment.
 * onNodeUpdated appends the topics from each ADD_CURRENT_PROGRAM_TOPICS update.
 * getCurrentProgramTopic scans them all and prefers a match on the program over a global topic.
 */
package fm.qingting.qtradio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics loaded for the programs being played.
 */
public class ProgramTopicInfoNode extends Node {
	/**
	 * The list only grows: each update appends to it and nothing here removes entries.
	 */
	private List<ProgramTopicNode> mLstTopics = new ArrayList<ProgramTopicNode>();

	public ProgramTopicInfoNode() {
		nodeName = "programtopicinfo";
	}

	/**
	 * The topic of the channel that applies at nowSec: one for the program, else a global one.
	 */
	public Node getCurrentProgramTopic(String programId, String channelId, long nowSec) {
		ProgramTopicNode global = null;
		for (ProgramTopicNode topic : mLstTopics) {
			if (topic.channelId == null || !topic.channelId.equalsIgnoreCase(channelId))
				continue;
			// The window is [startTime, endTime). With startTime 100 and endTime 200, nowSec 199
			// passes and nowSec 200 is skipped.
			if ((topic.startTime != 0 && nowSec < topic.startTime)
					|| (topic.endTime != 0 && nowSec >= topic.endTime))
				continue;
			// Only the first matching global topic is kept, so list order decides between globals.
			// A program match later in the list still wins over it.
			if (topic.type != null && topic.type.equalsIgnoreCase("global")) {
				if (global == null)
					global = topic;
			} else if (topic.programId != null && topic.programId.equalsIgnoreCase(programId)) {
				return topic;
			}
		}
		return global;
	}

	@Override
	public void onNodeUpdated(List<Node> lstNodes, String type) {
		if (lstNodes == null || type == null
				|| !type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_CURRENT_PROGRAM_TOPICS))
			return;
		for (Node node : lstNodes) {
			if (node instanceof ProgramTopicNode) {
				node.parent = this;
				mLstTopics.add((ProgramTopicNode) node);
			}
		}
	}
}
