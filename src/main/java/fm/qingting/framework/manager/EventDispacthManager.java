/*
 * Keeps one shared list of IActionEventHandler and calls each in turn, on the caller's thread, for
 * every dispatched action.
 */
package fm.qingting.framework.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide broadcast: every action goes at once to every registered listener.
 */
public class EventDispacthManager {
	public interface IActionEventHandler {
		public void onAction(String action, Object param);
	}

	private static EventDispacthManager instance;

	/**
	 * Copy-on-write, so a listener may add or remove listeners during a dispatch; that dispatch
	 * still walks the old list.
	 */
	private final List<IActionEventHandler> listeners = new CopyOnWriteArrayList<IActionEventHandler>();

	public static synchronized EventDispacthManager getInstance() {
		if (instance == null) {
			instance = new EventDispacthManager();
		}
		return instance;
	}

	public void addListener(IActionEventHandler listener) {
		// A listener equal to one already registered is not added twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(IActionEventHandler listener) {
		listeners.remove(listener);
	}

	public void dispatchAction(String action, Object param) {
		for (IActionEventHandler listener : listeners) {
			listener.onAction(action, param);
		}
	}
}
