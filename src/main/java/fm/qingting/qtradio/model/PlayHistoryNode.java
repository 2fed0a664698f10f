/*
 * Filled by PlayHistoryInfoNode.addPlayNode and read back by its init; it has no logic of its own.
 */
package fm.qingting.qtradio.model;

/**
 * One play-history entry: what was played, when (epoch seconds) and the channel or album name.
 */
public class PlayHistoryNode extends Node {
    public Node playNode;
    public long playTime;
    public String channelName;

    public PlayHistoryNode() {
        nodeName = "playhistory";
    }
}
