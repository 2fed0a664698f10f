/*
 * Shrinks only what the superclass measures and lays out, while this view keeps the full width its
 * parent offers. A "resetLayout" update drops any running animation and remeasures; every other
 * update goes to the superclass.
 */
package fm.qingting.qtradio.view.viewmodel;

import android.content.Context;

/**
 * A side panel on the left 80% of the width; the rest shows the screen it slid over.
 */
public class NavigationBarQuarterLeft extends NavigationBarFullModel {
	private static final float SHARE = 0.8f;

	public NavigationBarQuarterLeft(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// The content is measured at exactly the share: a 480-wide spec gives 384, yet the
		// measured width stays 480.
		super.onMeasure(MeasureSpec.makeMeasureSpec((int) (w * SHARE), MeasureSpec.EXACTLY), heightMeasureSpec);
		setMeasuredDimension(w, getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Coordinates are rebased to 0,0, so with r-l of 480 the content spans 0 to 384.
		super.onLayout(changed, 0, 0, (int) ((r - l) * SHARE), b - t);
	}

	@Override
	public void update(String type, Object arg) {
		if (type.equalsIgnoreCase("resetLayout")) {
			// Clearing the animation before the relayout stops a half-run slide from still
			// offsetting the panel.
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
