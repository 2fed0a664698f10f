/*
 * Holds a ring tone list handed in from outside. The getter returns null until setRingToneList is
 * called, and returns the same list object after that.
 */
package fm.qingting.qtradio.model;

import java.util.List;

/**
 * The ring tone list: broadcasters whose voice can be used as an alarm sound.
 */
public class RingToneInfoNode extends Node {
	private List<Node> mLstRingTones;

	public RingToneInfoNode() {
		nodeName = "ringtoneinfo";
	}

	public void setRingToneList(List<Node> lstNodes) {
		mLstRingTones = lstNodes;
	}

	public List<Node> getRingToneList() {
		return mLstRingTones;
	}
}
