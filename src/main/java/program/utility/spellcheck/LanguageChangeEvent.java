package program.utility.spellcheck;

import java.util.EventObject;
import java.util.Locale;

/**
 * Tells a LanguageChangeListener that the spell-check language changed from one locale to another.
 */
public class LanguageChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final Locale oldLocale;
	private final Locale currentLocale;

	public LanguageChangeEvent(Object source, Locale oldLocale, Locale currentLocale) {
		super(source);
		this.oldLocale = oldLocale;
		this.currentLocale = currentLocale;
	}

	public Locale getOldLocale() {
		return oldLocale;
	}

	public Locale getCurrentLocale() {
		return currentLocale;
	}
}
