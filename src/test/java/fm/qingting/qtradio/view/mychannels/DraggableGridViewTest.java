/*
 * Drives DraggableGridView inside a real activity at 480x800 mdpi, with three channel tiles (A, B,
 * C) and the add tile last. A long press on A is expected to enter edit mode. A drag across two
 * columns moves A from index 0 to 2, and a tap on the delete badge of the new first tile reports
 * B. Back leaves edit mode once, and a tap on the add tile outside edit mode asks for more
 * channels. The grid and every tile share one recorder, so heard holds all events in the order
 * they came. downTime keeps each gesture's MOVE and UP tied to its DOWN.
 */
package fm.qingting.qtradio.view.mychannels;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.qtradio.model.ChannelNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class DraggableGridViewTest {
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Set on every DOWN and reused by later events, so MotionEvent.obtain sees one gesture from
	 * press to release.
	 */
	private long downTime;

	@Test
	public void longPressEditsThenADragReordersTheBadgeDeletesAndBackLeaves() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IEventHandler recorder = new IEventHandler() {
			@Override
			public void onEvent(Object sender, String type, Object param) {
				// A ChannelNode param adds the channel name, so a delete shows as "delete_item B".
				heard.add(param instanceof ChannelNode ? type + " " + ((ChannelNode) param).name : type);
			}
		};
		DraggableGridView grid = new DraggableGridView(activity, null);
		grid.setEventHandler(recorder);
		final List<String> moves = new ArrayList<String>();
		grid.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				moves.add(oldIndex + ">" + newIndex);
			}
		});
		for (String name : new String[] {"A", "B", "C"}) {
			ChannelNode channel = new ChannelNode();
			channel.name = name;
			DraggableItemView tile = new DraggableItemView(activity);
			tile.setEventHandler(recorder);
			tile.update("setData", channel);
			grid.addView(tile);
		}
		// The add tile is added last, as child 3, so it starts the second row.
		grid.addView(new AddDraggableItemView(activity));
		activity.setContentView(grid);
		// Running the main looper lets the layout work that setContentView starts finish before
		// any touch.
		shadowOf(Looper.getMainLooper()).idle();
		DraggableItemView a = (DraggableItemView) grid.getChildAt(0);

		// Tiles are 160 square in three columns: A, B, C on the first row, the add tile below.
		touch(grid, MotionEvent.ACTION_DOWN, 80, 80);
		// One second is longer than the long-press timeout, so the press on A at (80, 80), the
		// centre of the first 160-wide column, turns into edit mode.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[enter_editmode]", heard.toString());
		// x 300 is in B's column (160 to 320) and x 400 is in C's column (320 to 480). Releasing
		// there should lead to one rearrange, 0>2, with A now child 2.
		touch(grid, MotionEvent.ACTION_MOVE, 300, 90);
		touch(grid, MotionEvent.ACTION_MOVE, 400, 90);
		touch(grid, MotionEvent.ACTION_UP, 400, 90);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[0>2]", moves.toString());
		assertSame(a, grid.getChildAt(2));

		// B is first now; its delete badge is the top-right 32x32 of its tile.
		touch(grid, MotionEvent.ACTION_DOWN, 150, 10);
		// The badge spans x 128 to 160 and y 0 to 32 (160 - 32 = 128), so (150, 10) hits it. Down
		// and up at one point make a tap.
		touch(grid, MotionEvent.ACTION_UP, 150, 10);
		assertEquals("[enter_editmode, delete_item B]", heard.toString());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While editing, back is consumed and edit mode ends. The second dispatch returns false
		// because the grid is no longer editing.
		assertTrue(grid.dispatchKeyEvent(back));
		assertEquals("[enter_editmode, delete_item B, leave_editmode]", heard.toString());
		assertFalse(grid.dispatchKeyEvent(back));

		// Out of edit mode a tap on the add tile asks for more channels.
		touch(grid, MotionEvent.ACTION_DOWN, 80, 240);
		// The add tile is in column one of row two, x 0 to 160 and y 160 to 320, and (80, 240) is
		// its centre.
		touch(grid, MotionEvent.ACTION_UP, 80, 240);
		assertEquals("add_item", heard.get(heard.size() - 1));
	}

	private void touch(DraggableGridView grid, int action, float x, float y) {
		// The events are not recycled, and the time of each one is the current uptime.
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
	}
}
