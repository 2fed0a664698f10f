/*
 * Holds the data for one item. RecommendNode groups items by categoryId and drops those whose
 * categoryId is null.
 */
package fm.qingting.qtradio.model;

/**
 * One recommendation: the channel or album it opens (mNode), the text and picture shown for it,
 * and the category it was recommended for.
 */
public class RecommendItemNode extends Node {
	public String id;
	public String name;
	public String thumb;
	public String categoryId;
	public Node mNode;

	public RecommendItemNode() {
		nodeName = "recommendItem";
	}
}
