/*
 * Base for push and pop transitions. start stores the two shells, the container and the end
 * action, then calls doAnimation. The subclass must call animationEnd when it finishes; otherwise
 * the controller's end work waits until the next push or pop forces it.
 */
package fm.qingting.framework.controller;

import android.widget.FrameLayout;

import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.IViewEventListener;

/**
 * The transition between two shells in the NavigationController's container. The controller sets
 * the views and starts it; the subclass runs doAnimation and calls animationEnd when done.
 */
public abstract class SwitchAnimation implements IViewEventListener {
	protected IView openedView;
	protected IView closedView;
	protected FrameLayout container;
	private Runnable endAction;

	void start(IView openedView, IView closedView, FrameLayout container, Runnable endAction) {
		this.openedView = openedView;
		this.closedView = closedView;
		this.container = container;
		this.endAction = endAction;
		doAnimation();
	}

	protected abstract void doAnimation();

	/**
	 * Tells the navigation controller the switch is over; later calls for the same switch do
	 * nothing.
	 */
	protected void animationEnd() {
		Runnable action = endAction;
		endAction = null;
		if (action != null) {
			action.run();
		}
	}

	/**
	 * Drops all references; animationEnd afterwards finds no action and does nothing.
	 */
	public void destory() {
		openedView = null;
		closedView = null;
		container = null;
		endAction = null;
	}

	@Override
	public void viewDidOpened(IView view) {
	}

	@Override
	public void viewDidClosed(IView view) {
	}
}
