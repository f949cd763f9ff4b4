/*
 * Keeps one soft-referenced Drawable per URL plus the set of URLs being fetched, both guarded by
 * the cache lock. A miss starts one download thread. On success that thread caches the image and
 * posts notifyDataSetChanged to the main thread, so the list asks again and now hits the cache.
 */
package com.common.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 列表图片的异步加载：已加载的图片从内存缓存直接返回；否则在后台下载，
 * 完成后刷新列表，列表再次取图时即可得到。
 */
public class AsyncImageLoader {

	private final Map<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * A failed add means a download for this URL is already running, so a second request returns
	 * null without starting another thread.
	 */
	private final Set<String> loading = new HashSet<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 返回已缓存的图片；尚未加载时返回null并开始下载，下载成功后调用adapter.notifyDataSetChanged()。
	 */
	public Drawable loadDrawable(final String imageUrl, final BaseAdapter adapter) {
		synchronized (cache) {
			SoftReference<Drawable> ref = cache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
			if (!loading.add(imageUrl)) {
				return null;
			}
		}
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					InputStream in = new URL(imageUrl).openStream();
					drawable = Drawable.createFromStream(in, "src");
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				synchronized (cache) {
					// Removed on failure too, so a later call can retry the URL.
					loading.remove(imageUrl);
					if (drawable != null) {
						cache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				if (drawable != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}.start();
		return null;
	}
}
