/*
 * The common face of the framework's views: the Android View behind it, updates and queries keyed
 * by a type string, an upward event handler, an activate flag, and open and close with optional
 * animations, with listeners told when either completes.
 */
package fm.qingting.framework.view;

import android.view.View;
import android.view.animation.Animation;

import fm.qingting.framework.event.IEventHandler;

public interface IView {
	public View getView();

	public void update(String type, Object param);

	public Object getValue(String type, Object param);

	public void setEventHandler(IEventHandler eventHandler);

	public void setActivate(boolean activate);

	/**
	 * Shows the view. With animation and an open animation set, listeners hear viewDidOpened when
	 * it ends; otherwise at once.
	 */
	public void open(boolean animation);

	/**
	 * In the ViewSupport-backed views this mirrors open: with animation and a close animation set,
	 * listeners hear viewDidClosed when it ends, otherwise at once; visibility is left unchanged.
	 */
	public void close(boolean animation);

	public void setOpenAnimation(Animation animation);

	public void setCloseAnimation(Animation animation);

	public void addViewEventListener(IViewEventListener listener);

	public void removeViewEventListener(IViewEventListener listener);
}
