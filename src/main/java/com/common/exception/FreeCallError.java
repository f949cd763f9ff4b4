/*
 * Checked exception (it extends Exception through FreeCallException, not java.lang.Error) built
 * from a message only, so its extra string stays null.
 */
package com.common.exception;

public class FreeCallError extends FreeCallException {

	/**
	 * The serialVersionUID is a universal version identifier for a Serializable
	 * class. Deserialization uses this number to ensure that a loaded class
	 * corresponds exactly to a serialized object.
	 */
	private static final long serialVersionUID = 1L;

	public FreeCallError(String message) {
		super(message);
	}
}
