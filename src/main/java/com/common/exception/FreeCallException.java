/*
 * Base checked exception for this family: it pairs the standard message with an optional extra
 * string, which subclasses built from a message alone leave null.
 */
package com.common.exception;

/**
 * 异常基类
 */
public class FreeCallException extends Exception {

	/**
	 * The serialVersionUID is a universal version identifier for a Serializable
	 * class. Deserialization uses this number to ensure that a loaded class
	 * corresponds exactly to a serialized object.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set only by the two-argument constructor; getExtra returns null otherwise.
	 */
	private String mExtra;

	public FreeCallException(String message) {
		super(message);
	}

	public FreeCallException(String message, String extra) {
		super(message);
		this.mExtra = extra;
	}

	public String getExtra() {
		return this.mExtra;
	}

}
