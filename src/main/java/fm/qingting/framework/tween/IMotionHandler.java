/*
 * Receives one motion's life from MotionController: its start, each frame, a target change when a
 * new tween replaces the running one, and its end.
 */
package fm.qingting.framework.tween;

public interface IMotionHandler {
	public void onMotionStart(MotionController controller);

	public void onMotionProgress(MotionController controller, float position, float target);

	public void onTargetChange(MotionController controller, float target);

	public void onMotionComplete(MotionController controller);

	public void onMotionCancel(MotionController controller);
}
