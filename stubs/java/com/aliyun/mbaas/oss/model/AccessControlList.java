// Stand-in for the Aliyun OSS (mbaas) SDK, which can't be had here: a bucket's access rule.
package com.aliyun.mbaas.oss.model;

public enum AccessControlList {
	PRIVATE
}
