package com.google.api.translate;

/**
 * Stand-in for the Language enum of the outside Google translation client library, which no
 * package registry serves. Only the languages program.db.generali.Lang uses, with their codes.
 */
public enum Language {
	ENGLISH("en"), FRENCH("fr"), GERMAN("de"), ITALIAN("it"), SPANISH("es");

	private final String code;

	Language(String code) {
		this.code = code;
	}

	public String toString() {
		return code;
	}
}
