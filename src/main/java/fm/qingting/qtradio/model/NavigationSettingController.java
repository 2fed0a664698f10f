/*
 * Picks a navigation bar model for a view-type string and decides how side bars are removed and
 * reset. Three named types get a quarter or multi-view bar with a scale animation, and any other
 * type gets the full bar. Only quarter left and right bars count as removable, and only those
 * react to a reset. When a quarter bar is popped, the controller's view is put back in the parent
 * frame and held at a fixed sideways offset, so it stays in view next to the bar.
 */
package fm.qingting.qtradio.model;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import fm.qingting.framework.controller.ViewController;
import fm.qingting.framework.view.INavigationSetting;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.IViewModel;
import fm.qingting.qtradio.view.viewmodel.NavigationBarFullModel;
import fm.qingting.qtradio.view.viewmodel.NavigationBarMultipleViewLeft;
import fm.qingting.qtradio.view.viewmodel.NavigationBarQuarterLeft;
import fm.qingting.qtradio.view.viewmodel.NavigationBarQuarterRight;

public class NavigationSettingController implements INavigationSetting {
	@Override
	public IViewModel getLayoutView(Context context, String viewType) {

		// Type names are matched without regard to case. A null or unknown type falls through to
		// the plain full bar, which gets no animation_type update.
		NavigationBarFullModel navigationBar = null;
		if (viewType != null
				&& viewType.equalsIgnoreCase("navigation_multiple_view_left")) {
			navigationBar = new NavigationBarMultipleViewLeft(context);
			navigationBar.update("animation_type", switchAinimation());
		} else if (viewType != null
				&& viewType.equalsIgnoreCase("navigation_left_view")) {
			navigationBar = new NavigationBarQuarterLeft(context);
			navigationBar.update("animation_type", switchAinimation());
		} else if (viewType != null
				&& viewType.equalsIgnoreCase("navigation_right_view")) {
			navigationBar = new NavigationBarQuarterRight(context);
			navigationBar.update("animation_type", switchAinimation());
		} else {
			navigationBar = new NavigationBarFullModel(context);
		}

		return navigationBar;

	}

	@Override
	public boolean isViewRemove(Object navigationBar) {
		// Only the two quarter bars are removable; resetLayout relies on this check before it
		// casts to IView.
		if (navigationBar instanceof NavigationBarQuarterLeft
				|| navigationBar instanceof NavigationBarQuarterRight) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void resetLayout(Object navigationBar) {
		if (isViewRemove(navigationBar)) {
			// The cast assumes the quarter bar models implement IView.
			IView hideIview = (IView) navigationBar;
			hideIview.update("resetLayout", null);
		}

	}

	@Override
	public void navigationWillPopped(ViewController viewController,
			FrameLayout parentView, IView openIView) {
		if (openIView instanceof NavigationBarQuarterLeft) {
			IView hideIview = null;
			// The shell view is used when present, so the whole shell rather than the bare view is
			// brought back.
			if (viewController.getShellView() != null) {
				hideIview = viewController.getShellView();
			} else {
				hideIview = viewController.getView();
			}
			// The view is added only if it is not already a child, since adding a view that
			// already has a parent would throw.
			if (parentView.indexOfChild(hideIview.getView()) < 0) {
				parentView.addView(hideIview.getView());
			}
			hideIview.getView().clearAnimation();
			// The start and end offsets are equal, and the animation lasts 1 ms with fill-after.
			// This places the view at once rather than animating it. For a 1000 px wide parent,
			// the view is held 800 px to the right.
			Animation openAnimation = new TranslateAnimation(
					(int) (parentView.getWidth() * 0.8f),
					(int) (parentView.getWidth() * 0.8f), 0, 0);
			openAnimation.setFillAfter(true);
			openAnimation.setDuration(1);
			hideIview.setOpenAnimation(openAnimation);
			hideIview.open(true);
		} else if (openIView instanceof NavigationBarQuarterRight) {
			IView hideIview = null;
			if (viewController.getShellView() != null) {
				hideIview = viewController.getShellView();
			} else {
				hideIview = viewController.getView();
			}
			if (parentView.indexOfChild(hideIview.getView()) < 0) {
				// Inserting at index 0 draws the restored view beneath the other children.
				parentView.addView(hideIview.getView(), 0);
			}
			hideIview.getView().clearAnimation();
			// With a 1000 px wide parent, the view is held 875 px to the left, so only its right
			// edge shows.
			Animation openAnimation = new TranslateAnimation(
					-(int) (parentView.getWidth() * 0.875f),
					-(int) (parentView.getWidth() * 0.875f), 0, 0);
			openAnimation.setFillAfter(true);
			openAnimation.setDuration(1);
			hideIview.setOpenAnimation(openAnimation);
			hideIview.open(true);
		}
	}

	@Override
	public void navigationWillPushed(ViewController viewController,
			FrameLayout parentView, IView closeIView) {
	}

	private String switchAinimation() {
		return "animation_type_scale";
	}

	@Override
	public boolean isRemoverNavigation(ViewController viewController) {
		// Navigation types 1, 2, 3, 4 and 6 return true; any other value, such as 0 or 5, returns
		// false.
		if (viewController.getNavigationType() == 1
				|| viewController.getNavigationType() == 3
				|| viewController.getNavigationType() == 2
				|| viewController.getNavigationType() == 3
				|| viewController.getNavigationType() == 4
				|| viewController.getNavigationType() == 6) {
			return true;
		} else {
			return false;
		}
	}

}
