/*
 * Lays out SwitchButtonView at 91x40 and taps it. The tap is expected to send "select" with param
 * 1 at once and to report state "open". The knob, child 1, starts at the left edge and slides to
 * the far end only as main-looper time passes.
 */
package fm.qingting.qtradio.view.personalcenter.clock;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import fm.qingting.framework.event.IEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonViewTest {
	@Test
	public void tapSlidesKnobToTheOtherEndAndDispatchesSelect() {
		SwitchButtonView button = new SwitchButtonView(RuntimeEnvironment.getApplication());
		final List<Object> heard = new ArrayList<Object>();
		button.setEventHandler(new IEventHandler() {
			@Override
			public void onEvent(Object sender, String type, Object param) {
				heard.add(type);
				heard.add(param);
			}
		});
		button.measure(View.MeasureSpec.makeMeasureSpec(91, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		button.layout(0, 0, 91, 40);
		// The knob is child 1. Its left edge starts at 0, the closed end.
		View knob = button.getChildAt(1);
		assertEquals(0, knob.getLeft());

		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		// An UP 50 ms after a DOWN at the same point is a tap, not a drag.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));

		assertEquals("[select, 1]", heard.toString());
		assertEquals("open", button.getValue("state", null));
		// the knob moves over about ten 20 ms frames and stops at the far end: 91 - 40 = 51
		assertTrue(knob.getLeft() < 51);
		// 300 ms is more than the ten 20 ms frames, which take 200 ms, so the slide ends at 51.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(51, knob.getLeft());
	}
}
