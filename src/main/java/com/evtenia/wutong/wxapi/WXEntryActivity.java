/*
 * Adds nothing to WXCallbackActivity; every behavior is inherited unchanged.
 */
package com.evtenia.wutong.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public  class WXEntryActivity extends
WXCallbackActivity{
}
