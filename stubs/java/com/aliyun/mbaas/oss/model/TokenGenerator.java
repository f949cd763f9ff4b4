// Stand-in for the Aliyun OSS (mbaas) SDK, which can't be had here: signs each request; the
// result is sent as the Authorization header.
package com.aliyun.mbaas.oss.model;

public interface TokenGenerator {
	String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders,
			String resource);
}
