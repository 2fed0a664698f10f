/*
 * Quadratic easing in the IEase form: t is the elapsed time, b the start, c the change and d the
 * duration. EaseIn starts slowly and EaseOut ends slowly.
 */
package fm.qingting.framework.tween.easing;

import fm.qingting.framework.tween.IEase;

public class Quad {
	public static class EaseIn implements IEase {
		@Override
		public float ease(float t, float b, float c, float d) {
			// Normalising t to 0..1 lets the curve work for any duration; at half time EaseIn
			// gives b + c / 4 and EaseOut gives b + 3c / 4.
			t /= d;
			return c * t * t + b;
		}
	}

	public static class EaseOut implements IEase {
		@Override
		public float ease(float t, float b, float c, float d) {
			t /= d;
			return -c * t * (t - 2) + b;
		}
	}
}
