/*
 * Parse-failure subclass of FreeCallException that only forwards a message, so callers catching
 * the base type can tell it apart by class while its extra stays null.
 */
package com.common.exception;

/**
 * 解析异常类
 */
public class FreeCallParseException extends FreeCallException {

	/**
	 * The serialVersionUID is a universal version identifier for a Serializable
	 * class. Deserialization uses this number to ensure that a loaded class
	 * corresponds exactly to a serialized object.
	 */
	private static final long serialVersionUID = 1L;

	public FreeCallParseException(String message) {
		super(message);
	}
}
