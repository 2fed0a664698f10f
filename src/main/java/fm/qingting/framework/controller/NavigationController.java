/*
 * Keeps the screen stack and its views in step. controllers holds the order, container holds the
 * shells now on screen, and popAnimations holds the animation that will reverse each push. Every
 * public call first ends an unfinished switch, so only one switch is in flight at a time. That
 * switch's end work (removing covered shells, activation, callbacks) runs before the next stack
 * change.
 */
package fm.qingting.framework.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fm.qingting.framework.view.INavigationSetting;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.IViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stack of controllers shown in one FrameLayout. Each pushed controller is wrapped in the shell
 * that the INavigationSetting builds; a push or pop switches the top two shells through the given
 * SwitchAnimation (or at once without one). When the switch is over the covered shell leaves the
 * container and is deactivated (setActivate(false); a shell shown again by a pop gets true), the
 * controller hears controllerDidPushed / controllerDidPopped and the INavigationEventListener is
 * told.
 */
public class NavigationController {
	private final Context context;
	private final FrameLayout container;
	private INavigationSetting navigationSetting;
	private INavigationEventListener navigationEventListener;
	private final List<ViewController> controllers = new ArrayList<ViewController>();
	// the animation that undoes each push, run when that controller is popped
	private final Map<ViewController, SwitchAnimation> popAnimations = new HashMap<ViewController, SwitchAnimation>();
	/**
	 * The end of the animated switch now running, or null; instant switches never set it.
	 */
	private SwitchEnd runningSwitch;

	public NavigationController(Context context) {
		this.context = context;
		container = new FrameLayout(context);
	}

	public FrameLayout getViewContainer() {
		return container;
	}

	public void setNavigationSetting(INavigationSetting navigationSetting) {
		this.navigationSetting = navigationSetting;
	}

	public void setNavigationEventListener(INavigationEventListener listener) {
		navigationEventListener = listener;
	}

	public ViewController getLastViewController() {
		if (controllers.isEmpty()) {
			return null;
		}
		return controllers.get(controllers.size() - 1);
	}

	/**
	 * Puts root alone on the stack and shows it at once. viewType picks its shell (null for the
	 * full one).
	 */
	public void setRootController(ViewController root, String viewType) {
		// Ends a running switch first so its end work cannot later strip the new root's shell from
		// the container.
		finishRunningSwitch();
		controllers.clear();
		popAnimations.clear();
		container.removeAllViews();
		IView shell = buildShell(root, viewType);
		controllers.add(root);
		container.addView(shell.getView());
		shell.getView().clearAnimation();
		shell.open(false);
		root.controllerDidPushed();
	}

	/**
	 * Pushes controller in a shell of viewType. pushAnimation runs now; popAnimation is kept for
	 * its pop. Either may be null for a switch without animation. A controller the setting marks
	 * as a remover (isRemoverNavigation) that is already on the stack leaves its old place first.
	 */
	public void pushViewController(final ViewController controller, String viewType,
			SwitchAnimation pushAnimation, SwitchAnimation popAnimation) {
		finishRunningSwitch();
		// Pushing the controller already on top does nothing, not even callbacks.
		if (controller == getLastViewController()) {
			return;
		}
		if (controllers.contains(controller) && navigationSetting != null
				&& navigationSetting.isRemoverNavigation(controller)) {
			// Example: with stack A, B, C, pushing B again as a remover gives A, C, B, and B's old
			// pop animation is dropped. A non-remover already on the stack is simply added a
			// second time.
			container.removeView(shellOf(controller).getView());
			controllers.remove(controller);
			popAnimations.remove(controller);
		}
		ViewController last = getLastViewController();
		// The shell being covered. It is null when the stack was empty, which makes the switch
		// instant.
		final IView closed = last == null ? null : shellOf(last);
		final IView opened = buildShell(controller, viewType);
		if (navigationSetting != null) {
			navigationSetting.navigationWillPushed(controller, container, closed);
		}
		// The controller joins the stack before the switch starts, so getLastViewController
		// already returns it during the animation.
		controllers.add(controller);
		if (popAnimation != null) {
			popAnimations.put(controller, popAnimation);
		}
		container.addView(opened.getView());
		runSwitch(pushAnimation, opened, closed, new Runnable() {
			@Override
			public void run() {
				// Only the new shell stays in the container; the covered one leaves it, and a
				// later pop adds it back.
				removeViewsBut(opened, null);
				if (closed != null) {
					closed.setActivate(false);
				}
				controller.controllerDidPushed();
				if (navigationEventListener != null) {
					navigationEventListener.onPushController(controller, false);
				}
			}
		});
	}

