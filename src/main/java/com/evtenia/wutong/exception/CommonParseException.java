/*
 * Parse-failure CommonException taking a message only, so getExtra returns null.
 */
package com.evtenia.wutong.exception;

public class CommonParseException extends CommonException {

    private static final long serialVersionUID = 1L;

    public CommonParseException(String message) {
        super(message);
    }
}
