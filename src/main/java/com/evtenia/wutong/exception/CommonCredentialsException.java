/*
 * Credential-related CommonException built from a message only, so getExtra returns null.
 */
package com.evtenia.wutong.exception;

public class CommonCredentialsException extends CommonException {
    private static final long serialVersionUID = 1L;

    public CommonCredentialsException(String message) {
        super(message);
    }

}
