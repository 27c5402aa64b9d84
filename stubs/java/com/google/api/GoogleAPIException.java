package com.google.api;

/**
 * Stand-in for the GoogleAPIException of the outside Google translation client library, which no
 * package registry serves: the error of a translation request.
 */
public class GoogleAPIException extends Exception {
	private static final long serialVersionUID = 1L;

	public GoogleAPIException(String message) {
		super(message);
	}
}
