package program.utility.spellcheck;

import java.util.EventObject;

/**
 * Tells a LanguageChangeListener that the spell-check language changed.
 */
public class LanguageChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public LanguageChangeEvent(Object source) {
		super(source);
	}
}