	/**
	 * Pops the top controller with the animation given at its push. The root is never popped.
	 */
	public void popViewController() {
		finishRunningSwitch();
		// With one controller or none there is nothing to pop to.
		if (controllers.size() < 2) {
			return;
		}
		final ViewController popped = controllers.remove(controllers.size() - 1);
		final IView closed = shellOf(popped);
		final IView opened = shellOf(getLastViewController());
		// A finished push took the lower shell out of the container, so it is added back at index
		// 0, beneath the closing shell.
		if (container.indexOfChild(opened.getView()) < 0) {
			container.addView(opened.getView(), 0);
		}
		if (navigationSetting != null) {
			navigationSetting.navigationWillPopped(popped, container, opened);
		}
		// The stored pop animation is taken out of the map; if none was stored, the switch is
		// instant.
		runSwitch(popAnimations.remove(popped), opened, closed, new Runnable() {
			@Override
			public void run() {
				// A shell the setting does not remove (a side panel) leaves the popped shell in view
				// beside it.
				boolean keep = navigationSetting != null && navigationSetting.isViewRemove(opened);
				// keep is true only when a setting exists and isViewRemove returns true for the
				// opened shell; then the popped shell stays in the container as well.
				removeViewsBut(opened, keep ? closed : null);
				if (navigationSetting != null) {
					navigationSetting.resetLayout(opened);
				}
				// The uncovered shell is active again before the popped controller hears
				// controllerDidPopped.
				opened.setActivate(true);
				popped.controllerDidPopped();
				if (navigationEventListener != null) {
					List<ViewController> list = new ArrayList<ViewController>();
					list.add(popped);
					navigationEventListener.onPopControllers(list, false);
				}
			}
		});
	}

	/**
	 * Ends any running switch, then empties the stack and container; the controllers themselves
	 * are not destroyed here.
	 */
	public void destroy() {
		finishRunningSwitch();
		controllers.clear();
		popAnimations.clear();
		container.removeAllViews();
		navigationSetting = null;
		navigationEventListener = null;
	}

	private IView shellOf(ViewController controller) {
		// Falls back to the controller's main view when it has no shell view, the same view
		// buildShell returns without a setting.
		IViewModel shell = controller.getShellView();
		return shell != null ? shell : controller.getView();
	}

	private IView buildShell(ViewController controller, String viewType) {
		// A controller shown before keeps its views; they leave their old shell first.
		detach(controller.getView());
		detach(controller.getTopBar());
		detach(controller.getBottomBar());
		if (navigationSetting == null) {
			return controller.getView();
		}
		// The setting makes a shell for viewType, and LayoutView places the controller's views in
		// it.
		IViewModel shell = navigationSetting.getLayoutView(context, viewType);
		shell.LayoutView(controller);
		return shell;
	}

	private void detach(IView view) {
		if (view != null && view.getView().getParent() instanceof ViewGroup) {
			((ViewGroup) view.getView().getParent()).removeView(view.getView());
		}
	}

	private void removeViewsBut(IView keep, IView keepToo) {
		// Walks from the end so that removeViewAt leaves the indexes still to visit unchanged.
		for (int i = container.getChildCount() - 1; i >= 0; i--) {
			View child = container.getChildAt(i);
			if (child != keep.getView() && (keepToo == null || child != keepToo.getView())) {
				container.removeViewAt(i);
			}
		}
	}

	private void runSwitch(SwitchAnimation animation, IView opened, IView closed, Runnable end) {
		SwitchEnd switchEnd = new SwitchEnd(end);
		// With no animation, or nothing to cover (a first push), the switch is instant: open and
		// close without animation, then the end work runs before this method returns.
		if (animation == null || closed == null) {
			opened.getView().clearAnimation();
			opened.open(false);
			if (closed != null) {
				closed.close(false);
			}
			switchEnd.run();
			return;
		}
		// Recorded before start, because the animation may call animationEnd at once, and
		// SwitchEnd then clears it.
		runningSwitch = switchEnd;
		animation.start(opened, closed, container, switchEnd);
	}

	// A new push or pop first ends a switch whose animation is still running.
	private void finishRunningSwitch() {
		if (runningSwitch != null) {
			runningSwitch.run();
		}
	}

	private class SwitchEnd implements Runnable {
		private Runnable action;

		SwitchEnd(Runnable action) {
			this.action = action;
		}

		@Override
		public void run() {
			if (runningSwitch == this) {
				runningSwitch = null;
			}
			// A forced finish and the animation's own end can both call run; nulling the action
			// makes the end work run only once.
			Runnable todo = action;
			action = null;
			if (todo != null) {
				todo.run();
			}
		}
	}
}
