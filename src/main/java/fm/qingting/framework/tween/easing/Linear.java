/*
 * Linear easing: the value moves by equal steps from b at t 0 to b + c at t d, so half the time
 * gives b + c / 2.
 */
package fm.qingting.framework.tween.easing;

import fm.qingting.framework.tween.IEase;

public class Linear {
	public static class EaseIn implements IEase {
		@Override
		public float ease(float t, float b, float c, float d) {
			return c * t / d + b;
		}
	}
}
