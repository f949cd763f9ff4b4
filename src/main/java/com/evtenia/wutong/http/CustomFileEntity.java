/*
 * Sends a byte range of a local file as an HTTP request body, from offset start up to but not
 * including end, and reports progress while it writes. The constructor fixes the file, range and
 * content type. writeTo then skips to start, copies the range in chunks of at most 10240 bytes
 * and, after each chunk, calls the optional ProgressListener with the id given at construction.
 */
package com.evtenia.wutong.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

public class CustomFileEntity extends AbstractHttpEntity implements Cloneable {

	private File file;
	private ProgressListener progressListener;

	public interface ProgressListener {

		void transferred(String id, long num, long sum);
	}

	private long start;
	private long end;
	private long length;
	private String id;

	public CustomFileEntity(String filePath, String contentType, long start,
			long end, ProgressListener progressListener, String id) {
		if (filePath == null) {
			throw new IllegalArgumentException("filePath is not null");
		}
		file = new File(filePath);
		this.progressListener = progressListener;
		this.start = start;
		// start and end must be set before getContentLength runs below, because it computes the
		// length from them.
		this.end = end;
		// This is end minus start, the number of bytes written.
		this.length = getContentLength();
		this.id = id;
		setContentType(contentType);
	}

	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		FileInputStream inputStream = new FileInputStream(file);
		return inputStream;
	}

	@Override
	public long getContentLength() {
		return file != null ? end - start : 0;
	}

	@Override
	public boolean isRepeatable() {
		// Repeatable because each writeTo opens its own new FileInputStream.
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void writeTo(OutputStream outputStream) throws IOException {
		if (outputStream == null) {
			throw new IllegalArgumentException();
		}
		FileInputStream fileInputStream = new FileInputStream(file);
		fileInputStream.skip(start);
		byte[] buffer = new byte[1024 * 10];
		long position = start;
		long sent = 0;
		int len = Math.min(1024 * 10, (int) (end - start));
		int size;
		while ((size = fileInputStream.read(buffer, 0, len)) > 0) {
			outputStream.write(buffer, 0, size);
			sent += size;
			// Once sent reaches end - start, len becomes 0, read returns 0 and the loop ends; for
			// example, start 0 and end 25000 reads 10240, 10240 and then 4520.
			len = Math.min(1024 * 10, (int) (end - start - sent));
			if (progressListener != null) {
				// position is the absolute position reached in the file
				position += size;
				progressListener.transferred(id, position, end);
			}
		}
		fileInputStream.close();
		outputStream.flush();
		// Closes the caller's output stream as well as the file stream.
		outputStream.close();
	}
}
