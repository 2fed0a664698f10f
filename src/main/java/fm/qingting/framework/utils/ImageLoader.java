/*
 * Fetches images over HTTP on a pool of three daemon threads, keeps every decoded bitmap in memory
 * by URL, and delivers each result on the main thread. loadImage answers from memory when it can.
 * Otherwise it records the request under the URL, and only the first request for that URL submits
 * a download. When the download ends, the bitmap is stored and every waiting request is finished.
 * Both maps are guarded by the instance lock, which is held only for map work and never across the
 * network call.
 */
package fm.qingting.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images by URL off the main thread and keeps them in memory; getImage returns a loaded
 * one. The handlers hear the result on the main thread. A URL asked for again while it loads is
 * fetched once.
 */
public class ImageLoader {
	private static final String TAG = "Volley";
	private static ImageLoader instance;

	private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();
	/**
	 * Maps a URL to the requests waiting on its download; a key exists only while a download for
	 * it is in flight, and that is what stops a second fetch.
	 */
	private final Map<String, List<Request>> loading = new HashMap<String, List<Request>>();
	/**
	 * Daemon threads, so downloads that are still running do not keep the process alive.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Result delivery is posted here so that views are touched only on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static class Request {
		ImageView imageView;
		int width;
		int height;
		ImageLoaderHandler handler;
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * The loaded image of url, or null while it is not loaded. It is kept at its own size; callers
	 * draw it into their rect.
	 */
	public synchronized Bitmap getImage(String url, int width, int height) {
		return images.get(url);
	}

	public void loadImage(final String url, ImageView imageView, Object requester, int width,
			int height, ImageLoaderHandler handler) {
		Request request = new Request();
		request.imageView = imageView;
		request.width = width;
		request.height = height;
		request.handler = handler;
		synchronized (this) {
			Bitmap bitmap = images.get(url);
			if (bitmap != null) {
				// A bitmap already in memory is still delivered by a post, so callbacks never run
				// inside loadImage itself.
				finish(request, url, bitmap);
				return;
			}
			List<Request> waiting = loading.get(url);
			// A download for this URL is already running; the request joins its list and is served
			// when that download ends.
			if (waiting != null) {
				waiting.add(request);
				return;
			}
			waiting = new ArrayList<Request>();
			waiting.add(request);
			loading.put(url, waiting);
		}
		// The download runs outside the lock, so a slow network call does not block other callers.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download(url);
				List<Request> waiting;
				synchronized (ImageLoader.this) {
					// Failed loads are not stored, so a later loadImage for the URL starts a new
					// download.
					if (bitmap != null) {
						images.put(url, bitmap);
					}
					// The list is removed under the same lock as the store, so a later request
					// either finds the image or starts a new download; it never joins a list that
					// has already been served.
					waiting = loading.remove(url);
				}
				// Every waiting request gets the same bitmap, or null when the download failed.
				for (Request request : waiting) {
					finish(request, url, bitmap);
				}
			}
		});
	}

	private Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read are limited to ten seconds.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Only a 200 answer is decoded; any other code, any exception, or a stream the decoder
			// cannot read ends as null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "image " + url + ": HTTP " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.d(TAG, "image " + url + ": " + e);
			return null;
		} finally {
			// The connection is released on every path, whether the download succeeded or failed.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void finish(final Request request, final String url, final Bitmap bitmap) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// With an ImageView, the bitmap is set on it only on success, then
				// updateImageViewFinish is called; loadImageFinish runs for every request that has
				// a handler, whether or not it has a view.
				boolean success = bitmap != null;
				if (request.imageView != null) {
					if (success) {
						request.imageView.setImageBitmap(bitmap);
					}
					if (request.handler != null) {
						request.handler.updateImageViewFinish(success, request.imageView, url, bitmap);
					}
				}
				if (request.handler != null) {
					request.handler.loadImageFinish(success, url, bitmap, request.width, request.height);
				}
			}
		});
	}
}
