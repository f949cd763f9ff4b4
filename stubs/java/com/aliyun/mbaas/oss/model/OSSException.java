// Stand-in for the Aliyun OSS (mbaas) SDK, which can't be had here: a failed upload or delete.
package com.aliyun.mbaas.oss.model;

public class OSSException extends Exception {

	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}
}
