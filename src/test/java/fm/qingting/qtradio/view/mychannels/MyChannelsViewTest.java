/*
 * Adds three channel favourites (a, b, c), waits for the screen to catch up, then uses AppTestCase
 * gestures. It long-presses the first tile, swipes it one column right, taps at (464, 198), where
 * the test expects c's delete badge to be, and taps lower down to leave edit mode. The collection
 * is then expected to hold b and then a, so leaving edit mode must save both the move and the
 * delete.
 */
package fm.qingting.qtradio.view.mychannels;

import com.jalrovio.AppTestCase;

import org.junit.Test;

import java.util.List;

import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.CollectionNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;

import static org.junit.Assert.assertEquals;

public class MyChannelsViewTest extends AppTestCase {
	private static ChannelNode channel(String id) {
		ChannelNode channel = new ChannelNode();
		channel.channelId = id;
		channel.name = "ch" + id;
		// Every channel has channelType 1, so all three are the same kind of tile.
		channel.channelType = 1;
		return channel;
	}

	@Test
	public void aLongPressEditMovesAndDeletesTilesAndLeavingItSavesThem() throws Exception {
		CollectionNode collection = InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode;
		collection.addFavNode(channel("a"));
		collection.addFavNode(channel("b"));
		collection.addFavNode(channel("c"));
		// Lets 300 ms pass so the added favourites reach the grid before the long press.
		pass(300);

		longPress(80, 260);
		swipe(80, 260, 240, 260);
		tap(464, 198);
		tap(240, 600);
		List<Node> saved = collection.getFavouriteNodes();
		assertEquals(2, saved.size());
		assertEquals("b", ((ChannelNode) saved.get(0)).channelId);
		assertEquals("a", ((ChannelNode) saved.get(1)).channelId);
	}
}
