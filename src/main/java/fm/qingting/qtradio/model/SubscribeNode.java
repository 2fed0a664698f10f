/*
 * Keeps a list of subscribed nodes under one storage key: init loads it through
 * PersonalCenterNode.restore, and every change made here writes the whole list back with saveToDB.
 * Subclasses choose the key and expose the wipe.
 */
package fm.qingting.qtradio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Albums subscribed the old way, kept until the collection upgrade takes them over.
 */
public class SubscribeNode extends Node {
    private final String mEntity;
    private List<Node> mLstSubscribeNodes = new ArrayList<Node>();

    SubscribeNode(String entity) {
        nodeName = entity;
        mEntity = entity;
    }

    public void init() {
        // Cleared first so that calling init again replaces the list instead of appending a second
        // copy.
        mLstSubscribeNodes.clear();
        for (Object item : PersonalCenterNode.restore(mEntity))
            mLstSubscribeNodes.add((Node) item);
    }

    public void saveToDB() {
        PersonalCenterNode.store(mEntity, mLstSubscribeNodes);
    }

    public List<Node> getSubscribeNodes() {
        // Returns a new list, so adding to or removing from it leaves the stored list unchanged.
        return new ArrayList<Node>(mLstSubscribeNodes);
    }

    /** An album already subscribed is not added again. */
    public void addSubscribeNode(Node node) {
        if (node == null || !node.nodeName.equalsIgnoreCase("album"))
            return;
        String albumId = ((AlbumNode) node).albumId;
        for (Node n : mLstSubscribeNodes) {
            if (albumId != null && albumId.equals(((AlbumNode) n).albumId))
                return;
        }
        mLstSubscribeNodes.add(node);
        saveToDB();
    }

    protected void deleteAll() {
        mLstSubscribeNodes.clear();
        saveToDB();
    }
}
