/*
 * Callback contract: implementers receive a LanguageChangeEvent through languageChanged.
 */
package program.utility.spellcheck;

import java.util.EventListener;

public interface LanguageChangeListener extends EventListener {
	void languageChanged(LanguageChangeEvent e);
}
