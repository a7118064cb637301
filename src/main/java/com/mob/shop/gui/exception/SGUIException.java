/*
 * Wraps an SGUIError; the exception message is the error's name.
 */
package com.mob.shop.gui.exception;

public class SGUIException extends Exception {

	public SGUIException(SGUIError error) {
		super(error.name());
	}
}
