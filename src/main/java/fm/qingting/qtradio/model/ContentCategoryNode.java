/*
 * The root of the content tree, with one live child and one on-demand child created and linked in
 * that order, and the calls that restore and store the whole tree.
 */
package fm.qingting.qtradio.model;

/**
 * The content tree: live content and on-demand (virtual) content.
 */
public class ContentCategoryNode extends Node {
	public LiveNode mLiveNode;
	public VirtualNode mVirtualNode;

	public ContentCategoryNode() {
		nodeName = "contentcategory";
		mLiveNode = new LiveNode();
		mVirtualNode = new VirtualNode();
		// Appended live first, then virtual.
		insertChildAtEnd(mLiveNode);
		insertChildAtEnd(mVirtualNode);
	}

	/**
	 * Reads both category lists; the live categories come with what is under them.
	 */
	@Override
	public boolean restoreChildFromDB() {
		// Both are read before the results are combined, so a failed live restore still lets the
		// virtual list load.
		boolean live = mLiveNode.restoreChildFromDB();
		boolean virtual = mVirtualNode.restoreChildFromDB();
		return live || virtual;
	}

	/**
	 * Stores the whole tree: both category lists and everything under them.
	 */
	@Override
	public boolean saveChildToDB() {
		mLiveNode.saveChildToDB();
		mVirtualNode.saveChildToDB();
		// Each on-demand category stores its own children here, after the category lists.
		for (Node node : mVirtualNode.getLstCategoryNodes())
			node.saveChildToDB();
		// Reports success whatever the child saves did.
		return true;
	}
}
