// Stand-in for the Aliyun OSS (mbaas) SDK, which can't be had here: signs content with a key pair.
package com.aliyun.mbaas.oss.util;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

	/** "OSS " + accessKey + ":" + Base64(HmacSHA1(secretKey, content)). */
	public static String generateToken(String accessKey, String secretKey, String content) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA1"));
			byte[] signature = mac.doFinal(content.getBytes("UTF-8"));
			return "OSS " + accessKey + ":" + Base64.getEncoder().encodeToString(signature);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
