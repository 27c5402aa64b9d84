package com.google.api;

/**
 * Stand-in for the GoogleAPI class of the outside Google translation client library, which no
 * package registry serves. Only the members program.db.generali.Lang calls: with no service to
 * reach there is nothing to configure, so both are no-ops.
 */
public class GoogleAPI {
	public static void setHttpReferrer(String referrer) {
	}

	public static void setKey(String key) {
	}
}
