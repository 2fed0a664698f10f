/*
 * An IView calls these once open or close has completed, after its animation when one ran.
 */
package fm.qingting.framework.view;

public interface IViewEventListener {
	public void viewDidOpened(IView view);

	public void viewDidClosed(IView view);
}
