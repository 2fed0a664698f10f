/*
 * Sorts nodes by ascending channel rank.
 */
package fm.qingting.qtradio.view.mychannels;

import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.Node;

import java.util.Comparator;

public class RankComparator implements Comparator<Node> {

    @Override
    public int compare(Node l, Node r) {
        // Any pair that isn't two channel nodes compares equal, so a stable sort leaves that pair
        // in place.
        if (l.nodeName.equals("channel") && r.nodeName.equals("channel"))
            return ((ChannelNode) l).rank - ((ChannelNode) r).rank;
        return 0;
    }

}
