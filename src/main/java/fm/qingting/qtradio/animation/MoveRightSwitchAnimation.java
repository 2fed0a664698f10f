/*
 * Switch transition in which both views slide horizontally at the same time. doAnimation clears
 * old animations, installs the translations built by getOpenAnimation and getCloseAnimation, and
 * starts both. The switch ends when the opened view reports that it has opened. Subclasses change
 * direction by overriding the two factory methods. The close choice consults the
 * NavigationSettingController in settingController, which destory sets to null.
 */
package fm.qingting.qtradio.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import fm.qingting.framework.controller.SwitchAnimation;
import fm.qingting.framework.view.IView;
import fm.qingting.qtradio.model.NavigationSettingController;

public class MoveRightSwitchAnimation extends SwitchAnimation {

	protected NavigationSettingController settingController = new NavigationSettingController();

	@Override
	public void destory() {
		settingController = null;
		super.destory();
	}

	@Override
	protected void doAnimation() {
		try {
			// Clearing first drops any earlier fill-after animation, so each new translation
			// starts from the view's layout position.
			openedView.getView().clearAnimation();
			closedView.getView().clearAnimation();
			// This registration is what lets viewDidOpened call animationEnd, and that callback
			// removes the listener again.
			openedView.addViewEventListener(this);
			openedView.setOpenAnimation(getOpenAnimation());
			closedView.setCloseAnimation(getCloseAnimation());
			openedView.open(true);
			closedView.close(true);
		} catch (Exception e) {
		}
	}

	protected Animation getOpenAnimation() {
		Animation animation = new TranslateAnimation(-container.getWidth(), 0, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(550);
		return animation;
	}

	protected Animation getCloseAnimation() {
		Animation animation = null;
		// If the opened view is reported as removed, the closed view slides right by its full
		// width; otherwise it stops at 80% of its width, e.g. 240px for a 300px view.
		if (settingController.isViewRemove(openedView)) {
			animation = new TranslateAnimation(0, closedView.getView().getWidth(), 0, 0);
		} else {
			animation = new TranslateAnimation(0, closedView.getView().getWidth()
					* 0.8f, 0, 0);
		}
		animation.setFillAfter(true);
		animation.setDuration(550);
		return animation;
	}

	@Override
	public void viewDidOpened(IView view) {
		openedView.removeViewEventListener(this);
		animationEnd();
	}

	@Override
	public void viewDidClosed(IView view) {
	}

}
