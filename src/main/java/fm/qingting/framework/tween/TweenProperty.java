/*
 * Holds one tweened value and computes it per frame by passing the elapsed frames, the start, the
 * change (to minus from) and the duration to its IEase. At or past the duration it skips the ease
 * and returns the end value unchanged.
 */
package fm.qingting.framework.tween;

/**
 * One tweened value: from, to, and a duration in frames of about 20 ms.
 */
public class TweenProperty {
	public final String name;
	public final float from;
	public final float to;
	public final float duration;
	private final IEase ease;

	public TweenProperty(String name, float from, float to, float duration, IEase ease) {
		this.name = name;
		this.from = from;
		this.to = to;
		this.duration = duration;
		this.ease = ease;
	}

	/**
	 * The value at a frame; from the last frame on it is exactly to.
	 */
	float valueAt(int frame) {
		if (frame >= duration) {
			return to;
		}
		// Example with Linear: from 10, to 30 and duration 20 at frame 5 give 20 * 5 / 20 + 10 =
		// 15.
		return ease.ease(frame, from, to - from, duration);
	}
}
