// Stand-in for the Aliyun OSS (mbaas) SDK, which can't be had here: delete callbacks, called on
// the main thread.
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.OSSException;

public interface DeleteCallback {
	void onSuccess(String objectKey);

	void onFailure(String objectKey, OSSException ossException);
}
