package com.mob.shop.gui.exception;

/**
 * Errors that the shop's screens find themselves.
 */
public enum SGUIError {
	MONEY_OVER_LIMIT
}
