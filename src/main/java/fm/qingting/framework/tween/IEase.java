/*
 * Pluggable easing curve; implementations decide the shape of the change.
 */
package fm.qingting.framework.tween;

public interface IEase {
	/**
	 * The value at time t of a change from b by c over duration d.
	 */
	public float ease(float t, float b, float c, float d);
}
