/*
 * Stand-in for the Easemob chat SDK (com.easemob.exceptions.EaseMobException), which can't be had:
 * the checked exception of the chat calls.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
