/*
 * Tracks which FrameTween is current and forwards that tween's frames to the handler.
 */
package fm.qingting.framework.tween;

/**
 * Hands the frames of the FrameTween that drives it to its IMotionHandler. A new tween on a
 * running controller replaces the old one, and the handler hears onTargetChange instead of a new
 * start.
 */
public class MotionController {
	private final IMotionHandler handler;
	private FrameTween running;

	public MotionController(IMotionHandler handler) {
		this.handler = handler;
	}

	void begin(FrameTween tween, float target) {
		FrameTween old = running;
		running = tween;
		if (old != null) {
			// The old tween is stopped before the handler hears the new target, so it posts no
			// more frames.
			old.stop();
			handler.onTargetChange(this, target);
		} else {
			handler.onMotionStart(this);
		}
	}

	boolean isRunning(FrameTween tween) {
		return running == tween;
	}

	void progress(float position, float target) {
		handler.onMotionProgress(this, position, target);
	}

	void complete(FrameTween tween) {
		// A completion from a tween that was already replaced is ignored.
		if (running == tween) {
			running = null;
			handler.onMotionComplete(this);
		}
	}
}
