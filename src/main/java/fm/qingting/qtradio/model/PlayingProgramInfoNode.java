/*
 * Updated only through the node-event callback, which keeps the list as given.
 */
package fm.qingting.qtradio.model;

import java.util.List;

/**
 * The programs on air now, as last loaded for a set of channels.
 */
public class PlayingProgramInfoNode extends Node {
	public List<Node> mLstPlayingPrograms;

	public PlayingProgramInfoNode() {
		nodeName = "playingprograminfo";
	}

	@Override
	public void onNodeUpdated(List<Node> lstNodes, String type) {
		// Other event types and a null list leave the previous list in place.
		if (lstNodes != null && type != null
				&& type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_CURRENT_PLAYING_PROGRAMS))
			mLstPlayingPrograms = lstNodes;
	}
}
