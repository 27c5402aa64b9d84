package program.utility.spellcheck;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;

import program.db.generali.Lang;
import program.globs.Globs;

/**
 * Spell check of the registered text fields against the dictionary table of the current language:
 * every word not in it is underlined in red, and the field's popup menu (the MyMenuCCP that
 * MyTextField and MyTextArea set) opened on it offers the closest dictionary words and adding the
 * word to the user's dictionary.
 */
public class SpellChecker {
	private static final Pattern WORD = Pattern.compile("\\p{L}{2,}");
	private static MessageHandler messageHandler = null;
	private static DictionaryDB dictionaryDB = null;
	/** Dictionary words in lower case, loaded once per language. */
	private static HashSet<String> words = new HashSet<String>();
	private static Locale wordsLocale = null;

	private static final Highlighter.HighlightPainter PAINTER = new LayeredHighlighter.LayerPainter() {
		public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
		}

		public Shape paintLayer(Graphics g, int p0, int p1, Shape bounds, JTextComponent c, View view) {
			try {
				Rectangle r = view.modelToView(p0, Position.Bias.Forward, p1, Position.Bias.Backward, bounds).getBounds();
				g.setColor(Color.RED);
				g.drawLine(r.x, r.y + r.height - 1, r.x + r.width, r.y + r.height - 1);
				return r;
			} catch (BadLocationException e) {
				return null;
			}
		}
	};

	public static Locale getCurrentLocale() {
		return Lang.getLocale();
	}

	public static MessageHandler getMessageHandler() {
		if (messageHandler == null) messageHandler = new DefaultMessageHandler(Globs.MENUFRAME);
		return messageHandler;
	}

	/**
	 * Null while the general database is not connected.
	 */
	public static DictionaryDB getDictionaryDB() {
		if (dictionaryDB == null && Globs.DB.CONN_DBGEN != null) dictionaryDB = new DictionaryDB();
		return dictionaryDB;
	}

	public static void register(JTextComponent comp) {
		if (comp.getClientProperty(SpellChecker.class) != null) return;
		Checker checker = new Checker(comp);
		comp.putClientProperty(SpellChecker.class, checker);
		comp.getDocument().addDocumentListener(checker);
		comp.getComponentPopupMenu().addPopupMenuListener(checker);
		checker.mark();
	}

	public static void unregister(JTextComponent comp) {
		Checker checker = (Checker) comp.getClientProperty(SpellChecker.class);
		if (checker == null) return;
		comp.putClientProperty(SpellChecker.class, null);
		comp.getDocument().removeDocumentListener(checker);
		comp.getComponentPopupMenu().removePopupMenuListener(checker);
		checker.clear();
	}

	private static synchronized HashSet<String> getWords() {
		Locale locale = getCurrentLocale();
		if (!locale.equals(wordsLocale)) {
			wordsLocale = locale;
			words = new HashSet<String>();
			try {
				WordIterator it = new WordIterator(locale.toString());
				while (it.hasNext()) words.add(it.next().toLowerCase(locale));
			} catch (IOException e) {
				getMessageHandler().handleException(e);
			}
		}
		return words;
	}

	/**
	 * Up to 5 dictionary words at edit distance 2 at most, closest first, with the case of the
	 * word's first letter.
	 */
	private static List<String> suggestions(String word) {
		String low = word.toLowerCase(wordsLocale);
		boolean upper = Character.isUpperCase(word.charAt(0));
		return getWords().stream()
				.filter(w -> Math.abs(w.length() - low.length()) <= 2 && distance(low, w) <= 2)
				.sorted(Comparator.comparingInt((String w) -> distance(low, w)).thenComparing(w -> w))
				.limit(5)
				.map(w -> upper ? Character.toUpperCase(w.charAt(0)) + w.substring(1) : w)
				.collect(Collectors.toList());
	}

	/** Levenshtein distance. */
	private static int distance(String a, String b) {
		int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) prev[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			cur[0] = i;
			for (int j = 1; j <= b.length(); j++)
				cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
			int[] t = prev;
			prev = cur;
			cur = t;
		}
		return prev[b.length()];
	}

	/**
	 * Marks one registered field again after each change. When the field's popup menu opens on a
	 * marked word (under the mouse, or at the caret when opened from the keyboard), the
	 * suggestions and "Aggiungi al dizionario" are put at its top until it opens again.
	 */
	private static class Checker implements DocumentListener, PopupMenuListener {
		private final JTextComponent comp;
		private final ArrayList<Component> items = new ArrayList<Component>();

		Checker(JTextComponent comp) {
			this.comp = comp;
		}

		public void insertUpdate(DocumentEvent e) {
			SwingUtilities.invokeLater(this::mark);
		}

		public void removeUpdate(DocumentEvent e) {
			SwingUtilities.invokeLater(this::mark);
		}

		public void changedUpdate(DocumentEvent e) {
		}

		void clear() {
			for (Highlighter.Highlight h : comp.getHighlighter().getHighlights())
				if (h.getPainter() == PAINTER) comp.getHighlighter().removeHighlight(h);
			for (Component item : items) comp.getComponentPopupMenu().remove(item);
			items.clear();
		}

		void mark() {
			clear();
			// A mark queued before unregister finds the field no longer registered.
			if (comp.getClientProperty(SpellChecker.class) != this) return;
			HashSet<String> dict = getWords();
			// Without dictionary words for the language nothing can be judged, so nothing is marked.
			if (dict.isEmpty()) return;
			Matcher m = WORD.matcher(comp.getText());
			while (m.find()) {
				if (dict.contains(m.group().toLowerCase(wordsLocale))) continue;
				try {
					comp.getHighlighter().addHighlight(m.start(), m.end(), PAINTER);
				} catch (BadLocationException e) {
					getMessageHandler().handleException(e);
				}
			}
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			JPopupMenu menu = comp.getComponentPopupMenu();
			for (Component item : items) menu.remove(item);
			items.clear();
			if (!comp.isEditable() || !comp.isEnabled()) return;
			Point p = comp.getMousePosition();
			int pos = p != null ? comp.viewToModel2D(p) : comp.getCaretPosition();
			for (Highlighter.Highlight h : comp.getHighlighter().getHighlights()) {
				if (h.getPainter() != PAINTER || pos < h.getStartOffset() || pos > h.getEndOffset()) continue;
				int start = h.getStartOffset(), end = h.getEndOffset();
				String word = comp.getText().substring(start, end);
				for (String sugg : suggestions(word)) {
					JMenuItem item = new JMenuItem(sugg);
					item.addActionListener(a -> {
						comp.select(start, end);
						comp.replaceSelection(sugg);
					});
					items.add(item);
				}
				if (items.isEmpty()) {
					items.add(new JMenuItem(Lang.traduci("Nessun suggerimento")));
					items.get(0).setEnabled(false);
				}
				JMenuItem add = new JMenuItem(Lang.traduci("Aggiungi al dizionario"));
				add.addActionListener(a -> {
					if (getDictionaryDB() != null && getDictionaryDB().addWordUser(word)) {
						getWords().add(word.toLowerCase(wordsLocale));
						mark();
					}
				});
				items.add(add);
				items.add(new JPopupMenu.Separator());
				for (int i = 0; i < items.size(); i++) menu.insert(items.get(i), i);
				return;
			}
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		}

		public void popupMenuCanceled(PopupMenuEvent e) {
		}
	}
}
