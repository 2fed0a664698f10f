/*
 * Nodes other than channels and albums count as rank 0. Integer.compare avoids the overflow that
 * subtracting two ranks could give.
 */
package fm.qingting.qtradio.model;

import java.util.Comparator;

/**
 * Orders channels and albums by rank, lowest first.
 */
public class NodeRankComparator implements Comparator<Node> {
	private static int rankOf(Node node) {
		if (node instanceof ChannelNode)
			return ((ChannelNode) node).rank;
		if (node instanceof AlbumNode)
			return ((AlbumNode) node).rank;
		return 0;
	}

	@Override
	public int compare(Node left, Node right) {
		return Integer.compare(rankOf(left), rankOf(right));
	}
}
