/*
 * Callbacks from ImageLoader, both run on the main thread: for a request that carried an
 * ImageView, updateImageViewFinish comes first, after any bitmap is set on the view, then
 * loadImageFinish comes for every request.
 */
package fm.qingting.framework.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoaderHandler {
	/**
	 * width and height are the size the load was asked for.
	 */
	public void loadImageFinish(boolean success, String url, Bitmap bitmap, int width, int height);

	public void updateImageViewFinish(boolean success, ImageView imageView, String url, Bitmap bitmap);
}
