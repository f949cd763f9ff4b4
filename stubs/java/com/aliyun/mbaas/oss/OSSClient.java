// Stand-in for the Aliyun OSS (mbaas) SDK, which can't be had here: global settings.
package com.aliyun.mbaas.oss;

import android.content.Context;

import com.aliyun.mbaas.oss.model.TokenGenerator;

public class OSSClient {

	private static TokenGenerator globalTokenGenerator;

	/** Nothing here needs the context. */
	public static void setApplicationContext(Context context) {
	}

	public static void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
		globalTokenGenerator = generator;
	}

	public static TokenGenerator getGlobalDefaultTokenGenerator() {
		return globalTokenGenerator;
	}
}
