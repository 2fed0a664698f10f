/*
 * Holds one category in a node tree and keeps two lists under it: subcategories, which are also
 * linked as children through insertChildAtEnd, and channel or album items in mLstChannelNodes. The
 * lists are filled in three ways: restored from the local database through DataManager queries,
 * pushed in by the onNodeUpdated callbacks, or built lazily from the child chain. The callbacks
 * merge or replace a list, point each item's parent at this node, and post a message carrying this
 * node to InfoManager's data-store handler. The save and update methods write the lists back
 * through DataManager insert, update and delete queries. Transient flags make each restore query
 * run only on the first call that checks that flag.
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

/**
 * A category can hold subcategories or items, and subType tells which: "category" or "channel" is
 * what getItemNodeById and hasChannelItem test for.
 */
public class CategoryNode extends Node
{
    public String id;
    /**
     * Key used by partialUpdate and getItemNodeById matching, and by the channel and album delete
     * queries, while the restore and subcategory queries use id.
     */
    public String categoryId;
    /**
     * Compared against this node's id by the subcategory and item callbacks, which ignore nodes
     * whose parent id differs.
     */
    public String parentId;
    public String name;
    public String subType;
    public String type;
    public String thumb;
    /**
     * Zero means no subcategories: getSubCategoryNodeByRegion then returns null, and
     * restoreChildFromDB treats such a subcategory as a leaf.
     */
    public int hasChild;
    /**
     * Left null until it is restored, received or built by getLstSubcategory; transient, so Java
     * serialization does not write it.
     */
    private transient List<Node> mLstSubcategoryNodes;
    /**
     * Holds ChannelNode or AlbumNode entries, never mixed by the code here; saveChildToDB picks
     * the table by looking only at the first entry's nodeName.
     */
    public transient List<Node> mLstChannelNodes;

    //----------------------------------Restore Statue-----------------------------
    private transient boolean hasRestoredItems = false;
    /**
     * Shared by restoreCategoryNodeFromDB and restoreChildFromDB, so whichever runs first blocks
     * the other; hasRestoredItems likewise gates both restoreChannelFromDB and restoreAlbumFromDB.
     */
    private transient boolean hasRestoredCategory = false;
    /**
     * All four restore methods write and return this one flag, so a success in one group is what a
     * repeat call in the other group reports.
     */
    private transient boolean hasRestoredSuccess = false;

    //=============================================Constructor====================================
    public CategoryNode()
    {
        super();
        // The channel and album code checks nodeName of other nodes, such as "channel", "album"
        // and "subcategory", to choose casts; this value is this node's tag.
        nodeName = "category";
    }

    //-------------------------------getLstSubcategory-----------------------------
    public List<Node> getLstSubcategory()
    {
        // The list is built only while it is empty, so once it has entries, children added later
        // through insertChildAtEnd do not appear here. If there are no children, the chain is
        // scanned again on every call.
        if(mLstSubcategoryNodes == null)
            mLstSubcategoryNodes = new ArrayList<Node>();
        if(mLstSubcategoryNodes.size() == 0)
        {
            // Walks the sibling chain from the first child in link order; the returned list is the
            // cached field itself, so callers that change it change this node's state.
            Node child = this.child;
            while(child != null)
            {
                mLstSubcategoryNodes.add(child);
                child = child.nextSibling;
            }
        }

        return mLstSubcategoryNodes;
    }

    /**
     * Copies five descriptive fields only when categoryId matches ignoring case; id, categoryId
     * and thumb are left as they are, and a null argument does nothing.
     */
    public void partialUpdate(CategoryNode cn)
    {
        if((cn == null) || (!cn.categoryId.equalsIgnoreCase(categoryId)))
            return;
        parentId = cn.parentId;
        name = cn.name;
        subType = cn.subType;
        type = cn.type;
        hasChild = cn.hasChild;
    }

