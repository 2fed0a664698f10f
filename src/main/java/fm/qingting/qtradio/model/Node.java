/*
 * Nodes form a tree through parent, child and sibling links. Subclasses override the store hooks,
 * which here report false, and the update callbacks, which here do nothing.
 */
package fm.qingting.qtradio.model;

import java.util.List;

/**
 * Base of every tree node. The links are transient: they form cycles and are never stored. A list
 * of programs is linked through prevSibling/nextSibling in list order.
 */
public class Node implements InfoManager.INodeEventListener {
	public String nodeName = "node";
	public transient Node parent;
	public transient Node child;
	public transient Node prevSibling;
	public transient Node nextSibling;

	public Node() {
	}

	public void setParent(Node node) {
		parent = node;
	}

	/**
	 * Appends node to the end of this node's child chain and makes this node its parent.
	 */
	public void insertChildAtEnd(Node node) {
		if (node == null)
			return;
		// Walks to the last child; if node is already in the chain, the call is a no-op, so a node
		// is never linked twice. For example, with children A and B, adding C sets C.prevSibling
		// to B and B.nextSibling to C.
		Node last = child;
		while (last != null) {
			if (last == node)
				return;
			if (last.nextSibling == null)
				break;
			last = last.nextSibling;
		}
		node.parent = this;
		node.nextSibling = null;
		node.prevSibling = last;
		if (last == null)
			child = node;
		else
			last.nextSibling = node;
	}

	public boolean restoreChildFromDB() {
		return false;
	}

	public boolean saveChildToDB() {
		return false;
	}

	@Override
	public void onNodeUpdated(Node node, String type) {
	}

	@Override
	public void onNodeUpdated(List<Node> lstNodes, String type) {
	}
}
