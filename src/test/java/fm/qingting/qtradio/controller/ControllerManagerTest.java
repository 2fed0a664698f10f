/*
 * Walks from the front page into a category and then into one of its virtual channels by taps on
 * the running app. It checks what each screen shows: the category's channel list, the channel's
 * title in the navigation bar with its programme list, and the placeholder screen that the search
 * icon opens.
 */
package fm.qingting.qtradio.controller;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovio.AppTestCase;

import org.junit.Test;

import java.util.List;

import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.view.DummyView;
import fm.qingting.qtradio.view.navigation.NavigationBarTopView;
import fm.qingting.qtradio.view.virtualcategoryview.VirtualCategoryMainView;
import fm.qingting.qtradio.view.virtualchannels.ChannelDetailContentView;
import fm.qingting.qtradio.view.virtualchannels.ChannelDetailView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ControllerManagerTest extends AppTestCase {
	@Test
	public void aCategoryOpensWithItsChannels() throws Exception {
		tap(400, 90);
		tap(240, 390);
		pass(1000);

		assertTrue(screen() instanceof VirtualCategoryMainView);
		ListView list = find(ListView.class);
		// after the banner header: the channels of the first subcategory other than the hottest
		assertEquals(2, list.getAdapter().getCount());
		// A count of 2 is the banner header at position 0 plus one channel at position 1, so the
		// channel is read at index 1.
		assertEquals("财经夜读", ((ChannelNode) list.getAdapter().getItem(1)).name);
	}

	@Test
	public void aVirtualChannelOpensWithItsProgramsUnderItsName() throws Exception {
		tap(400, 90);
		tap(240, 390);
		tap(100, 297);
		pass(1000);

		assertTrue(screen() instanceof ChannelDetailView);
		// The title TextView is looked up inside the NavigationBarTopView of the screen's parent,
		// not inside the screen itself.
		TextView title = find(find((View) screen().getParent(), NavigationBarTopView.class), TextView.class);
		assertEquals("财经夜读", title.getText().toString());
		// The programmes are read through the content view's getValue with the "list" key and a
		// null parameter, and are expected to be a List.
		List<?> programs = (List<?>) find(ChannelDetailContentView.class).getValue("list", null);
		assertEquals(12, programs.size());
		assertEquals("财经夜读 第1期", ((ProgramNode) programs.get(0)).title);
	}

	@Test
	public void theSearchIconOpensThePlaceholder() throws Exception {
		tap(354, 30);

		assertTrue(screen() instanceof DummyView);
	}
}
