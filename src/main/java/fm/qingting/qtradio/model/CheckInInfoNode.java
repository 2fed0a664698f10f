/*
 * A node indexing check-in counts by program title. Entries arrive through the node update
 * callback and are looked up by exact title.
 */
package fm.qingting.qtradio.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Check-in counts by program title.
 */
public class CheckInInfoNode extends Node {
	private Map<String, CheckInNode> mapCheckIns = new HashMap<String, CheckInNode>();

	public CheckInInfoNode() {
		nodeName = "checkininfo";
	}

	public CheckInNode getCheckInNodeByName(String name) {
		if (name == null)
			return null;
		// The lookup is case-sensitive, unlike the type check in onNodeUpdated.
		return mapCheckIns.get(name);
	}

	@Override
	public void onNodeUpdated(Node node, String type) {
		if (node instanceof CheckInNode && type != null
				&& type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_CHECK_IN_STATUS)
				&& ((CheckInNode) node).name != null) {
			node.parent = this;
			// A later check-in with the same title replaces the earlier one.
			mapCheckIns.put(((CheckInNode) node).name, (CheckInNode) node);
		}
	}
}
