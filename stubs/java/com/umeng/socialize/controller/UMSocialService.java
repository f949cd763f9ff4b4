// Stand-in for the Umeng social SDK, which can't be had here. QQ/WeChat sign-in is not rebuilt:
// it completes at once with a fixed identity made from the platform's name, and no avatar.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		// Sign-in always completes here: onError and onCancel are never called, though Umeng's SDK
		// calls them when sign-in fails or the user backs out.
		handler.post(new Runnable() {
			public void run() {
				listener.onStart(platform);
				Bundle value = new Bundle();
				value.putString("uid", openid(platform));
				value.putString("openid", openid(platform));
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onStart();
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", openid(platform));
				info.put("openid", openid(platform));
				info.put("screen_name", platform.name() + " user");
				info.put("nickname", platform.name() + " user");
				info.put("profile_image_url", "");
				info.put("headimgurl", "");
				info.put("gender", "");
				listener.onComplete(200, info);
			}
		});
	}

	/** Hex MD5 of the platform's name, as long as that platform's ids are (WeChat 28, else 32). */
	private static String openid(SHARE_MEDIA platform) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(platform.name().getBytes("UTF-8"));
			String hex = String.format("%032x", new BigInteger(1, md5));
			return platform == SHARE_MEDIA.WEIXIN ? hex.substring(0, 28) : hex;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
