/*
 * A plain View that is also an IView, and the base for custom-drawn views such as QtListItemView.
 * getView returns the view itself, update and getValue do nothing here so subclasses can override
 * them, and setActivate is ignored. The event handler, the animations and the listeners are kept
 * in a ViewSupport that each IView method forwards to.
 */
package fm.qingting.framework.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import fm.qingting.framework.event.IEventHandler;

public class ViewImpl extends View implements IView {
	/**
	 * this is passed as both the animated view and the owner, so handlers and listeners receive
	 * this view as the source.
	 */
	private final ViewSupport support = new ViewSupport(this, this);

	public ViewImpl(Context context) {
		super(context);
	}

	public View getView() {
		return this;
	}

	public void update(String type, Object param) {
	}

	public Object getValue(String type, Object param) {
		return null;
	}

	public void setEventHandler(IEventHandler eventHandler) {
		support.setEventHandler(eventHandler);
	}

	/**
	 * Hands type and param to the handler set by setEventHandler, and returns after it has run.
	 */
	protected void dispatchActionEvent(String type, Object param) {
		support.dispatchActionEvent(type, param);
	}

	/** Sets the opacity, from 0 (clear) to 255 (opaque). */
	public void setQtAlpha(int alpha) {
		// The 0 to 255 value becomes View's 0 to 1 alpha: 255 gives 1, and 128 gives about 0.5.
		setAlpha(alpha / 255f);
	}

	public void setActivate(boolean activate) {
	}

	public void open(boolean animation) {
		support.open(animation);
	}

	public void close(boolean animation) {
		support.close(animation);
	}

	public void setOpenAnimation(Animation animation) {
		support.setOpenAnimation(animation);
	}

	public void setCloseAnimation(Animation animation) {
		support.setCloseAnimation(animation);
	}

	public void addViewEventListener(IViewEventListener listener) {
		support.addViewEventListener(listener);
	}

	public void removeViewEventListener(IViewEventListener listener) {
		support.removeViewEventListener(listener);
	}
}
