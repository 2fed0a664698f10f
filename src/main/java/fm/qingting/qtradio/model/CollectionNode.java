/*
 * Keeps the favourite channels in memory, stores them in the personal-centre store and announces
 * each change. init loads the store. Add, delete, reorder and the migration helpers edit the list,
 * then changed saves it and posts a type 0 update from the root on the main thread. Only nodes
 * named "channel" enter the list. A channel is identified by its channelId, so adding the same
 * channel twice keeps one entry.
 */
package fm.qingting.qtradio.model;

import android.os.Handler;
import android.os.Looper;

import fm.qingting.qtradio.data.LocalStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite channels in rank order. Each favourite is a copy of the channel, with this node as its
 * parent and its place in the list as its rank. A change is saved at once and told to the root's
 * info-update listeners as type 0.
 */
public class CollectionNode extends Node {
    private static final String ENTITY = "collection";
    // where favourites were kept before the collection
    private static final String OLD_ENTITY = "favourite_channels";

    /**
     * Replaced whole by setFavouriteNodes and edited in place by the other methods; holds only
     * ChannelNode objects.
     */
    private List<Node> mLstFavNodes = new ArrayList<Node>();

    public CollectionNode() {
        nodeName = "collection";
    }

    public void init() {
        mLstFavNodes.clear();
        for (Object item : PersonalCenterNode.restore(ENTITY)) {
            Node node = (Node) item;
            // Restored nodes get no sibling links, and their parent is set to this instance.
            node.parent = this;
            node.prevSibling = null;
            node.nextSibling = null;
            mLstFavNodes.add(node);
        }
    }

    public void saveToDB() {
        PersonalCenterNode.store(ENTITY, mLstFavNodes);
    }

    /**
     * A new list on every call; the nodes are the collection's own, so ranks set on them reach
     * the collection.
     */
    public List<Node> getFavouriteNodes() {
        return new ArrayList<Node>(mLstFavNodes);
    }

    /** The list's order becomes the rank order. */
    public void setFavouriteNodes(List<Node> nodes) {
        // Builds a new list and drops non-channel nodes; the given nodes are kept as they are, not
        // copied. For [A, an album, B], A gets rank 0 and B rank 1.
        mLstFavNodes = new ArrayList<Node>();
        if (nodes != null) {
            for (Node node : nodes) {
                if (node.nodeName.equalsIgnoreCase("channel")) {
                    ((ChannelNode) node).rank = mLstFavNodes.size();
                    node.parent = this;
                    mLstFavNodes.add(node);
                }
            }
        }
        // Saves and notifies even when nothing changed.
        changed();
    }

    /** Only channels are kept; one already in the collection is not added again. */
    public void addFavNode(Node node) {
        if (add(node))
            changed();
    }

    /**
     * True only when a channel with the same channelId was found and removed.
     */
    public boolean deleteFavNode(Node node) {
        if (node == null || !node.nodeName.equalsIgnoreCase("channel"))
            return false;
        // Matches by channelId, so a different ChannelNode object for the same channel also
        // deletes it.
        int index = indexOf(((ChannelNode) node).channelId);
        if (index == -1)
            return false;
        mLstFavNodes.remove(index);
        changed();
        return true;
    }

    public boolean isExisted(Node node) {
        if (node == null || !node.nodeName.equalsIgnoreCase("channel"))
            return false;
        return indexOf(((ChannelNode) node).channelId) != -1;
    }

    public boolean isExisted(String channelId) {
        return indexOf(channelId) != -1;
    }

    public boolean hasDelOldCollection() {
        // True when the old store is empty, whether or not it ever held anything.
        return PersonalCenterNode.restore(OLD_ENTITY).size() == 0;
    }

    /** Moves the favourites of the old store into the collection and empties the old store. */
    public void collectOldFavouriteChannels() {
        boolean added = false;
        // add skips channels already favoured and ignores non-channel entries.
        for (Object item : PersonalCenterNode.restore(OLD_ENTITY))
            added |= add((Node) item);
        // Empties the old store even when nothing was added, so a second call has nothing to move.
        PersonalCenterNode.store(OLD_ENTITY, new ArrayList<Node>());
        if (added)
            changed();
    }

    /** Drops the favoured virtual channels (channelType 1). */
    public void removeOldFavoredVirtual() {
        boolean removed = false;
        // Walks backwards, so a removal does not shift the entries still to visit.
        for (int i = mLstFavNodes.size() - 1; i >= 0; i--) {
            if (((ChannelNode) mLstFavNodes.get(i)).channelType == 1) {
                mLstFavNodes.remove(i);
                removed = true;
            }
        }
        if (removed)
            changed();
    }

    /** The answer to get_new_version_collection: the channels that replace old subscriptions. */
    @Override
    public void onNodeUpdated(List<Node> lstNodes, String type) {
        // Other types are ignored; each channel received goes through add, so a known one is not
        // added twice.
        if (!type.equalsIgnoreCase("get_new_version_collection") || lstNodes == null)
            return;
        boolean added = false;
        for (Node node : lstNodes)
            added |= add(node);
        if (added)
            changed();
    }

    private boolean add(Node node) {
        if (node == null || !node.nodeName.equalsIgnoreCase("channel")
                || isExisted(((ChannelNode) node).channelId))
            return false;
        // Keeps a copy, so later changes to the caller's node do not alter the favourite.
        ChannelNode fav = (ChannelNode) LocalStore.copy(node);
        fav.rank = 0;
        // Sets the rank one above the highest existing rank, or 0 for an empty list: ranks 0 and 2
        // give 3.
        for (Node n : mLstFavNodes) {
            if (((ChannelNode) n).rank >= fav.rank)
                fav.rank = ((ChannelNode) n).rank + 1;
        }
        fav.parent = this;
        mLstFavNodes.add(fav);
        return true;
    }

    private int indexOf(String channelId) {
        // A null id matches nothing, so a channel without a channelId counts as absent.
        if (channelId == null)
            return -1;
        for (int i = 0; i < mLstFavNodes.size(); i++) {
            if (channelId.equals(((ChannelNode) mLstFavNodes.get(i)).channelId))
                return i;
        }
        return -1;
    }

    /**
     * The listeners hear of a change after the caller has drawn its own (the player's heart flips
     * itself, then reads the collection again).
     */
    private void changed() {
        // Saved on the calling thread before any listener is told.
        saveToDB();
        // Posted rather than called, so listeners run after the current main-thread work even when
        // changed runs on that thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InfoManager.getInstance().root().dispatchInfoUpdate(0);
            }
        });
    }
}
