/*
 * Holds the IView state that the four view base classes share: the event handler that receives
 * dispatchActionEvent, the open and close animations, and the list of view event listeners. open
 * makes the view visible, then either runs the open animation and notifies listeners when it ends,
 * or notifies them at once. close does the same with the close animation but never changes
 * visibility.
 */
package fm.qingting.framework.view;

import android.view.View;
import android.view.animation.Animation;

import fm.qingting.framework.event.IEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The IView state shared by ViewImpl, ViewGroupViewImpl, RelativeLayoutViewImpl and ListViewImpl:
 * the upward event handler, the open/close animations and the view event listeners.
 */
class ViewSupport {
	private final View view;
	/**
	 * The IView reported to handlers and listeners as the source; view is the same object seen as
	 * an Android View, used for visibility and animation.
	 */
	private final IView owner;
	private IEventHandler eventHandler;
	private Animation openAnimation;
	private Animation closeAnimation;
	private final List<IViewEventListener> listeners = new ArrayList<IViewEventListener>();

	ViewSupport(View view, IView owner) {
		this.view = view;
		this.owner = owner;
	}

	void setEventHandler(IEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	void dispatchActionEvent(String type, Object param) {
		// With no handler set, the event is dropped without error.
		if (eventHandler != null) {
			eventHandler.onEvent(owner, type, param);
		}
	}

	void setOpenAnimation(Animation animation) {
		openAnimation = animation;
	}

	void setCloseAnimation(Animation animation) {
		closeAnimation = animation;
	}

	void addViewEventListener(IViewEventListener listener) {
		// Adding the same listener twice has no effect, so each listener is notified once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	void removeViewEventListener(IViewEventListener listener) {
		listeners.remove(listener);
	}

	void open(boolean animation) {
		// Set visible before the animation starts; an animation on a hidden view would not be
		// seen.
		view.setVisibility(View.VISIBLE);
		if (animation && openAnimation != null) {
			start(openAnimation, true);
		} else {
			notifyListeners(true);
		}
	}

	void close(boolean animation) {
		if (animation && closeAnimation != null) {
			start(closeAnimation, false);
		} else {
			notifyListeners(false);
		}
	}

	private void start(Animation animation, final boolean opened) {
		// The listener is installed afresh at each start, so it reports the current direction even
		// when one Animation object is shared by open and close.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Detached at the end, so a later plain run of the same Animation does not notify
				// listeners again.
				animation.setAnimationListener(null);
				notifyListeners(opened);
			}
		});
		view.startAnimation(animation);
	}

	private void notifyListeners(boolean opened) {
		// A listener may remove itself from inside its callback, so a copy is walked.
		List<IViewEventListener> copy = new ArrayList<IViewEventListener>(listeners);
		for (IViewEventListener listener : copy) {
			if (opened) {
				listener.viewDidOpened(owner);
			} else {
				listener.viewDidClosed(owner);
			}
		}
	}
}
