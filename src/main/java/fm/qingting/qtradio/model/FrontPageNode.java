/*
 * Holds the front page's content and derives the banner list from it. extractNewsRecommendItems
 * filters the shown nodes, and getNewsSlideRecommendItemNodes hands out the result. The banner
 * therefore stays as it was until the extract step runs again.
 */
package fm.qingting.qtradio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The front page: the recommendations it shows (RecommendItemNodes), the local channel for the
 * user's region (null when the region is unknown) and the extra rows of the category list
 * (mFakeCategoryNodes).
 */
public class FrontPageNode extends Node {
	public List<Node> mLstShowNodes = new ArrayList<Node>();
	public ChannelNode mLocalChannelNode;
	public List<Node> mFakeCategoryNodes = new ArrayList<Node>();
	/**
	 * Transient, so it is never stored; only extractNewsRecommendItems fills it.
	 */
	private transient List<RecommendItemNode> mLstNewsSlideItems = new ArrayList<RecommendItemNode>();

	public FrontPageNode() {
		nodeName = "frontpage";
	}

	public List<Node> getShowList() {
		return mLstShowNodes;
	}

	/**
	 * Builds the banner list from the recommendations that open a channel or an album; the
	 * user's collection does not change it.
	 */
	public void extractNewsRecommendItems(CollectionNode collection) {
		List<RecommendItemNode> items = new ArrayList<RecommendItemNode>();
		if (mLstShowNodes != null) {
			for (Node node : mLstShowNodes) {
				if (node instanceof RecommendItemNode && ((RecommendItemNode) node).mNode != null)
					items.add((RecommendItemNode) node);
			}
		}
		// The new list is assigned in one step after the filter, so a reader sees either the old
		// list or the whole new one. With no show list, the banner becomes empty.
		mLstNewsSlideItems = items;
	}

	public List<RecommendItemNode> getNewsSlideRecommendItemNodes() {
		if (mLstNewsSlideItems == null)
			mLstNewsSlideItems = new ArrayList<RecommendItemNode>();
		return mLstNewsSlideItems;
	}
}
