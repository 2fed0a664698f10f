/*
 * Full-screen placeholder that holds a single LoadingView, which it measures and places with a
 * 480x800 FILL layout scaled to the incoming measure size.
 */
package fm.qingting.qtradio.view;

import android.content.Context;

import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;

public class DummyView extends ViewGroupViewImpl {
	private LoadingView loadingView;
	
	public final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL);

	public DummyView(Context context) {
		super(context);
		setBackgroundColor(ThemeManager.getBackgroundColor());
		
		loadingView = new LoadingView(context);
		addView(loadingView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		standardLayout.scaleToBounds(w, h);

		// The child is measured with the same scaled layout that onLayout later uses, so onMeasure
		// must come first.
		standardLayout.measureView(loadingView);

		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		standardLayout.layoutView(loadingView);
	}
}
