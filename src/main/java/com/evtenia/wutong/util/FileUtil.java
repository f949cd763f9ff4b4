/*
 * Copies one file's bytes to a new path, leaving the source in place and creating any missing
 * parent folders first. A missing source makes it return without doing anything, and read or write
 * errors are only printed.
 */
package com.evtenia.wutong.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作。
 */
public class FileUtil {

	/** 把oldPath复制为newPath（新文件名），原文件保留；目标目录不存在时创建 */
	public static void CopyAndRenameFile(String oldPath, String newPath) {
		File src = new File(oldPath);
		if (!src.exists()) {
			return;
		}
		File dest = new File(newPath);
		// getParentFile is null for a bare file name, and then no folder is created.
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at end of file, and only the len bytes actually read are written, so
			// a short last chunk adds no leftover buffer bytes.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
