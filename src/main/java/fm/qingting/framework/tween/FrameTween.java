/*
 * Drives a MotionController with fixed-step frames posted on the main thread. Each frame passes
 * every property's value for that frame number. A tween stops on its own once the controller has
 * moved on to another tween.
 */
package fm.qingting.framework.tween;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame tween: one frame about every 20 ms on the main thread, each handing the eased values to
 * the MotionController; the last frame hands exactly the end values, then the motion completes.
 * SYNC runs the first frame inside the to() call; ASYNC posts it like the others.
 */
public class FrameTween implements Runnable {
	public enum SyncType {
		SYNC, ASYNC
	}

	private static final long FRAME_MS = 20;
	/**
	 * Created on the first to() call and shared by all tweens.
	 */
	private static Handler mainHandler;

	private final MotionController controller;
	private final List<TweenProperty> properties;
	private final int frames;
	private int frame = 0;
	private boolean stopped = false;

	private FrameTween(MotionController controller, List<TweenProperty> properties) {
		this.controller = controller;
		this.properties = new ArrayList<TweenProperty>(properties);
		int count = 1;
		for (TweenProperty property : properties) {
			// Durations count frames. Example: durations 10.2 and 5 give 11 frames, about 220 ms;
			// an empty list still gives one frame.
			count = Math.max(count, (int) Math.ceil(property.duration));
		}
		frames = count;
	}

	/**
	 * target is the object the caller animates; the frames always go to the controller's handler.
	 */
	public static void to(MotionController controller, Object target, List<TweenProperty> properties,
			SyncType syncType) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		FrameTween tween = new FrameTween(controller, properties);
		// The controller is told only the first property's end value; with no properties it gets
		// 0.
		float end = properties.isEmpty() ? 0 : properties.get(0).to;
		controller.begin(tween, end);
		if (syncType == SyncType.SYNC) {
			tween.run();
		} else {
			mainHandler.postDelayed(tween, FRAME_MS);
		}
	}

	void stop() {
		stopped = true;
		mainHandler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (stopped || !controller.isRunning(this)) {
			return;
		}
		frame++;
		for (TweenProperty property : properties) {
			controller.progress(property.valueAt(frame), property.to);
		}
		// Checked again because a progress handler can start a new tween, which stops this one
		// partway through the frame.
		if (stopped) {
			return;
		}
		if (frame >= frames) {
			controller.complete(this);
		} else {
			mainHandler.postDelayed(this, FRAME_MS);
		}
	}
}
