/*
 * Android helpers for checking, launching and installing packages, all going through the static
 * GlobalApplication.context. isInstall drives the browser choice in openURL and also
 * freecallExist. copyAssetFile writes a bundled asset to disk and hands it to installApk, which
 * opens the system installer prompt. installApkInRoot tries a shell install through su on a
 * background thread when isRoot finds a su binary, broadcasts the new package name on the main
 * thread on success, and falls back to installApk otherwise.
 */
package com.common.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.common.base.GlobalApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ApkUtil {

	/**
	 * Uses getPackageInfo as the test: an unknown package throws NameNotFoundException, which is
	 * swallowed so the method returns false.
	 */
	public static boolean isInstall(String packagename) {
		try {
			PackageInfo packageInfo = GlobalApplication.context
					.getPackageManager().getPackageInfo(packagename, 0);
			if (packageInfo != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return false;
	}

	/** 第三方程序，完整包名 **/
	public static final String FREECALL = "com.smart.freecall";

	/** 腾讯包名 **/
	public static final String QQ = "com.tencent.mtt";

	/** CHROME包名 **/
	public static final String CHROME = "com.android.chrome";

	/** 百度包名 **/
	public static final String BAIDU = "com.baidu.browser.apps";

	/** 360包名 **/
	public static final String QIHUO360 = "com.qihoo.browser";

	/** 默认 包名 **/
	public static final String DEFAULT = "com.android.browser";

	/**
	 * 用于判断free call程序是否在本机存在
	 * 
	 */
	public static boolean freecallExist() {
		return isInstall(FREECALL);
	}

	/**
	 * 打开浏览器
	 * 
	 * @param url
	 *            需要打开的网址
	 */
	public static void openURL(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// 需要添加的一个属性
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Pins the intent to the first installed browser in this fixed order; if none is found no
		// class is set and the system resolves ACTION_VIEW itself.
		if (isInstall(QQ)) {
			intent.setClassName(QQ, "com.tencent.mtt.MainActivity");
		} else if (isInstall(CHROME)) {
			intent.setClassName(CHROME, "com.google.android.apps.chrome.Main");
		} else if (isInstall(BAIDU)) {
			intent.setClassName(BAIDU,
					"com.baidu.browser.framework.BdBrowserActivity");
		} else if (isInstall(QIHUO360)) {
			intent.setClassName(QIHUO360,
					"com.qihoo.browser.BrowserActivity");
		} else if (isInstall(DEFAULT)) {
			intent.setClassName(DEFAULT, "com.android.browser.BrowserActivity");
		}
		GlobalApplication.context.startActivity(intent);
	}

	/**
	 * 复制apk文件 .
	 */
	public static void copyAssetFile(String fileTarget) {
		try {
			File newFile = new File(fileTarget);
			// Copies in 20 KB chunks; the read length, not the buffer size, bounds each write, so
			// the last partial chunk is written exactly.
			byte[] buffer = new byte[1024 * 20];
			int readLen = 0;
			OutputStream out = new FileOutputStream(newFile);
			InputStream in = GlobalApplication.context.getAssets()
					.open("freecall");
			while ((readLen = in.read(buffer)) != -1) {
				out.write(buffer, 0, readLen);
			}
			out.flush();
			in.close();
			out.close();
			// The installer starts only after both streams are closed, so it sees the complete
			// file; any exception before this point skips installation.
			installApk(fileTarget);
		} catch (Throwable t) {
			if (t != null)
				t.getMessage();
		}
	}

	/**
	 * *安装apk.
	 * 
	 */

	public static void installApk(String fileTarget) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileTarget)),
				"application/vnd.android.package-archive");
		GlobalApplication.context.startActivity(intent);
	}

	/**
	 * 获取本地app的包名
	 * */
	public static String getPackName(String apkFilePath) {
		PackageManager pm = GlobalApplication.context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkFilePath,
				PackageManager.GET_ACTIVITIES);
		// Returns an empty string, not null, when the archive cannot be parsed, so callers can
		// concatenate it directly.
		String packName = "";
		if (info != null) {
			packName = info.packageName;
		}
		return packName;
	}

	/**
	 * 启动app
	 */
	public static void startAPP(String appPackageName) {
		try {
			// Any exception from resolving or starting the launch intent is reported to the user
			// as a not-installed toast.
			Intent intent = GlobalApplication.context.getPackageManager()
					.getLaunchIntentForPackage(appPackageName);
			GlobalApplication.context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(GlobalApplication.context, "没有安装该应用!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * ROOT键安装
	 */
	public static void installApkInRoot(final String apkPath) {
		if (isRoot()) {
			// The su session blocks while its output is read, so it runs off the caller's thread
			// and this method returns before the install finishes.
			new Thread() {
				public void run() {
					// 路径加单引号，避免被shell解释
					String cmd = "pm install -r '"
							+ String.valueOf(apkPath).replace("'", "'\\''") + "'\n";
					Process process = null;
					DataOutputStream os = null;
					BufferedReader br = null;
					try {
						process = Runtime.getRuntime().exec("su");
						os = new DataOutputStream(process.getOutputStream());
						// The command goes to an interactive su shell on stdin, followed by exit
						// so the shell terminates and readLine eventually reaches end of stream.
						os.writeBytes(cmd + "\n");
						os.writeBytes("exit\n");
						br = new BufferedReader(new InputStreamReader(
								process.getInputStream()));
						StringBuilder sb = new StringBuilder();
						String temp = null;
						boolean isSucc = false;
						while ((temp = br.readLine()) != null) {
							sb.append(temp + "\n");
							// pm install prints Success on its own line when it succeeds; any such
							// line marks the install as done.
							if ("Success".equalsIgnoreCase(temp)) {
								isSucc = true;
								// The broadcast is posted to the main looper, and getPackName
								// reads the APK file again there, so the file must still exist
								// when the runnable runs.
								Handler mHandler = new Handler(Looper.getMainLooper());
								mHandler.post(new Runnable() {
									public void run() {
										String pack = ApkUtil.getPackName(apkPath);
										Intent intent = new Intent(
												"android.intent.action.PACKAGE_ADDED_LOCAL");
										intent.putExtra("packname", pack);
										GlobalApplication.context
												.sendBroadcast(intent);
									}
								});
							}
						}
						process.waitFor();
						// Without a Success line, for example when su is refused, it falls back to
						// the installer prompt.
						if (!isSucc) {
							installApk(apkPath);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.log(ApkUtil.getPackName(apkPath)
								+ "-->ROOT安装异常!");
						installApk(apkPath);
					} finally {
						try {
							if (os != null) {
								os.flush();
								os.close();
							}
							if (br != null) {
								br.close();
							}
							process.destroy();
						} catch (Exception e) {
						}
					}
					
				}

			}.start();
		} else {
			installApk(apkPath);
		}
	}

	/**
	 * 检查手机是否有ROOT权限
	 */
	public static boolean isRoot() {
		// Only checks for a su file in two system paths and never runs it, so a present but
		// refused binary still returns true.
		boolean isroot = false;
		try {
			File lu = new File("/system/bin/su");
			if (!lu.exists()) {
				lu = new File("/system/xbin/su");
				if (!lu.exists()) {
					isroot = false;
				} else {
					isroot = true;
				}
			} else {
				isroot = true;
			}
		} catch (Exception e) {
		}
		return isroot;
	}
}
