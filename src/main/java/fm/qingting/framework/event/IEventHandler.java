/*
 * Callback for a typed event with its sender and an optional parameter.
 */
package fm.qingting.framework.event;

public interface IEventHandler {
	public void onEvent(Object sender, String type, Object param);
}
