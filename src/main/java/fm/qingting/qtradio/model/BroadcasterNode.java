/*
 * A model node for a broadcaster, filled from an AuthorItem, that checks itself against the ring
 * tone list held under InfoManager's root.
 */
package fm.qingting.qtradio.model;

import java.util.List;

public class BroadcasterNode extends Node {
	public String broadcasterId;
	public String nick;
	// image URL
	public String avatar;
	// weibo uid
	public String vuid;

	public BroadcasterNode() {
		nodeName = "broadcaster";
	}

	/**
	 * True when the ring tone list holds this broadcaster.
	 */
	public boolean hasRingTone() {
		// Reads the root's ring tone node on each call, so InfoManager's tree must already exist.
		List<Node> lstRingTones = InfoManager.getInstance().root().mRingToneInfoNode.getRingToneList();
		if (lstRingTones == null || broadcasterId == null)
			return false;
		for (Node node : lstRingTones) {
			// Matches ids ignoring case; entries of other node types are skipped.
			if (node instanceof BroadcasterNode
					&& broadcasterId.equalsIgnoreCase(((BroadcasterNode) node).broadcasterId))
				return true;
		}
		return false;
	}

	public void updateInfoByAuthor(AuthorItem author) {
		if (author == null)
			return;
		// Copies all four fields, so nulls in the author clear earlier values.
		broadcasterId = author.id;
		nick = author.name;
		avatar = author.avatar;
		vuid = author.vuid;
	}
}
