package com.facebook.android;

/**
 * Stand-in for the Facebook client's dialog error (see Facebook): a dialog that could not be
 * shown.
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	/**
	 * No error code or failing URL, unlike Facebook's.
	 */
	public DialogError(String message) {
		super(message);
	}
}
