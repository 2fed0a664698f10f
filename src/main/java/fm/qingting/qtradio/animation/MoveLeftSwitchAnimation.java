/*
 * Slide-in-from-right variant of MoveRightSwitchAnimation: it keeps the parent's doAnimation, but
 * the opening view enters from the right and the closing view leaves off the left edge.
 */
package fm.qingting.qtradio.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import fm.qingting.framework.view.IViewModel;

public class MoveLeftSwitchAnimation extends MoveRightSwitchAnimation {

	@Override
	protected Animation getOpenAnimation() {
		Animation animation = null;
		// The start offset is a full container width when the settings controller reports the
		// closed view as removed or the closed view is full-width; otherwise it is 80%, e.g. 288px
		// for a 360px container.
		if (settingController.isViewRemove(closedView) || ((IViewModel) closedView).isFullWidth()) {
			animation = new TranslateAnimation(container.getWidth(), 0, 0, 0);
		} else {
			animation = new TranslateAnimation(
					container.getWidth() * 0.8f, 0, 0, 0);
		}
		animation.setFillAfter(true);
		animation.setDuration(550);
		return animation;
	}

	@Override
	protected Animation getCloseAnimation() {
		Animation animation = new TranslateAnimation(0, -container.getWidth(), 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(550);
		return animation;
	}

}
