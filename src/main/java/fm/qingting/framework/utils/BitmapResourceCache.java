/*
 * Decodes drawable resources once per owner key and hands back the same Bitmap on later calls,
 * from one process-wide instance. The map has two levels: the owner key, then the resource id.
 * getResourceCache keys by the owner's hashCode, so an owner and any caller that passes that same
 * number to getResourceCacheByParent share one inner map, and clearResourceCacheOfOne drops it for
 * both. Every method that touches the map is synchronized on the instance.
 */
package fm.qingting.framework.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Drawable resources decoded once and kept per owner key; an owner's key is its hashCode, the
 * key its rows also use, so clearing the owner frees what they cached too.
 */
public class BitmapResourceCache {
	private static BitmapResourceCache instance;

	/**
	 * Maps an owner key to (resource id to decoded bitmap); an inner map is created on the first
	 * request for its key.
	 */
	private final Map<Integer, Map<Integer, Bitmap>> caches = new HashMap<Integer, Map<Integer, Bitmap>>();

	public static synchronized BitmapResourceCache getInstance() {
		if (instance == null) {
			instance = new BitmapResourceCache();
		}
		return instance;
	}

	public Bitmap getResourceCache(Resources res, Object owner, int resId) {
		return getResourceCacheByParent(res, owner.hashCode(), resId);
	}

	public synchronized Bitmap getResourceCacheByParent(Resources res, int parentKey, int resId) {
		Map<Integer, Bitmap> cache = caches.get(parentKey);
		if (cache == null) {
			cache = new HashMap<Integer, Bitmap>();
			caches.put(parentKey, cache);
		}
		Bitmap bitmap = cache.get(resId);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(res, resId);
			// A failed decode is not stored, so the next call for that id tries to decode again.
			if (bitmap != null) {
				cache.put(resId, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Drops the owner's bitmaps: all of them with resId 0, else that one. They are not recycled,
	 * as a view may still hold one.
	 */
	public synchronized void clearResourceCacheOfOne(Object owner, int resId) {
		// Removing the whole inner map means the owner's next request starts with an empty one.
		if (resId == 0) {
			caches.remove(owner.hashCode());
		} else {
			Map<Integer, Bitmap> cache = caches.get(owner.hashCode());
			if (cache != null) {
				cache.remove(resId);
			}
		}
	}

	/**
	 * Called after an owner's draw. Its bitmaps stay until clearResourceCacheOfOne, so there is
	 * nothing to do.
	 */
	public void saveResourceCache(Object owner) {
	}
}
