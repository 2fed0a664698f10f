/*
 * Shows one themed prompt image on the theme background, placed on a 480x800 design grid. The
 * constructor loads the bitmap through the shared bitmap cache by theme resource name. onMeasure
 * scales the grid to the given size and sizes the image from it, and onLayout places the image
 * with those same scaled values, so it relies on onMeasure having run first.
 */
package fm.qingting.qtradio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;

public class PromptQTImageView extends ViewGroupViewImpl {

	public final ViewLayout standardLayout = ViewLayout
			.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
					ViewLayout.FILL);

	/**
	 * The image area is 384x640 design units at left 48, which centres it horizontally: (480 -
	 * 384) / 2 = 48, with a top of 0.
	 */
	private final ViewLayout bgLayout = standardLayout.createChildLT(384, 640,
			48, 0, ViewLayout.SCALE_FLAG_SLTCW);

	private ImageView bgImageView;

	public PromptQTImageView(Context context, String imageName) {
		super(context);
		this.setBackgroundColor(ThemeManager.getBackgroundColor());

		bgImageView = new ImageView(context);
		Bitmap bmp = BitmapResourceCache
				.getInstance()
				.getResourceCacheByParent(
						getResources(),
						-2,
						ThemeManager.getResId(imageName));
		bgImageView.setImageBitmap(bmp);
		this.addView(bgImageView);
	}
	
	@Override
	public void close(boolean popAll) {
		// Cached bitmaps held for this view are released before the parent close logic runs.
		BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
		super.close(popAll);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		standardLayout.scaleToBounds(w, h);

		// Child bounds come from the parent layout scaled just above, so this call must follow
		// scaleToBounds(w, h).
		bgLayout.scaleToBounds(standardLayout);
		bgLayout.measureView(bgImageView);

		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		bgLayout.layoutView(bgImageView);
	}
}
