/*
 * A container view that stacks an optional top bar, a main view and an optional bottom bar
 * vertically, sized against a 480x800 reference layout scaled to the measured bounds. LayoutView
 * takes the three pieces from a ViewController, adds them as children, wires the controller in as
 * event handler and listener, and registers this view as its shell. onMeasure and onLayout then
 * choose a branch by which of topBar, bottomBar and mainView are non-null. update swaps or drops
 * the bars at runtime and requests a new layout. setActivate and isFullWidth use mainView
 * directly, so LayoutView must have attached a main view before they are called.
 */
package fm.qingting.qtradio.view.viewmodel;

import android.content.Context;
import android.view.View;

import fm.qingting.framework.controller.ViewController;
import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.IViewEventListener;
import fm.qingting.framework.view.IViewModel;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;

public class NavigationBarFullModel extends ViewGroupViewImpl implements
		IViewModel {
	/**
	 * Reference frame that is scaled to the full measured size; the other layouts scale relative
	 * to it.
	 */
	protected ViewLayout standardlayout = ViewLayout
			.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
					ViewLayout.FILL);
	protected ViewLayout toplayout = ViewLayout.createViewLayoutWithBoundsLT(
			480, 60, 480, 800, 0, 0, ViewLayout.LT | ViewLayout.SLT
					| ViewLayout.CW);
	protected ViewLayout bottomlayout = ViewLayout.createViewLayoutWithBoundsLT(
			480, 66, 480, 800, 0, 0, ViewLayout.LT | ViewLayout.SLT
					| ViewLayout.CH);
	/**
	 * The 668 reference height only matters outside the three-part case, because onMeasure
	 * overwrites height there.
	 */
	protected ViewLayout viewlayout = ViewLayout.createViewLayoutWithBoundsLT(
			480, 668, 480, 800, 0, 0, ViewLayout.LT | ViewLayout.SLT
					| ViewLayout.CW);
	protected View topBar;
	protected View bottomBar;
	protected IView mainView;

	public NavigationBarFullModel(Context context) {
		super(context);
	}

	@Override
	public void LayoutView(ViewController viewController) {
		// attach eventHandler
		if (viewController instanceof IEventHandler) {
			setEventHandler((IEventHandler) viewController);
		}
		// attach main view
		IView view = viewController.getView();
		// If the controller supplies no view, mainView keeps whatever value it already had.
		if (view != null) {
			mainView = view;
			if (mainView instanceof IViewEventListener) {
				addViewEventListener((IViewEventListener) mainView);
			}
			// The main view is added before the bars, so the bars come later in child order.
			addView(mainView.getView());
		}
		IView topView = viewController.getTopBar();
		if (topView != null) {
			topBar = topView.getView();
			addView(topBar);
		}
		IView bottomView = viewController.getBottomBar();
		if (bottomView != null) {
			bottomBar = bottomView.getView();
			addView(bottomBar);
		}
		// Gives the controller a reference back to this container and routes view events to it.
		viewController.setShellView(this);
		addViewEventListener(viewController);
		requestLayout();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		standardlayout.scaleToBounds(w, h);
		toplayout.scaleToBounds(standardlayout);
		bottomlayout.scaleToBounds(standardlayout);
		// Forces the bottom bar to the full scaled width, whatever scaleToBounds produced.
		bottomlayout.width = standardlayout.width;
		viewlayout.scaleToBounds(standardlayout);
		if ((topBar == null) && (bottomBar == null) && (mainView == null)) {
			setMeasuredDimension(standardlayout.width, standardlayout.height);
		} else if ((topBar != null) && (bottomBar != null) && (mainView != null)) {
			toplayout.measureView(topBar);
			bottomlayout.measureView(bottomBar);
			// The main view gets the space left between the bars, e.g. 800 - 60 - 66 = 674 on an
			// unscaled frame.
			viewlayout.height = standardlayout.height - toplayout.height
					- bottomlayout.height;
			viewlayout.measureView(mainView.getView());
			setMeasuredDimension(standardlayout.width, standardlayout.height);
		} else if ((topBar == null) && (bottomBar != null) && (mainView != null)) {
			bottomlayout.measureView(bottomBar);
			// The single-bar branches work from the raw spec height h rather than the scaled
			// frame, and pass the width spec through unchanged.
			int specHeight = MeasureSpec.makeMeasureSpec(h
					- bottomlayout.height, MeasureSpec.EXACTLY);
			mainView.getView().measure(widthMeasureSpec, specHeight);
			setMeasuredDimension(standardlayout.width, standardlayout.height);
		} else if ((topBar != null) && (bottomBar == null) && (mainView != null)) {
			toplayout.measureView(topBar);
			int specHeight = MeasureSpec.makeMeasureSpec(h - toplayout.height,
					MeasureSpec.EXACTLY);
			mainView.getView().measure(widthMeasureSpec, specHeight);
			setMeasuredDimension(standardlayout.width, standardlayout.height);
		} else if ((topBar == null) && (bottomBar == null) && (mainView != null)) {
			mainView.getView().measure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(standardlayout.width, standardlayout.height);
		} else {
			setMeasuredDimension(standardlayout.width, standardlayout.height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if ((topBar == null) && (bottomBar == null) && (mainView == null)) {
			// nothing to lay out
		} else if ((topBar != null) && (bottomBar != null) && (mainView != null)) {
			// Vertical positions are derived from t plus the scaled frame height, and the bottom
			// bar extends from its top edge to b.
			mainView.getView().layout(l, t + toplayout.height, r,
					t + standardlayout.height - bottomlayout.height);
			topBar.layout(l, t, r, t + toplayout.height);
			bottomBar.layout(l, t + standardlayout.height
					- bottomlayout.height, r, b);
		} else if ((topBar == null) && (bottomBar != null) && (mainView != null)) {
			mainView.getView().layout(l, t,
					r, t + standardlayout.height - bottomlayout.height);
			bottomBar.layout(l, t + standardlayout.height
					- bottomlayout.height, r, b);
		} else if ((topBar != null) && (bottomBar == null) && (mainView != null)) {
			// Without a bottom bar, the main view stretches down to the container's bottom edge b.
			mainView.getView().layout(l, t + toplayout.height, r,
					b);
			topBar.layout(l, t, r, t + toplayout.height);
		} else if ((topBar == null) && (bottomBar == null) && (mainView != null)) {
			mainView.getView().layout(l, t,
					r, b);
		}
	}

	@Override
	public void update(String type, Object arg) {
		// Type strings are matched case-insensitively, and arg must be a View for every branch
		// except removeAll.
		if (type.equalsIgnoreCase("changeBottomBar")) {
			removeView(bottomBar);
			bottomBar = (View) arg;
			addView(bottomBar);
			requestLayout();
		} else if (type.equalsIgnoreCase("changeTopBar")) {
			removeView(topBar);
			topBar = (View) arg;
			addView(topBar);
			requestLayout();
		} else if (type.equalsIgnoreCase("ToptoBottom")) {
			removeView(topBar);
			topBar = null;
			bottomBar = (View) arg;
			addView(bottomBar);
			requestLayout();
		} else if (type.equalsIgnoreCase("BottomtoTop")) {
			removeView(bottomBar);
			bottomBar = null;
			topBar = (View) arg;
			addView(topBar);
			requestLayout();
		} else if (type.equalsIgnoreCase("removeAll")) {
			removeView(topBar);
			removeView(bottomBar);
			topBar = null;
			bottomBar = null;
			requestLayout();
		}
	}

	@Override
	public void setActivate(boolean activate) {
		mainView.setActivate(activate);
	}

	@Override
	public boolean isFullWidth() {
		// getWidth is 0 before the first layout pass, so this returns false until the main view
		// has been laid out.
		return (mainView.getView().getWidth() == standardlayout.width);
	}

}
