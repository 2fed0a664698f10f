/*
 * Keeps the live categories as this node's child chain and moves them between memory and the
 * store. updateChild replaces them and hands this node to the data store handler.
 * restoreChildFromDB loads them back only into an empty chain, then loads each category's
 * sub-categories or channels. getRadioCategoryNode and hasRegionNode only read the same chain and
 * id.
 */
package fm.qingting.qtradio.model;

import android.os.Message;

import fm.qingting.framework.data.DataManager;
import fm.qingting.framework.data.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live (broadcast) content: its categories are the child chain, the FM radio is mRadioNode,
 * and the category of the user's region is the local category.
 */
public class LiveNode extends Node {
	public String id;
	public RadioNode mRadioNode;
	private transient Node mLocalCategoryNode;
	private transient CategoryNode mRadioCategoryNode;

	public LiveNode() {
		nodeName = "live";
		// The radio node is created and linked back here, so it exists from construction on.
		mRadioNode = new RadioNode();
		mRadioNode.parent = this;
	}

	public Node getLocalCategoryNode() {
		return mLocalCategoryNode;
	}

	public void setLocalCategoryNode(Node node) {
		mLocalCategoryNode = node;
	}

	/**
	 * The category standing for the live content itself, identified by the live node's id.
	 */
	public CategoryNode getRadioCategoryNode() {
		// Cached and rebuilt whenever the live id no longer matches, so after id changes the next
		// call returns a fresh node carrying the new id.
		if (mRadioCategoryNode == null || mRadioCategoryNode.categoryId == null
				|| !mRadioCategoryNode.categoryId.equals(id)) {
			mRadioCategoryNode = new CategoryNode();
			mRadioCategoryNode.id = id;
			mRadioCategoryNode.categoryId = id;
			mRadioCategoryNode.parent = this;
		}
		return mRadioCategoryNode;
	}

	public List<CategoryNode> getLstCategoryNodes() {
		List<CategoryNode> lst = new ArrayList<CategoryNode>();
		// Every child is cast to CategoryNode, so only categories may sit in the chain; each call
		// returns a new snapshot list.
		for (Node node = child; node != null; node = node.nextSibling)
			lst.add((CategoryNode) node);
		return lst;
	}

	/**
	 * The sub-category of a live category whose name starts with region, or null.
	 */
	public Node hasRegionNode(String region) {
		// Categories are searched in chain order, and the first match wins.
		for (CategoryNode category : getLstCategoryNodes()) {
			Node node = category.getSubCategoryNodeByRegion(region);
			if (node != null)
				return node;
		}
		return null;
	}

	/**
	 * Replaces the categories and stores them.
	 */
	public void updateChild(List<CategoryNode> lstNodes) {
		// A null list leaves the current categories in place.
		if (lstNodes == null)
			return;
		// Clearing the head first makes insertChildAtEnd start a fresh chain in list order.
		// Without it, the new categories would be appended after the old ones, or skipped where
		// they are already linked.
		child = null;
		for (CategoryNode category : lstNodes)
			insertChildAtEnd(category);
		// Message 6 carries this node to the data store handler, which handles it after this call
		// returns.
		Message msg = new Message();
		msg.what = 6;
		msg.obj = this;
		InfoManager.getInstance().getDataStoreHandler().sendMessage(msg);
	}

	public void updateCategoryToDB() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("parentid", nodeName);
		param.put("nodes", getLstCategoryNodes());
		DataManager.getInstance().getData("updatedb_category_node", null, param);
	}

	/**
	 * Reads the stored categories when there are none yet, and each one's sub-categories and
	 * channels.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean restoreChildFromDB() {
		// Loads only into an empty chain, so a second call neither duplicates categories nor reads
		// the store again.
		if (child == null) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("parentid", nodeName);
			Result result = DataManager.getInstance().getData("getdb_category_node", null, param)
					.getResult();
			if (result != null && result.getSuccess() && result.getData() != null) {
				for (Node node : (List<Node>) result.getData())
					insertChildAtEnd(node);
			}
			// A category with sub-categories loads those; only a category without them loads its
			// channels.
			for (CategoryNode category : getLstCategoryNodes()) {
				if (category.hasChild > 0)
					category.restoreChildFromDB();
				else if (category.hasChannelItem())
					category.restoreChannelFromDB();
			}
		}
		// True when at least one category is present, whether it was already in memory or read
		// from the store.
		return child != null;
	}

	@Override
	public boolean saveChildToDB() {
		updateCategoryToDB();
		for (CategoryNode category : getLstCategoryNodes())
			category.saveChildToDB();
		return true;
	}
}
