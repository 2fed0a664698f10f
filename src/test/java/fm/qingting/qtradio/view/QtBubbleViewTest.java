/*
 * Tests the schedule pop of QtBubbleView with one program that is set as playing. The bubble is
 * laid out at 480x728 and records each event type it sends to its handler. A press on the
 * program's row is expected to send nothing, and a press elsewhere sends "cancelPop". At the end
 * the playing node is set back to null so later tests do not start with this program playing.
 */
package fm.qingting.qtradio.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.ProgramNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QtBubbleViewTest {
	@Test
	public void aPressOutsideTheScheduleAsksToCloseThePop() {
		ProgramNode program = new ProgramNode();
		program.title = "早间新闻";
		program.parent = new ChannelNode();
		InfoManager.getInstance().root().setPlayingNode(program);
		QtBubbleView bubble = new QtBubbleView(RuntimeEnvironment.getApplication());
		final List<String> heard = new ArrayList<String>();
		bubble.setEventHandler(new IEventHandler() {
			@Override
			public void onEvent(Object sender, String type, Object param) {
				heard.add(type);
			}
		});
		// The pop is given a list holding only the program that is playing.
		bubble.setViewByType(QtBubbleView.BubbleType.schedulepop, Collections.singletonList(program));
		bubble.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(728, View.MeasureSpec.EXACTLY));
		bubble.layout(0, 0, 480, 728);

		// The one 90-high row sits on the bottom edge; a press on it is the row's own.
		press(bubble, 240, 700);
		// The row spans y 638 to 728 (728 - 90), so y 700 lands on it. y 300 lies above it, in the
		// part of the pop that should close it.
		assertEquals("[]", heard.toString());
		press(bubble, 240, 300);
		assertEquals("[cancelPop]", heard.toString());
		InfoManager.getInstance().root().setPlayingNode(null);
	}

	/**
	 * Sends DOWN and then CANCEL at the same point with no UP, so no click ever completes.
	 * Anything heard comes from handling the press alone. The events are not recycled.
	 */
	private void press(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0));
	}
}
