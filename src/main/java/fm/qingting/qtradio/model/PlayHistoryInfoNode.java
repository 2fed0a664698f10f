/*
 * Keeps the play history in memory and in the store. addPlayNode maps the played node to a key,
 * drops an older entry with that key, puts a new entry first and saves the whole list at once.
 * init rebuilds the list from stored maps of entry and owner, and saveToDB writes the same shape
 * back, so every change is saved immediately.
 */
package fm.qingting.qtradio.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What was played (PlayHistoryNode items), latest first, one entry per channel, album or radio
 * station. A program is stored with its channel or album.
 */
public class PlayHistoryInfoNode extends Node {
    private static final String ENTITY = "play_history";

    /**
     * Newest first, with at most one entry per key; addPlayNode keeps both rules.
     */
    private List<Node> mLstPlayHistory = new ArrayList<Node>();

    public PlayHistoryInfoNode() {
        nodeName = "playhistoryinfo";
    }

    @SuppressWarnings("unchecked")
    public void init() {
        mLstPlayHistory.clear();
        for (Object item : PersonalCenterNode.restore(ENTITY)) {
            // Each stored item is a map holding the entry under "node" and the program's channel
            // or album under "parent". saveToDB writes this same shape. The parent is relinked
            // here because Node links are transient.
            Map<String, Object> map = (Map<String, Object>) item;
            PlayHistoryNode node = (PlayHistoryNode) map.get("node");
            node.playNode.parent = (Node) map.get("parent");
            node.parent = this;
            mLstPlayHistory.add(node);
        }
    }

    public void saveToDB() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Node node : mLstPlayHistory) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("node", node);
            // ownerOf gives null when the played node's parent is neither a channel nor an album,
            // so only such programs keep an owner.
            map.put("parent", ownerOf(((PlayHistoryNode) node).playNode));
            items.add(map);
        }
        PersonalCenterNode.store(ENTITY, items);
    }

    /** The list the history screen shows. */
    public List<Node> getPlayHistoryNodes() {
        // Returns a copy, so callers can change the history only through add and delete.
        return new ArrayList<Node>(mLstPlayHistory);
    }

    /**
     * Puts the node first; an older entry of the same channel, album or station goes. Other kinds
     * of node are not recorded.
     */
    public void addPlayNode(Node node) {
        // Unkeyed nodes stop here, which also means getName below only ever sees the four kinds
        // that getKey accepts.
        String key = getKey(node);
        if (key == null)
            return;
        // Only the first match is removed; that is enough, since the list never holds two entries
        // with one key.
        for (int i = 0; i < mLstPlayHistory.size(); i++) {
            if (key.equals(getKey(((PlayHistoryNode) mLstPlayHistory.get(i)).playNode))) {
                mLstPlayHistory.remove(i);
                break;
            }
        }
        PlayHistoryNode history = new PlayHistoryNode();
        history.playNode = node;
        // Stored in seconds, not milliseconds.
        history.playTime = System.currentTimeMillis() / 1000;
        String name = getName(node);
        history.channelName = name != null ? name : "";
        history.parent = this;
        // For example, with history [channel 5, channel 7], playing a program of channel 7 gives
        // [channel 7 program, channel 5].
        mLstPlayHistory.add(0, history);
        saveToDB();
    }

    public void deletePlayHistoryNode(Node node) {
        // Neither Node nor PlayHistoryNode overrides equals, so only an entry object from this
        // list is removed. The store is rewritten only when something was removed.
        if (mLstPlayHistory.remove(node))
            saveToDB();
    }

    public String getLatestHistoryInfo() {
        if (mLstPlayHistory.size() == 0)
            return "暂无收听记录";
        return ((PlayHistoryNode) mLstPlayHistory.get(0)).channelName;
    }

    /** The channel or album a program belongs to, or null. */
    static Node ownerOf(Node node) {
        Node parent = node.parent;
        if (parent != null && (parent.nodeName.equalsIgnoreCase("channel")
                || parent.nodeName.equalsIgnoreCase("album")))
            return parent;
        return null;
    }

    /**
     * A program on a channel is keyed by that channel, so all programs of one channel share one
     * entry. An on-demand program is keyed by its album, or by its own id when it has no album;
     * for example, a program of album 12 gives "album12".
     */
    private static String getKey(Node node) {
        if (node == null)
            return null;
        if (node.nodeName.equalsIgnoreCase("channel")) {
            return "channel" + ((ChannelNode) node).channelId;
        } else if (node.nodeName.equalsIgnoreCase("program")) {
            if (node.parent != null && node.parent.nodeName.equalsIgnoreCase("channel"))
                return "channel" + ((ChannelNode) node.parent).channelId;
            return "channel" + ((ProgramNode) node).belongChannelId;
        } else if (node.nodeName.equalsIgnoreCase("ondemandprogram")) {
            OnDemandProgramNode program = (OnDemandProgramNode) node;
            return program.albumId != null ? "album" + program.albumId : "program" + program.programId;
        } else if (node.nodeName.equalsIgnoreCase("radiochannel")) {
            return "radio" + ((RadioChannelNode) node).freq;
        }
        return null;
    }

    private static String getName(Node node) {
        if (node.nodeName.equalsIgnoreCase("channel")) {
            return ((ChannelNode) node).name;
        } else if (node.nodeName.equalsIgnoreCase("program")) {
            if (node.parent != null && node.parent.nodeName.equalsIgnoreCase("channel"))
                return ((ChannelNode) node.parent).name;
            return ((ProgramNode) node).belongChannelName;
        } else if (node.nodeName.equalsIgnoreCase("ondemandprogram")) {
            if (node.parent != null && node.parent.nodeName.equalsIgnoreCase("album"))
                return ((AlbumNode) node.parent).title;
            return ((OnDemandProgramNode) node).title;
        }
        // Reached only for radio channels, because addPlayNode skips nodes that getKey does not
        // key.
        return ((RadioChannelNode) node).channelName;
    }
}
