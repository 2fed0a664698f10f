/*
 * Holds the data for one topic. ProgramTopicInfoNode matches its channelId, programId and type
 * ignoring case, and checks nowSec against its time window.
 */
package fm.qingting.qtradio.model;

/**
 * A topic shown for a program. type "global" means it is not tied to one program. startTime and
 * endTime (epoch seconds) bound when it applies; 0 leaves that side open.
 */
public class ProgramTopicNode extends Node {
	public String topic;
	public String type;
	public String programId;
	public String channelId;
	public long startTime;
	public long endTime;

	public ProgramTopicNode() {
		nodeName = "programtopic";
	}
}
