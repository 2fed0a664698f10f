/*
 * Shrinks only what the superclass measures and lays out, while this view keeps the full width its
 * parent offers. The content is pushed to the right edge. A "resetLayout" update drops any running
 * animation and remeasures; every other update goes to the superclass.
 */
package fm.qingting.qtradio.view.viewmodel;

import android.content.Context;

/**
 * A side panel on the right 87.5% of the width; the left edge shows the screen it slid over.
 */
public class NavigationBarQuarterRight extends NavigationBarFullModel {
	private static final float SHARE = 0.875f;

	public NavigationBarQuarterRight(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// The content is measured at exactly the share: a 480-wide spec gives 420, yet the
		// measured width stays 480.
		super.onMeasure(MeasureSpec.makeMeasureSpec((int) (w * SHARE), MeasureSpec.EXACTLY), heightMeasureSpec);
		setMeasuredDimension(w, getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		// The left edge is the width minus the share: 480 - 420 = 60, so the content spans 60 to
		// 480.
		super.onLayout(changed, w - (int) (w * SHARE), 0, w, b - t);
	}

	@Override
	public void update(String type, Object arg) {
		if (type.equalsIgnoreCase("resetLayout")) {
			getView().clearAnimation();
			requestLayout();
		} else {
			super.update(type, arg);
		}
	}

	@Override
	public boolean isFullWidth() {
		return mainView.getView().getWidth() == getWidth();
	}
}
