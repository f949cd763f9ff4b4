/*
 * Request codes passed to startActivityForResult and matched in result callbacks.
 */
package com.evtenia.wutong.zjj.constants;

public class RequestCode {
    public static final int SELECT_IMAGE = 1;
}
