/*
 * Builds a subdirectory path under GlobalApplication.DIR_BASE that always ends in a slash, and
 * creates the directory on demand.
 */
package com.evtenia.wutong.util;

import com.common.base.GlobalApplication;

import java.io.File;

/**
 * 应用在SD卡上的缓存目录。
 */
public class AppUtils {

	/**
	 * 返回缓存目录下的子目录（以"/"结尾），目录不存在时创建。
	 * subDir为""时返回缓存根目录，例如 ".../wutong/"；"images" 与 "images/" 相同。
	 */
	public static String getMyDefaultCacheDir(String subDir) {
		String dir = GlobalApplication.DIR_BASE + "/" + subDir;
		// For example, "images" gives DIR_BASE + "/images/", while "images/" is left as it is.
		if (!dir.endsWith("/")) {
			dir += "/";
		}
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir;
	}
}
