/*
 * Stores recommendation lists as they arrive through onNodeUpdated. A category update splits its
 * items by categoryId. Any other update type keeps its list as given, under the type string.
 */
package fm.qingting.qtradio.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the recommendation lists: by event type for the banner lists, and by category for the
 * per-category recommendations.
 */
public class RecommendNode extends Node {
	public List<RecommendConfigureNode> mLstConfigureNodes;
	private Map<String, List<Node>> mapRecommendLists = new HashMap<String, List<Node>>();
	private Map<String, List<RecommendItemNode>> mapCategoryRecommends = new HashMap<String, List<RecommendItemNode>>();

	public RecommendNode() {
		nodeName = "recommend";
	}

	/**
	 * null while nothing has been loaded for the category.
	 */
	public List<RecommendItemNode> getRecommendForCategory(String catId) {
		// Returns the stored list itself, not a copy.
		if (catId == null)
			return null;
		return mapCategoryRecommends.get(catId);
	}

	@Override
	public void onNodeUpdated(List<Node> lstNodes, String type) {
		if (lstNodes == null || type == null)
			return;
		if (type.equalsIgnoreCase(InfoManager.INodeEventListener.Add_recommend_for_category)) {
			// Grouping example: items in categories a, b, a give {a: [first, third], b: [second]}.
			Map<String, List<RecommendItemNode>> map = new HashMap<String, List<RecommendItemNode>>();
			for (Node node : lstNodes) {
				if (!(node instanceof RecommendItemNode) || ((RecommendItemNode) node).categoryId == null)
					continue;
				RecommendItemNode item = (RecommendItemNode) node;
				if (!map.containsKey(item.categoryId))
					map.put(item.categoryId, new ArrayList<RecommendItemNode>());
				item.parent = this;
				map.get(item.categoryId).add(item);
			}
			// Replaces the lists of the categories in this update and keeps the lists of all other
			// categories.
			mapCategoryRecommends.putAll(map);
		} else {
			for (Node node : lstNodes)
				node.parent = this;
			// Keyed by the type exactly as passed, even though the type check above ignores case.
			// A later list of the same type replaces this one.
			mapRecommendLists.put(type, lstNodes);
		}
	}
}
