// Stand-in for the Aliyun OSS (mbaas) SDK, which can't be had here: a bucket's name, host and
// signer.
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.TokenGenerator;

public class OSSBucket {

	final String name;
	String hostId;
	TokenGenerator tokenGenerator;

	public OSSBucket(String bucketName) {
		this.name = bucketName;
	}

	/** Every object is written the same way; the rule is the server's business. */
	public void setBucketACL(AccessControlList acl) {
	}

	public void setBucketHostId(String hostId) {
		this.hostId = hostId;
	}

	public void setBucketTokenGen(TokenGenerator generator) {
		this.tokenGenerator = generator;
	}
}
