/*
 * Hears from NavigationController when a push or pop has ended; it passes false for both flags.
 */
package fm.qingting.framework.controller;

import java.util.List;

public interface INavigationEventListener {
	public void onPushController(ViewController viewController, boolean pushFromBottom);

	public void onPopControllers(List<ViewController> controllers, boolean fromBottom);
}
