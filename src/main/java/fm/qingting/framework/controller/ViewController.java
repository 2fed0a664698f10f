/*
 * Base class for one screen. A subclass builds its main view and bars and registers the main view
 * with attachView. NavigationController reads these to build the shell and calls
 * controllerDidPushed and controllerDidPopped. The controller sends its own actions to the handler
 * given to setEventHandler, while its main view's events arrive in onViewEvent.
 */
package fm.qingting.framework.controller;

import android.content.Context;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.IViewEventListener;
import fm.qingting.framework.view.IViewModel;

/**
 * A screen: a main view with optional top and bottom bars, kept on a NavigationController. Events
 * of the attached main view arrive in onViewEvent.
 */
public class ViewController implements IViewEventListener {
	protected String controllerName = "";
	protected IView view;
	protected IView topBarView;
	protected IView bottomBarView;
	/**
	 * Set only by the constructor; the one-argument constructor makes it false.
	 */
	protected boolean mIsFirstLevel = false;

	private final Context context;
	private IEventHandler eventHandler;
	private IViewModel shellView;

	// The main view's events go to onViewEvent through this handler, not through the controller,
	// which may be an IEventHandler of its own.
	private final IEventHandler viewEventHandler = new IEventHandler() {
		@Override
		public void onEvent(Object sender, String type, Object param) {
			onViewEvent(sender, type, param);
		}
	};

	public ViewController(Context context) {
		this(context, false);
	}

	public ViewController(Context context, boolean isFirstLevel) {
		this.context = context;
		mIsFirstLevel = isFirstLevel;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Replaces any earlier main view but does not unhook the old view's handler.
	 */
	protected void attachView(IView view) {
		this.view = view;
		view.setEventHandler(viewEventHandler);
	}

	/**
	 * Does nothing by default; subclasses override it to handle their main view's events.
	 */
	protected void onViewEvent(Object sender, String type, Object param) {
	}

	public void config(String type, Object param) {
	}

	public IView getView() {
		return view;
	}

	public IView getTopBar() {
		return topBarView;
	}

	public IView getBottomBar() {
		return bottomBarView;
	}

	public IViewModel getShellView() {
		return shellView;
	}

	public void setShellView(IViewModel shellView) {
		this.shellView = shellView;
	}

	/**
	 * 0 unless a subclass overrides it.
	 */
	public int getNavigationType() {
		return 0;
	}

	public void controllerDidPushed() {
	}

	public void controllerDidPopped() {
	}

	public void setEventHandler(IEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	/**
	 * The controller itself is the sender; with no handler set the action is dropped.
	 */
	protected void dispatchActionEvent(String type, Object param) {
		if (eventHandler != null) {
			eventHandler.onEvent(this, type, param);
		}
	}

	/**
	 * The views and bars are kept; only the handler and shell are dropped.
	 */
	public void destroy() {
		eventHandler = null;
		shellView = null;
	}

	@Override
	public void viewDidOpened(IView view) {
	}

	@Override
	public void viewDidClosed(IView view) {
	}
}
