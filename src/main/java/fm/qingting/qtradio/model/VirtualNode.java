/*
 * Holds the on-demand categories as a linked child chain, written to and read from the database
 * through DataManager requests keyed by this node's name. restoreChildFromDB only fills an empty
 * chain, while a category list from the server replaces the chain and hands this node to the data
 * store handler.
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
 * The on-demand (virtual) content: its categories, kept as the child chain.
 */
public class VirtualNode extends Node {
	public VirtualNode() {
		nodeName = "virtual";
	}

	public List<Node> getLstCategoryNodes() {
		List<Node> lst = new ArrayList<Node>();
		// Follows child then nextSibling links; an empty chain gives an empty list, never null.
		for (Node node = child; node != null; node = node.nextSibling)
			lst.add(node);
		return lst;
	}

	/**
	 * Stores the category list.
	 */
	@Override
	public boolean saveChildToDB() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("parentid", nodeName);
		param.put("nodes", getLstCategoryNodes());
		DataManager.getInstance().getData("updatedb_category_node", null, param);
		return true;
	}

	/**
	 * Reads the stored categories when there are none yet.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean restoreChildFromDB() {
		// Skipped when children exist, so restoring twice never duplicates categories.
		if (child == null) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("parentid", nodeName);
			Result result = DataManager.getInstance().getData("getdb_category_node", null, param)
					.getResult();
			if (result != null && result.getSuccess() && result.getData() != null) {
				for (Node node : (List<Node>) result.getData())
					insertChildAtEnd(node);
			}
		}
		// True whenever a chain exists, whether it was just loaded or already there.
		return child != null;
	}

	/**
	 * "AVCAL": the category list from the server replaces the current one and is stored.
	 */
	@Override
	public void onNodeUpdated(List<Node> lstNodes, String type) {
		if (lstNodes == null || lstNodes.size() == 0 || type == null
				|| !type.equalsIgnoreCase(InfoManager.INodeEventListener.ADD_VIRTUAL_CATEGORY_LIST))
			return;
		// Dropping the head discards the old chain before the new nodes are appended in the
		// server's order.
		child = null;
		for (Node node : lstNodes)
			insertChildAtEnd(node);
		// The chain is rebuilt before the message is sent, so the handler receives this node with
		// the new categories.
		Message msg = new Message();
		msg.what = 8;
		msg.obj = this;
		InfoManager.getInstance().getDataStoreHandler().sendMessage(msg);
	}
}
