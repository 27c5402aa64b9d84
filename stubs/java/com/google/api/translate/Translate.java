package com.google.api.translate;

import com.google.api.GoogleAPIException;

/**
 * Stand-in for the Translate service of the outside Google translation client library, which no
 * package registry serves. The translation service can't be reached from here, so execute always
 * fails with GoogleAPIException: program.db.generali.Lang then asks whether to go on with the next
 * rows, and no untranslated text is written into a language column.
 */
public class Translate {
	public static final Translate DEFAULT = new Translate();

	public String execute(String text, Language from, Language to) throws GoogleAPIException {
		throw new GoogleAPIException("Servizio di traduzione non raggiungibile (" + from + " -> " + to + ")");
	}
}
