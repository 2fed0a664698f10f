/*
 * A node that keeps the latest activity list delivered through the node update callback.
 */
package fm.qingting.qtradio.model;

import java.util.List;

/**
 * The activity list, as last loaded.
 */
public class ActivityInfoNode extends Node {
	public List<Node> mLstActivities;

	public ActivityInfoNode() {
		nodeName = "activityinfo";
	}

	@Override
	public void onNodeUpdated(List<Node> lstNodes, String type) {
		// Replaces the whole list on ADD_ACTIVITY_LIST; other types and a null list leave the
		// previous one.
		if (lstNodes != null && type != null
				&& type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_ACTIVITY_LIST))
			mLstActivities = lstNodes;
	}
}