    public boolean isPartialEqual(CategoryNode right)
    {
        // Equality here is a case-insensitive match of id, categoryId and name only; other fields
        // such as type or hasChild may differ.
        if((right == null) || (!this.id.equalsIgnoreCase(right.id)) || (!this.categoryId.equalsIgnoreCase(right.categoryId))
                || (!this.name.equalsIgnoreCase(right.name)))
            return false;

        return true;
    }

    //Whether it is Channel Node
    public boolean hasChannelItem()
    {
        if(subType == null)
            return false;

        if(subType.equalsIgnoreCase("channel"))
            return true;

        return false;
    }

    //------------------------------Get Item by ItemId-------------------------------------------
    public Node getItemNodeById(String id)
    {
        Node node = null;
        // Both null and the empty string return null before subType is read.
        if((id == null) || (id.equalsIgnoreCase("")))
            return node;

        // Subcategories are matched by categoryId and channels by channelId. The fields are read
        // directly, so a list that was never filled is not built here and finds nothing.
        if(subType.equalsIgnoreCase("category") && mLstSubcategoryNodes != null)
        {
            for(int i = 0; i < mLstSubcategoryNodes.size(); i++)
            {
                // The cast assumes every entry under a "category" subType is a SubCategoryNode.
                if(((SubCategoryNode) mLstSubcategoryNodes.get(i)).categoryId.equalsIgnoreCase(id))
                {
                    return mLstSubcategoryNodes.get(i);
                }
            }
        }
        else if(subType.equalsIgnoreCase("channel") && mLstChannelNodes != null)
        {
            for(int i = 0; i < mLstChannelNodes.size(); i++)
            {
                if(((ChannelNode) mLstChannelNodes.get(i)).channelId.equalsIgnoreCase(id))
                {
                    return mLstChannelNodes.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Returns the first subcategory, in list order, whose name starts with the argument; for
     * example "Bei" matches a subcategory named "Beijing". The match is case-sensitive, unlike
     * most comparisons here.
     */
    public Node getSubCategoryNodeByRegion(String name)
    {
        if(name == null)
            return null;
        // Only the stored list is searched, so a list never restored or received yields null even
        // when hasChild is set.
        if((hasChild == 0) || (mLstSubcategoryNodes == null))
            return null;
        for(int i = 0; i < mLstSubcategoryNodes.size(); i++)
        {
            if(((SubCategoryNode) mLstSubcategoryNodes.get(i)).name.startsWith(name))
            {
                return mLstSubcategoryNodes.get(i);
            }
        }
        return null;
    }

    //-----------------------------------DataBase Functional--------------------------------
    public boolean restoreCategoryNodeFromDB()
    {
        // The flag is set before the query, so a failed or empty first attempt is not retried.
        if(hasRestoredCategory)
            return hasRestoredSuccess;

        hasRestoredCategory = true;

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("parentid", id);
        IResultToken iToken = DataManager.getInstance().getData("getdb_subcategory_node", null, param);
        List<Node> res = null;
        Result result = iToken.getResult();
        if(result.getSuccess())
            res = (List<Node>) result.getData();

        // An empty result returns false and leaves hasRestoredSuccess unchanged, so repeat calls
        // keep returning its earlier value.
        if((res == null) || (res.size() <= 0))
            return false;

        //guojia
        for(int i = 0; i < res.size(); i++)
        {
            if(res.get(i) != null)
            {
                // Entries whose name equals either of the two listed names, ignoring case, are
                // dropped before the list is stored or linked.
                if(((SubCategoryNode) res.get(i)).name.equalsIgnoreCase("国家台") || (((SubCategoryNode) res.get(i)).name
                        .equalsIgnoreCase("网络")))
                {
                    res.remove(i);
                    // Stepping back keeps the index on the element that moved into the removed
                    // slot. For [X, N, Y] with N dropped: at i=1 N is removed, i becomes 0, then
                    // the loop moves to i=1, which is Y.
                    i--;
                }
            }
        }

        mLstSubcategoryNodes = res;

        for(int i = 0; i < mLstSubcategoryNodes.size(); i++)
        {
            // Each restored subcategory is also appended to the child chain, which is what
            // getLstSubcategory would walk.
            insertChildAtEnd(mLstSubcategoryNodes.get(i));
        }

        hasRestoredSuccess = true;

        return true;
    }

    @Override
    public boolean restoreChildFromDB()
    {
        // Repeat calls return the shared hasRestoredSuccess, which this method sets once it has
        // restored children.
        if(hasRestoredCategory)
            return hasRestoredSuccess;

        hasRestoredCategory = true;

        Map<String, Object> param = new HashMap<String, Object>();

        param.put("parentid", id);
        IResultToken iToken = DataManager.getInstance().getData("getdb_subcategory_node", null, param);

        List<Node> res = null;
        Result result = iToken.getResult();
        if(result.getSuccess())
            res = (List<Node>) result.getData();

        // Unlike restoreCategoryNodeFromDB, an empty result returns true here, while
        // hasRestoredSuccess stays as it was.
        if((res == null) || (res.size() <= 0))
            return true;

        mLstSubcategoryNodes = res;

        for(int i = 0; i < mLstSubcategoryNodes.size(); i++)
        {
            if(mLstSubcategoryNodes.get(i) != null)
            {
                insertChildAtEnd(mLstSubcategoryNodes.get(i));

                // Restoring goes down the tree: a subcategory with children restores its own
                // subcategories, and a leaf whose subType is "channel" loads its channels instead.
                // Leaves of other subTypes load nothing here.
                if(((SubCategoryNode) mLstSubcategoryNodes.get(i)).hasChild != 0)
                    mLstSubcategoryNodes.get(i).restoreChildFromDB();
                else
                {
                    if(((SubCategoryNode) mLstSubcategoryNodes.get(i)).subType.equalsIgnoreCase("channel"))
                    {
                        ((SubCategoryNode) mLstSubcategoryNodes.get(i)).restoreChannelFromDB();
                    }
                }
            }
        }

        hasRestoredSuccess = true;
        return true;
    }

    public boolean restoreChannelFromDB()
    {
        if(hasRestoredItems)
            return hasRestoredSuccess;
        hasRestoredItems = true;
        Map<String, Object> param = new HashMap<String, Object>();
        // Channels are queried by this node's id under the "catid" key.
        param.put("catid", id);
        IResultToken iToken = DataManager.getInstance().getData("getdb_channel_node", null, param);

        List<Node> res = null;
        Result result = iToken.getResult();
        if(result.getSuccess())
            res = (List<Node>) result.getData();
        // An empty result leaves any earlier mLstChannelNodes in place, so the method can still
        // return true and re-parent items added before by addNode or a callback.
        if((res == null) || (res.size() == 0))
        {

        }
        else
        {
            hasRestoredSuccess = true;
            mLstChannelNodes = res;
        }

        if((mLstChannelNodes == null) || (mLstChannelNodes.size() == 0))
            return false;

        for(int i = 0; i < mLstChannelNodes.size(); i++)
        {
            // Re-points every item at this node, including items already held from earlier.
            mLstChannelNodes.get(i).parent = this;
        }

        return true;
    }

    public boolean restoreAlbumFromDB()
    {
        if(hasRestoredItems)
            return hasRestoredSuccess;
        hasRestoredItems = true;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("catid", id);
        IResultToken iToken = DataManager.getInstance().getData("getdb_album_node", null, param);
        List<Node> res = null;
        Result result = iToken.getResult();
        // Unlike the channel restore, a null result is checked for here before success is read.
        if((result != null) && result.getSuccess())
            res = (List<Node>) result.getData();
        if((res == null) || (res.size() == 0))
        {

        }
        else
        {
            hasRestoredSuccess = true;
            mLstChannelNodes = res;
        }
        if((mLstChannelNodes == null) || (mLstChannelNodes.size() == 0))
            return false;
        for(int i = 0; i < mLstChannelNodes.size(); i++)
        {
            mLstChannelNodes.get(i).parent = this;
        }

        return true;
    }

    /**
     * Inserts the whole item list in one query; an empty or null list writes nothing.
     */
    private void saveAlbumToDB()
    {
        if((mLstChannelNodes != null) && (mLstChannelNodes.size() != 0))
        {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("nodes", mLstChannelNodes);
            DataManager.getInstance().getData("insertdb_album_node", null, param);
        }
    }

    private void saveChannelToDB()
    {
        if((mLstChannelNodes != null) && (mLstChannelNodes.size() != 0))
        {
            // A null type also skips this loop. getSourceUrls is called on each channel before the
            // insert, and its return value is not kept here.
            if((type != null) && (!type.equalsIgnoreCase("virtualchannel")))
            {
                for(int i = 0; i < mLstChannelNodes.size(); i++)
                {
                    ((ChannelNode) mLstChannelNodes.get(i)).getSourceUrls();
                }
            }

            Map<String, Object> param = new HashMap<String, Object>();

            param.put("nodes", mLstChannelNodes);
            DataManager.getInstance().getData("insertdb_channel_node", null, param);
        }
    }

    /**
     * Deletes the stored channels keyed by categoryId, then inserts the current list, so an empty
     * list leaves the table with no rows for this category.
     */
    public void updateChannelToDB()
    {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("catid", categoryId);
        DataManager.getInstance().getData("deletedb_channel_node", null, param);

        saveChannelToDB();

        Log.w("CategoryNode", "update Channels to Database, category id:" + categoryId);

    }

    /**
     * Same delete-then-insert order as updateChannelToDB, but against the album table.
     */
    public void updateAlbumToDB()
    {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("catid", categoryId);// delete all album data of the category
        DataManager.getInstance().getData("deletedb_album_node", null, param);

        saveAlbumToDB();

        Log.w("SubCategoryNode", "Compelete update Albums to Database, category id:" + categoryId);
    }

    public void updateSubCategoryToDB()
    {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("parentid", id);
        // The list is passed as it stands and may be null if it was never restored or received.
        param.put("nodes", mLstSubcategoryNodes);

        DataManager.getInstance().getData("updatedb_subcategory_node", null, param);
    }

    @Override
    public boolean saveChildToDB()
    {
        // Subcategories are written first, then each one saves its own children, so the whole
        // subtree under this node is written by one call.
        if((mLstSubcategoryNodes != null) && (mLstSubcategoryNodes.size() > 0))
        {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("nodes", mLstSubcategoryNodes);
            param.put("parentid", id);

            DataManager.getInstance().getData("insertdb_subcategory_node", null, param);

            for(int i = 0; i < mLstSubcategoryNodes.size(); i++)
            {
                // The cast assumes every subcategory entry is a SubCategoryNode.
                SubCategoryNode subcategory = (SubCategoryNode) mLstSubcategoryNodes.get(i);
                subcategory.saveChildToDB();
            }
        }

        if((mLstChannelNodes != null) && (mLstChannelNodes.size() != 0))
        {

            // Only the first item's nodeName picks the channel or album insert; a list led by any
            // other tag is not written. The method returns true in every case.
            if((mLstChannelNodes.get(0).nodeName.equalsIgnoreCase("channel")))
            {
                saveChannelToDB();
            }
            else if(mLstChannelNodes.get(0).nodeName.equalsIgnoreCase("album"))
            {
                saveAlbumToDB();
            }

        }
        return true;
    }

    /**
     * Adds one channel or album to mLstChannelNodes when its parentId equals this node's id. An
     * item already present, matched by channelId or albumId ignoring case, is updated in place
     * with updatePartialInfo rather than added twice.
     */
    public void addNode(Node node)
    {
        if(node == null)
            return;
        if(node.nodeName.equalsIgnoreCase("channel"))
        {
            ChannelNode p = (ChannelNode) node;
            // A channel whose channelType is 0 and whose mTranscode is null is ignored and never
            // stored.
            if((p.channelType == 0) && (p.mTranscode == null))
            {
                return;
            }
            if(p.parentId.equalsIgnoreCase(id))
            {
                if(mLstChannelNodes != null)
                {
                    for(int i = 0; i < mLstChannelNodes.size(); i++)
                    {
                        if(((ChannelNode) mLstChannelNodes.get(i)).channelId.equalsIgnoreCase(p.channelId))
                        {
                            ((ChannelNode) mLstChannelNodes.get(i)).updatePartialInfo(p);
                            return;
                        }
                    }

                    p.parent = this;
                    mLstChannelNodes.add(p);
                }
                else
                {
                    // The first item creates the list; later ones are appended after the duplicate
                    // scan.
                    mLstChannelNodes = new ArrayList<Node>();
                    p.parent = this;
                    mLstChannelNodes.add(p);
                }
            }
        }
        else if(node.nodeName.equalsIgnoreCase("album"))
        {
            AlbumNode p = (AlbumNode) node;
            // Albums have no type filter like the channel check above; only the parent id is
            // tested.
            if(p.parentId.equalsIgnoreCase(id))
            {
                if(mLstChannelNodes != null)
                {
                    for(int i = 0; i < mLstChannelNodes.size(); i++)
                    {
                        if(((AlbumNode) mLstChannelNodes.get(i)).albumId.equalsIgnoreCase(p.albumId))
                        {
                            ((AlbumNode) mLstChannelNodes.get(i)).updatePartialInfo(p);
                            return;
                        }
                    }

                    p.parent = this;
                    mLstChannelNodes.add(p);
                }
                else
                {
                    mLstChannelNodes = new ArrayList<Node>();
                    p.parent = this;
                    mLstChannelNodes.add(p);
                }
            }
        }
    }

    //------------------------------------Message Dealer----------------------------------------
    @Override
    public void onNodeUpdated(Node node, String type)
    {

        if((node == null) || (type == null))
            return;

        // A matching subcategory is linked into the child chain only; mLstSubcategoryNodes is not
        // touched, so getLstSubcategory shows it only while that list is still empty.
        if(type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_SUB_CATEGORY))
        {
            if(node.nodeName.equalsIgnoreCase("subcategory"))
            {
                SubCategoryNode p = (SubCategoryNode) node;
                if(p.parentId.equalsIgnoreCase(id))
                    insertChildAtEnd(node);
            }
        }
        else if(type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_LIVE_CHANNEL))
        {
            // Live, on-demand and virtual channel events all go through addNode, which sorts out
            // channels from albums by nodeName.
            addNode(node);
        }
        else if(type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_ONDEMAND_CHANNEL))
        {
            addNode(node);
        }
        else if(type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_VIRTUAL_CHANNEL))
        {
            addNode(node);
        }
    }

