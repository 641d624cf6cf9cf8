package com.facebook.android;

/**
 * Stand-in for the Facebook client's error (see Facebook): an error answered by the service.
 */
public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * No error type or code, unlike Facebook's.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
