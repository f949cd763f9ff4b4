/*
 * Drains a stream into a byte array in 4096-byte reads and always closes the stream, even when a
 * read throws.
 */
package com.evtenia.wutong.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具。
 */
public class StreamTools {

	/** 读完输入流的全部字节，读完后关闭流 */
	public static byte[] readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		// An empty stream yields an empty array, never null.
		return out.toByteArray();
	}
}
