/*
 * Shared loader reached through getInstance. A call first checks the soft-reference cache and
 * answers at once on the caller's thread. Otherwise a new thread reads the URL or file, caches a
 * success and posts the result, even null, to the main thread.
 */
package com.evtenia.wutong.activity.remind;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 头像加载：网络地址或本地路径，在后台解码，结果缓存在内存中并在主线程回调。
 */
public class ImgUtil {

	/** 图片加载完成的回调，失败时bitmap为null */
	public interface OnLoadBitmapListener {
		void loadImage(Bitmap bitmap, String path);
	}

	private static ImgUtil instance;

	private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImgUtil getInstance() {
		if (instance == null) {
			instance = new ImgUtil();
		}
		return instance;
	}

	/** 从缓存中移除path的图片 */
	public void reomoveCache(String path) {
		synchronized (cache) {
			cache.remove(path);
		}
	}

	public void loadBitmap(final String path, final OnLoadBitmapListener listener) {
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(path);
			if (ref != null && ref.get() != null) {
				// A hit calls the listener synchronously, still inside the lock, before loadBitmap
				// returns.
				listener.loadImage(ref.get(), path);
				return;
			}
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					if (path.startsWith("http")) {
						// Only paths starting with http are URL-decoded before opening; the cache
						// key stays the path as given.
						InputStream in = new URL(URLDecoder.decode(path, "UTF-8")).openStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} else {
						bitmap = BitmapFactory.decodeFile(path);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					synchronized (cache) {
						// Failures are not cached, so the next call for that path tries again.
						cache.put(path, new SoftReference<Bitmap>(bitmap));
					}
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.loadImage(result, path);
					}
				});
			}
		}.start();
	}
}
