/*
 * Sends one file slice as the raw body of a POST through the shared client, adds each formParams
 * entry as a request header, and returns the response body as text.
 */
package com.evtenia.wutong.http;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 文件上传：POST的请求体是文件本身（CustomFileEntity，从startPos读到fileLength，可报告进度），
 * formParams（freewifi-filename、freewifi-login 等，值已URL编码）作为请求头发送。
 * 返回服务器的应答文本(JSON)。
 */
public class UploadTool {

	public String post(String url, String filePath, Map<String, String> formParams, long startPos,
			long fileLength, long totalLength, CustomFileEntity.ProgressListener listener, String tag)
			throws IOException {
		HttpPost post = new HttpPost(url);
		if (formParams != null) {
			for (Map.Entry<String, String> entry : formParams.entrySet()) {
				post.addHeader(entry.getKey(), entry.getValue());
			}
		}
		post.setEntity(new CustomFileEntity(filePath, "application/octet-stream", startPos,
				fileLength, listener, tag));
		HttpResponse response = HttpClientFactory.getHttpClient().execute(post);
		// The body is read before the status check, so the connection goes back to the pool on the
		// error path too; a non-200 status then throws with the status line as its message.
		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException(response.getStatusLine().toString());
		}
		return result;
	}
}
