/*
 * Shrinks pictures to JPEG files and shows image URLs in a swipeable pager. Both file writers end
 * in writeJpeg. displayBigImage wraps showPager in a fullscreen dialog that a tap closes, and each
 * page loads through the shared ImageLoader, with the small URL at the same index as fallback.
 */
package com.evtenia.wutong.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenia.wutong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

/**
 * 图片工具：压缩、保存，以及点击缩略图后的大图浏览。
 */
public class BitmapUtils {

	/** 压缩后图片的最长边 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 把srcPath的图片缩小到最长边不超过1280像素，以JPEG(质量80)写到destPath。
	 */
	public static void compressImage(String srcPath, String destPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels. An unreadable file leaves
		// width and height at -1, so sample stays 1 and the second decode returns null.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Doubles until the longest side fits: 4000 px goes 4000, 2000, 1000 and stops at 4, so
		// the result can be well under 1280.
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off and the pixels really are decoded.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return;
		}
		writeJpeg(bitmap, destPath, 80);
		// This method decoded the bitmap, so it frees it; saveBitmap2file leaves the caller's
		// bitmap alone.
		bitmap.recycle();
	}

	/** 保存到缓存目录 images/ 下，文件名为filename */
	public static void saveBitmap2file(Bitmap bmp, String filename) {
		if (bmp == null) {
			return;
		}
		// Quality 100, unlike the 80 of compressImage, and an existing file of the same name is
		// replaced.
		writeJpeg(bmp, AppUtils.getMyDefaultCacheDir("images/") + filename, 100);
	}

	private static void writeJpeg(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			// Errors are only printed, so callers get no sign that the file was not written.
			e.printStackTrace();
		}
	}

	public static void displayBigImage(Context context, int position, String[] urls,
			String[] smallUrls) {
		// A null smallUrls stays null, so the pager has no fallback images.
		displayBigImage(context, position, Arrays.asList(urls),
				smallUrls == null ? null : Arrays.asList(smallUrls));
	}

	/**
	 * 全屏浏览大图：左右滑动切换，从position开始；大图加载失败时显示对应的缩略图，点击关闭。
	 */
	public static void displayBigImage(Context context, int position, final List<String> urls,
			final List<String> smallUrls) {
		if (urls == null || urls.size() == 0) {
			return;
		}
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View view = LayoutInflater.from(context).inflate(R.layout.util_big_image, null);
		// The tap listener closes this dialog, so tapping any page dismisses the viewer.
		showPager(view, position, urls, smallUrls, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 在 util_big_image 布局上显示大图：左右滑动切换，从position开始；点击图片调用onTap。
	 */
	public static void showPager(View view, int position, final List<String> urls,
			final List<String> smallUrls, final View.OnClickListener onTap) {
		ViewPager pager = (ViewPager) view.findViewById(R.id.big_image_pager);
		final TextView index = (TextView) view.findViewById(R.id.big_image_index);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int pos) {
				final ImageView iv = new ImageView(container.getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setOnClickListener(onTap);
				container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				ImageLoader.getInstance().displayImage(decode(urls.get(pos)), iv,
						ImageLoaderUtil.getDisplayImageOptions(), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason reason) {
								// Falls back only when smallUrls has an entry at this index.
								if (smallUrls != null && pos < smallUrls.size()) {
									ImageLoader.getInstance().displayImage(decode(smallUrls.get(pos)), iv,
											ImageLoaderUtil.getDisplayImageOptions());
								}
							}
						});
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int pos, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				index.setText((pos + 1) + "/" + urls.size());
			}
		});
		// Clamps into range: position 7 with 5 URLs starts at 4, and a negative position starts at
		// 0.
		int start = Math.max(0, Math.min(position, urls.size() - 1));
		pager.setCurrentItem(start);
		// Set directly because selecting page 0, which the pager already holds, fires no
		// onPageSelected.
		index.setText((start + 1) + "/" + urls.size());
	}

	/** 服务器地址可能是URL编码过的 */
	private static String decode(String url) {
		// Only strings with a '%' are decoded, because URLDecoder also turns '+' into a space and
		// would alter plain URLs.
		if (url != null && url.contains("%")) {
			try {
				return URLDecoder.decode(url, "UTF-8");
			} catch (Exception e) {
				return url;
			}
		}
		return url;
	}
}
