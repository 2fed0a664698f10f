/*
 * Tracks the horizontal direction of a touch gesture from the events given to sampleAction. DOWN
 * resets the direction and records x, and each MOVE compares x with the previous sample.
 */
package fm.qingting.framework.utils;

import android.view.MotionEvent;

/**
 * Follows a gesture: lastHorizontalDirection is the way the last horizontal move went, NONE until
 * the finger moves sideways.
 */
public class TouchActionAnalyzer {
	public enum HorizontalDirection {
		NONE, LEFT, RIGHT
	}

	public HorizontalDirection lastHorizontalDirection = HorizontalDirection.NONE;
	private float lastX;

	public void sampleAction(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastHorizontalDirection = HorizontalDirection.NONE;
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX;
			// A move with no horizontal change keeps the previous direction. lastX moves on with
			// every MOVE, so only the latest step counts: x of 100, then 120, then 110 ends LEFT.
			if (dx > 0) {
				lastHorizontalDirection = HorizontalDirection.RIGHT;
			} else if (dx < 0) {
				lastHorizontalDirection = HorizontalDirection.LEFT;
			}
			lastX = event.getX();
			break;
		}
	}
}
