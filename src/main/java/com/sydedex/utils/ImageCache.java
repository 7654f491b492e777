package com.sydedex.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 聊天图片缓存：the chat thumbnails in memory, by file path, up to an eighth of the heap.
 */
public class ImageCache {
	private static ImageCache imageCache;

	private LruCache<String, Bitmap> cache;

	private ImageCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024 + 1;
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}

	/** Null on a miss. */
	public Bitmap get(String key) {
		return key == null ? null : cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}
}
