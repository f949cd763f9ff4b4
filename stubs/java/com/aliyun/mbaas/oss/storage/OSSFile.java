// Stand-in for the Aliyun OSS (mbaas) SDK, which can't be had here: uploads a file with a plain HTTP
// PUT (and deletes it with DELETE), to the server named by the "wutong.server" property if set.
package com.aliyun.mbaas.oss.storage;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.DeleteCallback;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OSSFile {

	private static final int CHUNK = 16 * 1024;

	private final OSSBucket bucket;
	private final String objectKey;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String uploadFilePath;
	private String contentType;
	private boolean checkMd5;

	public OSSFile(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String localPath, String contentType) {
		this.uploadFilePath = localPath;
		this.contentType = contentType;
	}

	public void enableUploadCheckMd5sum() {
		checkMd5 = true;
	}

	public void uploadInBackground(final SaveCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					byte[] data = Files.readAllBytes(new File(uploadFilePath).toPath());
					String md5 = checkMd5
							? Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data))
							: "";
					HttpURLConnection conn = open("PUT", md5, contentType);
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(data.length);
					OutputStream out = conn.getOutputStream();
					int sent = 0;
					do {
						int n = Math.min(CHUNK, data.length - sent);
						out.write(data, sent, n);
						sent += n;
						final int byteCount = sent, totalSize = data.length;
						mainHandler.post(new Runnable() {
							public void run() {
								callback.onProgress(objectKey, byteCount, totalSize);
							}
						});
					} while (sent < data.length);
					out.close();
					finish(conn);
					mainHandler.post(new Runnable() {
						public void run() {
							callback.onSuccess(objectKey);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						public void run() {
							callback.onFailure(objectKey, new OSSException("upload of " + objectKey + " failed", e));
						}
					});
				}
			}
		}, "oss-upload").start();
	}

	public void deleteInBackground(final DeleteCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					finish(open("DELETE", "", ""));
					mainHandler.post(new Runnable() {
						public void run() {
							callback.onSuccess(objectKey);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						public void run() {
							callback.onFailure(objectKey, new OSSException("delete of " + objectKey + " failed", e));
						}
					});
				}
			}
		}, "oss-delete").start();
	}

	/** A signed request for this object; the token comes from the bucket's signer, else the global one. */
	private HttpURLConnection open(String method, String md5, String type) throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = format.format(new Date());
		TokenGenerator generator = bucket.tokenGenerator != null ? bucket.tokenGenerator
				: OSSClient.getGlobalDefaultTokenGenerator();
		String token = generator == null ? null
				: generator.generateToken(method, md5, type, date, "", "/" + bucket.name + "/" + objectKey);

		// When the wutong.server system property is set, the request goes to that server's
		// oss/<bucket>/<key> path instead of the bucket's own host; the Aliyun SDK reads no such
		// property and sends requests to the bucket's endpoint.
		String server = System.getProperty("wutong.server");
		String url = server != null ? server + "oss/" + bucket.name + "/" + objectKey
				: "https://" + bucket.name + "." + bucket.hostId + "/" + objectKey;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method);
		conn.setRequestProperty("Date", date);
		if (type.length() > 0)
			conn.setRequestProperty("Content-Type", type);
		if (md5.length() > 0)
			conn.setRequestProperty("Content-MD5", md5);
		if (token != null)
			conn.setRequestProperty("Authorization", token);
		return conn;
	}

	private static void finish(HttpURLConnection conn) throws IOException {
		int status = conn.getResponseCode();
		conn.disconnect();
		if (status < 200 || status >= 300)
			throw new IOException("HTTP " + status + " from " + conn.getURL());
	}
}
