/*
 * Shows a gray logo with the hint "努力加载中..." below it, both placed relative to the vertical center
 * of a 480x800 design layout. onMeasure scales and measures both children, and onLayout places
 * them from the same scaled values.
 */
package fm.qingting.qtradio.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;

public class LoadingView extends ViewGroupViewImpl {
	public final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL);

	/**
	 * The negative top margin is measured from the vertical center, which puts the logo above the
	 * middle.
	 */
	private final ViewLayout logoLayout = standardLayout.createChildLT(278, 68, 101, -150, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout hintLayout = standardLayout.createChildLT(480, 52, 0, 20, ViewLayout.SCALE_FLAG_SLTCW);

	private ImageView logoView;
	private TextView hintTextView;

	public LoadingView(Context context) {
		super(context);
		setBackgroundColor(ThemeManager.getBackgroundColor());

		hintTextView = new TextView(context);
		hintTextView.setTextColor(ThemeManager.getTextColorSubInfo());
		hintTextView.setGravity(Gravity.CENTER);
		hintTextView.setText("努力加载中...");
		addView(hintTextView);

		logoView = new ImageView(context);
		logoView.setImageBitmap(BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(), -2, ThemeManager.getResId("gray_logo")));
		addView(logoView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		standardLayout.scaleToBounds(w, h);

		logoLayout.scaleToBounds(standardLayout);
		hintLayout.scaleToBounds(standardLayout);
		logoLayout.measureView(logoView);
		hintLayout.measureView(hintTextView);
		// TextView.setTextSize(float) takes sp units, so the result is a quarter of the hint box
		// height in sp, 13 at design size.
		hintTextView.setTextSize(hintLayout.height * 0.25f);
		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// top is the center plus the negative margin: 400 - 150 = 250 at design size. The logo
		// then spans 250..318, and the hint, 20 below it, spans 338..390.
		int top = standardLayout.height / 2 + logoLayout.topMargin;
		logoView.layout(logoLayout.leftMargin, top, logoLayout.leftMargin + logoLayout.width, logoLayout.height + top);
		hintTextView.layout(0, logoLayout.height + top + hintLayout.topMargin, hintLayout.width, logoLayout.height + top + hintLayout.topMargin + hintLayout.height);

	}
}
