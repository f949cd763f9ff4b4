/*
 * Downloads one URL to a file over HTTP, writing into a sibling file with the temp suffix and
 * renaming it into place only after the whole body is flushed, so the target path never holds a
 * partial download. Calls on the same instance are serialized by its private lock, and the shared
 * client parameters are built once in the static block.
 */
package com.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 公共下载
 */
public class DownLoadUtil {
	
	private Object obj = new Object();

	/**
	 * Timeouts in milliseconds: 60 seconds to connect and 300 seconds between reads, applied to
	 * every client through httpParameters.
	 */
	private static final int timeoutConnection = 60000;
	private static final int timeoutSocket = 300000;
	
	private static BasicHttpParams httpParameters = null;
	static {
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	}
	
	public static String temp = ".tmp";

	public void download_newFile(String fileUrl,String filePath) {
		synchronized (obj) {
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				HttpGet httpGet = new HttpGet(fileUrl);
				httpGet.addHeader("Connection", "Keep-Alive");
				DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient(httpParameters);
				HttpResponse localHttpResponse;
				localHttpResponse = mDefaultHttpClient.execute(httpGet);
				HttpEntity localHttpEntity = localHttpResponse.getEntity();
				// Any status other than 200 returns without writing a file or reading the entity.
				if (localHttpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return;
				}
				InputStream netIn = localHttpEntity.getContent();
				bis = new BufferedInputStream(netIn);
				// For example filePath /sdcard/a.apk is first written as /sdcard/a.apk.tmp.
				bos = new BufferedOutputStream(new FileOutputStream(filePath + temp));
				int count;
				byte[] buffer = new byte[1024];
				while ((count = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, count);
				}
				bos.flush();
				File tempfile = new File(filePath + temp);
				File newfile = new File(filePath);
				tempfile.renameTo(newfile);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Wakes any threads waiting on this instance's lock, once per call, whether or not
				// the download succeeded.
				obj.notifyAll();
				try {
					bos.close();
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