    @Override
    public void onNodeUpdated(List<Node> lstNodes, String type)
    {
        if((lstNodes == null) || (type == null))
            return;
        if(lstNodes.size() == 0)
            return;

        // For every list event only the first element's parentId is checked; the whole list is
        // taken if that one matches.
        if(type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_SUB_CATEGORY_LIST))
        {
            SubCategoryNode p = (SubCategoryNode) lstNodes.get(0);

            if(!p.parentId.equalsIgnoreCase(id))
                return;

            // The incoming list object itself becomes the subcategory list and replaces any
            // earlier one; nothing is merged or added to the child chain.
            mLstSubcategoryNodes = lstNodes;
            for(int i = 0; i < mLstSubcategoryNodes.size(); i++)
            {
                mLstSubcategoryNodes.get(i).parent = this;
            }

            Message msg = new Message();
            // Code 7 with this node as obj is posted to the data-store handler; this node's other
            // list events post 9, 2 or 4.
            msg.what = 7;
            msg.obj = this;
            InfoManager.getInstance().getDataStoreHandler().sendMessage(msg);
        }
        else if(type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_VIRTUAL_DIMENTION_LIST))
        {
            SubCategoryNode p = (SubCategoryNode) lstNodes.get(0);

            if(!p.parentId.equalsIgnoreCase(id))
                return;

            mLstSubcategoryNodes = lstNodes;
            for(int i = 0; i < mLstSubcategoryNodes.size(); i++)
            {
                mLstSubcategoryNodes.get(i).parent = this;
                if(((SubCategoryNode) mLstSubcategoryNodes.get(i)).mLstChannelNodes != null)
                {
                    for(int j = 0; j < ((SubCategoryNode) mLstSubcategoryNodes.get(i)).mLstChannelNodes.size(); j++)
                    {
                        ((ChannelNode) ((SubCategoryNode) mLstSubcategoryNodes.get(i)).mLstChannelNodes.get(j)).categoryId = id;
                        ((SubCategoryNode) mLstSubcategoryNodes.get(i)).mLstChannelNodes.get(j).parent = mLstSubcategoryNodes
                                .get(i);

                    }
                }
            }

            Message msg = new Message();
            msg.what = 9;
            msg.obj = this;
            InfoManager.getInstance().getDataStoreHandler().sendMessage(msg);
        }
        else if(type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_CHANNEL_LIST))
        {
            if((lstNodes == null) || (lstNodes.size() <= 0))
                return;
            ChannelNode p = (ChannelNode) lstNodes.get(0);
            if(!p.parentId.equalsIgnoreCase(id))
                return;

            if(mLstChannelNodes == null)
            {
                // The first list received is adopted as is; later lists are merged or swap in,
                // depending on enableDelChannelCache.
                mLstChannelNodes = lstNodes;
                for(int i = 0; i < mLstChannelNodes.size(); i++)
                {
                    mLstChannelNodes.get(i).parent = this;
                }
            }
            else
            {
                if(!InfoManager.getInstance().enableDelChannelCache())
                {
                    // Merge path: a channel already held is updated in place, and a new one is
                    // copied into a fresh ChannelNode instead of storing the incoming object. For
                    // held [A, B] and incoming [B, C]: B is updated, a copy of C is appended,
                    // giving [A, B, C] before the sort.
                    for(int i = 0; i < lstNodes.size(); i++)
                    {
                        int j = 0;
                        for(j = 0; j < mLstChannelNodes.size(); j++)
                        {
                            if(((ChannelNode) mLstChannelNodes.get(j)).channelId.equalsIgnoreCase(((ChannelNode) lstNodes
                                    .get(i)).channelId))
                            {
                                ((ChannelNode) mLstChannelNodes.get(j))
                                        .updatePartialInfo(((ChannelNode) lstNodes.get(i)));
                                break;
                            }
                        }
                        // The inner loop ran to the end only when no channelId matched, so this
                        // marks a new channel.
                        if(j == mLstChannelNodes.size())
                        {
                            ChannelNode temp = new ChannelNode();
                            temp.updatePartialInfo(((ChannelNode) lstNodes.get(i)));
                            temp.parent = this;
                            mLstChannelNodes.add(temp);
                        }
                    }

                    // Merged lists are reordered by NodeRankComparator, so appended copies do not
                    // simply stay at the end.
                    Collections.sort(mLstChannelNodes, new NodeRankComparator());
                }
                else
                {
                    // With deletion enabled, the old list object is emptied and then replaced by
                    // the incoming one, so channels missing from the new list are dropped.
                    mLstChannelNodes.clear();
                    mLstChannelNodes = lstNodes;
                    for(int i = 0; i < mLstChannelNodes.size(); i++)
                    {
                        mLstChannelNodes.get(i).parent = this;
                    }
                }
            }

            Message msg = new Message();
            msg.what = 2;
            msg.obj = this;
            InfoManager.getInstance().getDataStoreHandler().sendMessage(msg);
        }
        else if(type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_VIRTUAL_CHANNEL_LIST))
        {
            if((lstNodes == null) || (lstNodes.size() <= 0))
                return;
            // Virtual channel lists follow the same adopt, merge or replace rules as
            // ADD_CHANNEL_LIST and post the same message code 2.
            ChannelNode p = (ChannelNode) lstNodes.get(0);
            if(!p.parentId.equalsIgnoreCase(id))
                return;

            if(mLstChannelNodes == null)
            {
                mLstChannelNodes = lstNodes;
                for(int i = 0; i < mLstChannelNodes.size(); i++)
                {
                    mLstChannelNodes.get(i).parent = this;
                }
            }
            else
            {
                if(!InfoManager.getInstance().enableDelChannelCache())
                {
                    for(int i = 0; i < lstNodes.size(); i++)
                    {
                        int j = 0;
                        for(j = 0; j < mLstChannelNodes.size(); j++)
                        {
                            if(((ChannelNode) mLstChannelNodes.get(j)).channelId.equalsIgnoreCase(((ChannelNode) lstNodes
                                    .get(i)).channelId))
                            {
                                ((ChannelNode) mLstChannelNodes.get(j))
                                        .updatePartialInfo(((ChannelNode) lstNodes.get(i)));
                                break;
                            }
                        }
                        if(j == mLstChannelNodes.size())
                        {
                            ChannelNode temp = new ChannelNode();
                            temp.updatePartialInfo(((ChannelNode) lstNodes.get(i)));
                            temp.parent = this;
                            mLstChannelNodes.add(temp);
                        }
                    }

                    Collections.sort(mLstChannelNodes, new NodeRankComparator());
                }
                else
                {
                    mLstChannelNodes.clear();
                    mLstChannelNodes = lstNodes;
                    for(int i = 0; i < mLstChannelNodes.size(); i++)
                    {
                        mLstChannelNodes.get(i).parent = this;
                    }
                }
            }

            Message msg = new Message();
            msg.what = 2;
            msg.obj = this;
            InfoManager.getInstance().getDataStoreHandler().sendMessage(msg);
        }
        else if(type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_ALBUM_LIST))
        {
            if((lstNodes == null) || (lstNodes.size() <= 0))
                return;
            AlbumNode p = (AlbumNode) lstNodes.get(0);
            if(!p.parentId.equalsIgnoreCase(id))
                return;
            // Album lists are always merged once a list exists; enableDelChannelCache is not
            // consulted here.
            if(mLstChannelNodes == null)
            {
                mLstChannelNodes = lstNodes;
                for(int i = 0; i < mLstChannelNodes.size(); i++)
                {
                    mLstChannelNodes.get(i).parent = this;
                }
            }
            else
            {
                {
                    for(int i = 0; i < lstNodes.size(); i++)
                    {
                        int j = 0;
                        for(j = 0; j < mLstChannelNodes.size(); j++)
                        {
                            if(((AlbumNode) mLstChannelNodes.get(j)).albumId.equalsIgnoreCase(((AlbumNode) lstNodes
                                    .get(i)).albumId))
                            {
                                ((AlbumNode) mLstChannelNodes.get(j)).updatePartialInfo(((AlbumNode) lstNodes.get(i)));
                                break;
                            }
                        }
                        if(j == mLstChannelNodes.size())
                        {
                            // A new album is copied into a fresh AlbumNode through
                            // updatePartialInfo, the same way new channels are copied in the
                            // channel merge.
                            AlbumNode temp = new AlbumNode();
                            temp.updatePartialInfo(((AlbumNode) lstNodes.get(i)));
                            temp.parent = this;
                            mLstChannelNodes.add(temp);
                        }
                    }

                    Collections.sort(mLstChannelNodes, new NodeRankComparator());
                }
            }

            Message msg = new Message();
            // Album list updates post code 4, as opposed to the 2 used for channel lists.
            msg.what = 4;
            msg.obj = this;
            InfoManager.getInstance().getDataStoreHandler().sendMessage(msg);
        }
    }
}
