/*
 * CommonException subtype built from a message; getExtra returns null.
 */
package com.evtenia.wutong.exception;

public class CommonError extends CommonException {

    private static final long serialVersionUID = 1L;

    public CommonError(String message) {
        super(message);
    }
}
