/*
 * Uncover transition: the closing view is raised above the opening view and slides away to reveal
 * it. Only the close is given an animation here. Completion is tracked through the closed view's
 * events: the listener is added in doAnimation and removed in viewDidClosed before animationEnd.
 */
package fm.qingting.qtradio.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import fm.qingting.framework.controller.SwitchAnimation;
import fm.qingting.framework.view.IView;
import fm.qingting.qtradio.view.viewmodel.NavigationBarQuarterLeft;
import fm.qingting.qtradio.view.viewmodel.NavigationBarQuarterRight;

public class MoveRtoLUncoverAnimation extends SwitchAnimation {

	@Override
	public void destory() {
		super.destory();
	}

	@Override
	protected void doAnimation() {
		try {
			openedView.getView().clearAnimation();
			closedView.getView().clearAnimation();
			// Both views are made visible so the opening view is already in place beneath the
			// closing one while it moves.
			openedView.getView().setVisibility(View.VISIBLE);
			closedView.getView().setVisibility(View.VISIBLE);
			closedView.addViewEventListener(this);
			// Raising the closing view to the front is what lets it cover the opening view until
			// it has slid out.
			container.bringChildToFront(closedView.getView());
			closedView.setCloseAnimation(getCloseAnimation());
			openedView.open(false);
			closedView.close(true);
		} catch (Exception e) {
		}
	}

	protected Animation getOpenAnimation() {
		Animation animation = null;
		if (closedView instanceof NavigationBarQuarterRight
				&& !((NavigationBarQuarterRight) closedView).isFullWidth()) {
			animation = new TranslateAnimation(-container.getWidth() * 0.8f, 0, 0, 0);
		} else {
			animation = new TranslateAnimation(container.getWidth(), 0, 0, 0);
		}
		animation.setFillAfter(true);
		animation.setDuration(350);
		return animation;
	}

	protected Animation getCloseAnimation() {
		Animation animation;
		// When the opening view is a NavigationBarQuarterLeft, the closing view moves right by 80%
		// of the container width (288px of 360px). Any other opening view makes it leave off the
		// left edge by a full width.
		if(openedView instanceof NavigationBarQuarterLeft)
		{
			animation = new TranslateAnimation(0, container.getWidth() * 0.8f, 0, 0);
		}
		else
			animation = new TranslateAnimation(0, -container.getWidth(), 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(350);
		return animation;
	}

	@Override
	public void viewDidOpened(IView view) {
		animationEnd();
	}

	@Override
	public void viewDidClosed(IView view) {
		closedView.removeViewEventListener(this);
		animationEnd();
	}

}
