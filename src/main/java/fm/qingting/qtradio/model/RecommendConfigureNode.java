/*
 * A node with no fields of its own. RecommendNode holds a list of them.
 */
package fm.qingting.qtradio.model;

/**
 * An entry of the content configure list. It is only kept.
 */
public class RecommendConfigureNode extends Node {
	public RecommendConfigureNode() {
		nodeName = "recommendconfigure";
	}
}
