/*
 * Holds one subcategory in the node tree and manages its child list, which holds either channel or
 * album nodes. The list is loaded lazily from the local database through DataManager request keys,
 * written back by the save and update methods, and merged with incoming nodes from InfoManager
 * node events. Merges key on channelId or albumId, compared case-insensitively. After a list event
 * is merged, the node posts itself to InfoManager's data-store handler. Both restore methods share
 * one set of transient flags, so only the first restore call on an instance queries the database.
 */
package fm.qingting.qtradio.model;

import android.os.Message;
import android.util.Log;

import fm.qingting.framework.data.DataManager;
import fm.qingting.framework.data.IResultToken;
import fm.qingting.framework.data.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubCategoryNode extends Node {
    /**
     * Child list shared by the channel and album paths; it may hold ChannelNode or AlbumNode
     * entries, and it is transient, so it is not part of the node's serialized state.
     */
    public transient List<Node> mLstChannelNodes;
    public String id = "";
    public String categoryId = "";
    public String parentId = "";
    public String name;
    public String subType = "";
    public int hasChild = 0;
    public String desc = "好听的分类";
    public String thumb = "";
    /**
     * hasRestoredItems makes restoring one-shot per instance, and hasRestoredSuccess records
     * whether that single query returned a non-empty list.
     */
    private transient boolean hasRestoredItems = false;
    private transient boolean hasRestoredCategory = false;
    private transient boolean hasRestoredSuccess = false;

    public SubCategoryNode() {
        nodeName = "subcategory";
    }

    /**
     * Compares id, categoryId and name ignoring case; parentId, subType and the child list play no
     * part.
     */
    public boolean isPartialEqual(SubCategoryNode right) {
        return (right != null) && (id.equalsIgnoreCase(right.id)) && (categoryId.equalsIgnoreCase(right.categoryId)) && (name.equalsIgnoreCase(right.name));
    }

    /**
     * Copies the identifying fields, but the clone points at the same child list object, so adding
     * or removing children through either node affects both. desc is not copied and keeps its
     * default.
     */
    public Node partialClone() {
        SubCategoryNode theClone = new SubCategoryNode();
        theClone.id = id;
        theClone.categoryId = categoryId;
        theClone.parentId = parentId;
        theClone.name = name;
        theClone.subType = subType;
        theClone.hasChild = hasChild;
        theClone.thumb = thumb;

        theClone.mLstChannelNodes = mLstChannelNodes;
        return theClone;
    }

    /**
     * Only a null list triggers a restore, and because restoring runs at most once, a list that is
     * still null afterwards is returned as null on later calls.
     */
    public List<Node> getLstChannels() {
        if (mLstChannelNodes == null) {
            restoreChannelFromDB();
        }
        return mLstChannelNodes;
    }

    public void setLstChannels(List<Node> lstNodes) {
        this.mLstChannelNodes = lstNodes;
    }

    public boolean hasChannelItem() {
        return subType != null && subType.equalsIgnoreCase("channel");
    }

    /**
     * If the flag is already set, this returns the cached outcome without querying, even when the
     * earlier call was restoreAlbumFromDB.
     */
    public boolean restoreChannelFromDB() {
        if (hasRestoredItems) {
            return hasRestoredSuccess;
        }
        hasRestoredItems = true;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("catid", id);
        IResultToken resultToken = DataManager.getInstance().getData("getdb_channel_node", null, param);
        List<Node> res = null;
        Result result = resultToken.getResult();
        if (result.getSuccess()) {
            res = (List<Node>) result.getData();
        }
        // An empty or failed query leaves the current list alone, so a list set earlier by
        // setLstChannels or an event is still filtered below and makes this return true.
        if (res != null && res.size() != 0) {
            hasRestoredSuccess = true;
            mLstChannelNodes = res;
        }
        if (mLstChannelNodes == null || mLstChannelNodes.size() == 0) {
            return false;
        } else {
            // drop channels named "电台故障", attach the rest to this node
            for (int i = mLstChannelNodes.size() - 1; i >= 0; i--) {
                // Iterating from the end lets remove(i) run without skipping entries. With three
                // nodes and index 1 removed, index 0 is still visited next. Every entry is cast to
                // ChannelNode.
                ChannelNode cn = (ChannelNode) mLstChannelNodes.get(i);
                if (cn.name.trim().equalsIgnoreCase("电台故障")) {
                    mLstChannelNodes.remove(i);
                } else {
                    mLstChannelNodes.get(i).parent = this;
                }
            }
            return true;
        }
    }

    /**
     * Sends the whole current list keyed by this node's id; the list is not checked for null or
     * empty here.
     */
    public void updateChannelToDB() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("catid", id);
        param.put("nodes", mLstChannelNodes);
        DataManager.getInstance().getData("updatedb_channel_node", null, param);
    }

    /**
     * Deletes stored albums by categoryId, not id, and then re-inserts the current list. Note that
     * restoreAlbumFromDB reads by id.
     */
    public void updateAlbumToDB() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("catid", categoryId);
        DataManager.getInstance().getData("deletedb_album_node", null, param);
        saveAlbumToDB();
        Log.w("SubCategoryNode", "Compelete update Albums to Database, category id:" + categoryId);
    }

    /**
     * Does nothing for a null or empty list. Otherwise each channel's getSourceUrls is invoked
     * before the list is passed to the insert request keyed by id.
     */
    private void saveChannelToDB() {
        if (mLstChannelNodes == null || mLstChannelNodes.size() == 0) {
            return;
        }
        for (int i = 0; i < mLstChannelNodes.size(); i++) {
            ChannelNode cNode = (ChannelNode) mLstChannelNodes.get(i);
            cNode.getSourceUrls();
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("catid", id);
        param.put("nodes", mLstChannelNodes);
        DataManager.getInstance().getData("insertdb_channel_node", null, param);
    }

    /**
     * Shares its one-shot flags with restoreChannelFromDB, and unlike that method it filters
     * nothing; it only sets each node's parent.
     */
    public boolean restoreAlbumFromDB() {
        if (hasRestoredItems) {
            return hasRestoredSuccess;
        }
        hasRestoredItems = true;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("catid", id);
        IResultToken resultToken = DataManager.getInstance().getData("getdb_album_node", null, param);
        List<Node> res = null;
        Result result = resultToken.getResult();
        if (result.getSuccess()) {
            res = (List<Node>) result.getData();
        }
        if (res != null && res.size() != 0) {
            hasRestoredSuccess = true;
            mLstChannelNodes = res;
        }
        if (mLstChannelNodes == null || mLstChannelNodes.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < mLstChannelNodes.size(); i++) {
                mLstChannelNodes.get(i).parent = this;
            }
            return true;
        }
    }

    /**
     * The insert request carries only the nodes, with no catid key.
     */
    private void saveAlbumToDB() {
        if (mLstChannelNodes == null || mLstChannelNodes.size() == 0) {
            return;
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("nodes", mLstChannelNodes);
        DataManager.getInstance().getData("insertdb_album_node", null, param);
    }

    /**
     * Picks the channel or album insert from the first element's nodeName, so a mixed list is
     * saved entirely by one path. A list whose first element is neither type is not saved. Every
     * path returns false.
     */
    @Override
    public boolean saveChildToDB() {
        if (mLstChannelNodes == null || mLstChannelNodes.size() == 0) {
            return false;
        }
        if (mLstChannelNodes.get(0).nodeName.equalsIgnoreCase("channel")) {
            saveChannelToDB();
        } else if (mLstChannelNodes.get(0).nodeName.equalsIgnoreCase("album")) {
            saveAlbumToDB();
        }
        return false;
    }

    /**
     * Accepts only nodes named channel; all other node types are ignored.
     */
    public void addNode(Node node) {
        if (node == null) {
            return;
        }
        if (node.nodeName.equalsIgnoreCase("channel")) {
            ChannelNode p = (ChannelNode) node;
            // A channel with channelType 0 and no mTranscode is rejected before any parent check.
            if (p.channelType == 0 && p.mTranscode == null) {
                return;
            }
            // The node is attached only when its parentId matches this id ignoring case. A
            // matching channelId merges into the existing entry, and the incoming object is
            // discarded.
            if (p.parentId.equalsIgnoreCase(id)) {
                if (mLstChannelNodes != null) {
                    for (int i = 0; i < mLstChannelNodes.size(); i++) {
                        if (((ChannelNode) mLstChannelNodes.get(i)).channelId.equalsIgnoreCase(p.channelId)) {
                            ((ChannelNode) mLstChannelNodes.get(i)).updatePartialInfo(p);
                            return;
                        }
                    }
                    p.parent = this;
                    mLstChannelNodes.add(p);
                } else {
                    // The list is created lazily on the first accepted channel.
                    mLstChannelNodes = new ArrayList<Node>();
                    p.parent = this;
                    mLstChannelNodes.add(p);
                }
            }
        }
    }

    /**
     * Sub-category events insert into the tree only for a matching parentId, while all three
     * single-channel events route to addNode, which applies its own filters.
     */
    @Override
    public void onNodeUpdated(Node node, String type) {
        if ((node == null) || (type == null)) {
            return;
        }
        if (type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_SUB_CATEGORY)) {
            if (node.nodeName.equalsIgnoreCase("subcategory")) {
                SubCategoryNode p = (SubCategoryNode) node;
                if (p.parentId.equalsIgnoreCase(id)) {
                    this.insertChildAtEnd(node);
                }
            }
        } else if (type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_LIVE_CHANNEL)) {
            this.addNode(node);
        } else if (type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_ONDEMAND_CHANNEL)) {
            this.addNode(node);
        } else if (type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_VIRTUAL_CHANNEL)) {
            this.addNode(node);
        }
    }

    @Override
    public void onNodeUpdated(List<Node> lstNodes, String type) {
        if ((lstNodes == null) || (type == null)) {
            return;
        }
        // Stops at the first node with a different parentId, so the list must have this node's
        // children first. With parents [this, other, this], only the first node is inserted.
        if (type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_SUB_CATEGORY_LIST)) {
            for (int i = 0; i < lstNodes.size(); i++) {
                SubCategoryNode p = (SubCategoryNode) lstNodes.get(i);
                if (p.parentId.equalsIgnoreCase(id)) {
                    this.insertChildAtEnd(p);
                } else {
                    break;
                }
            }
        } else if (type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_CHANNEL_LIST)) {
            if (lstNodes == null || lstNodes.size() <= 0) {
                return;
            }
            // Only the first element's parentId is checked; the whole list is assumed to share it.
            ChannelNode p = (ChannelNode) lstNodes.get(0);
            if (p.parentId.equalsIgnoreCase(id)) {
                if (mLstChannelNodes == null) {
                    // With no list yet, the incoming list object itself is adopted. Each channel's
                    // categoryId is set to this node's parentId.
                    mLstChannelNodes = lstNodes;
                    for (int i = 0; i < mLstChannelNodes.size(); i++) {
                        ((ChannelNode) mLstChannelNodes.get(i)).categoryId = parentId;
                        mLstChannelNodes.get(i).parent = this;
                    }
                } else {
                    // With channel-cache deletion enabled, the old list is cleared and then
                    // replaced by the incoming list, instead of being merged.
                    if (InfoManager.getInstance().enableDelChannelCache()) {
                        mLstChannelNodes.clear();
                        mLstChannelNodes = lstNodes;
                        for (int i = 0; i < mLstChannelNodes.size(); i++) {
                            ((ChannelNode) mLstChannelNodes.get(i)).categoryId = parentId;
                            mLstChannelNodes.get(i).parent = this;
                        }
                    } else {
                        for (int i = 0; i < lstNodes.size(); i++) {
                            ((ChannelNode) lstNodes.get(i)).categoryId = parentId;
                            int j = 0;
                            for (j = 0; j < mLstChannelNodes.size(); j++) {
                                if (((ChannelNode) mLstChannelNodes.get(j)).channelId.equalsIgnoreCase(((ChannelNode) lstNodes.get(i)).channelId)) {
                                    ((ChannelNode) mLstChannelNodes.get(j)).updatePartialInfo(((ChannelNode) lstNodes.get(i)));
                                    break;
                                }
                            }
                            // The inner loop reaching the end means no channelId matched, so a
                            // fresh ChannelNode is filled from the incoming one. Because appended
                            // nodes join the searched list, a channelId repeated in the incoming
                            // list merges into the first copy rather than being added twice.
                            if (j == mLstChannelNodes.size()) {
                                ChannelNode temp = new ChannelNode();
                                temp.updatePartialInfo(((ChannelNode) lstNodes.get(i)));
                                temp.parent = this;
                                mLstChannelNodes.add(temp);
                            }
                        }
                    }

                }
                // what = 1 is posted whenever the parent matched, whichever merge branch ran; this
                // channel path does not sort.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = this;
                InfoManager.getInstance().getDataStoreHandler().sendMessage(msg);
            }
        } else if (type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_VIRTUAL_CHANNEL_LIST)) {
            if (lstNodes == null || lstNodes.size() <= 0) {
                return;
            }
            // Follows the channel-list flow without touching categoryId, and it sorts by
            // NodeRankComparator only after an in-place merge, not after adopting or replacing the
            // list.
            ChannelNode p = (ChannelNode) lstNodes.get(0);
            if (p.parentId.equalsIgnoreCase(id)) {
                if (mLstChannelNodes == null) {
                    mLstChannelNodes = lstNodes;
                    for (int i = 0; i < mLstChannelNodes.size(); i++) {
                        mLstChannelNodes.get(i).parent = this;
                    }
                } else {
                    if (InfoManager.getInstance().enableDelChannelCache()) {
                        mLstChannelNodes.clear();
                        mLstChannelNodes = lstNodes;
                        for (int i = 0; i < mLstChannelNodes.size(); i++) {
                            mLstChannelNodes.get(i).parent = this;
                        }
                    } else {
                        for (int i = 0; i < lstNodes.size(); i++) {
                            int j = 0;
                            for (j = 0; j < mLstChannelNodes.size(); j++) {
                                if (((ChannelNode) mLstChannelNodes.get(j)).channelId.equalsIgnoreCase(((ChannelNode) lstNodes.get(i)).channelId)) {
                                    ((ChannelNode) mLstChannelNodes.get(j)).updatePartialInfo(((ChannelNode) lstNodes.get(i)));
                                    break;
                                }
                            }
                            if (j == mLstChannelNodes.size()) {
                                ChannelNode temp = new ChannelNode();
                                temp.updatePartialInfo(((ChannelNode) lstNodes.get(i)));
                                temp.parent = this;
                                mLstChannelNodes.add(temp);
                            }
                        }
                        Collections.sort(mLstChannelNodes, new NodeRankComparator());
                    }

                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = this;
                InfoManager.getInstance().getDataStoreHandler().sendMessage(msg);
            }
        } else if (type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_ALBUM_LIST)) {
            if (lstNodes == null || lstNodes.size() <= 0) {
                return;
            }
            // Albums have no cache-clear option: an existing list is always merged by albumId, new
            // albums are copied into fresh AlbumNode objects, and the list is re-sorted by rank.
            AlbumNode p = (AlbumNode) lstNodes.get(0);
            if (p.parentId.equalsIgnoreCase(id)) {
                if (mLstChannelNodes == null) {
                    mLstChannelNodes = lstNodes;
                    for (int i = 0; i < mLstChannelNodes.size(); i++) {
                        mLstChannelNodes.get(i).parent = this;
                    }
                } else {
                    for (int i = 0; i < lstNodes.size(); i++) {
                        int j = 0;
                        for (j = 0; j < mLstChannelNodes.size(); j++) {
                            if (((AlbumNode) mLstChannelNodes.get(j)).albumId.equalsIgnoreCase(((AlbumNode) lstNodes.get(i)).albumId)) {
                                ((AlbumNode) mLstChannelNodes.get(j)).updatePartialInfo(((AlbumNode) lstNodes.get(i)));
                                break;
                            }
                        }
                        if (j == mLstChannelNodes.size()) {
                            AlbumNode temp = new AlbumNode();
                            temp.updatePartialInfo(((AlbumNode) lstNodes.get(i)));
                            temp.parent = this;
                            mLstChannelNodes.add(temp);
                        }
                    }
                    Collections.sort(mLstChannelNodes, new NodeRankComparator());
                }
                Message msg = new Message();
                // Album updates post what = 3 instead of the 1 used for channel lists.
                msg.what = 3;
                msg.obj = this;
                InfoManager.getInstance().getDataStoreHandler().sendMessage(msg);
            }
        }
    }
}
