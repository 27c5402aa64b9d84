/*
 * Line-wrapping text area inside its own scroll pane, which is what gets added to the parent, so
 * layout and sizing act on scrollpane. The full constructors make Tab and Shift+Tab move focus,
 * and they let Delete or Backspace empty an area that is enabled but not editable. They also
 * install a document that caps either the lines and the characters per line, or the total
 * characters.
 */
package program.globs.componenti;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

import program.globs.Globs;
import program.utility.spellcheck.SpellChecker;

public class MyTextArea extends JTextArea {
	private static final long serialVersionUID = 1L;
	public MyTextArea mytextarea = this;
	public JScrollPane scrollpane = null;
	private MyMenuCCP menuccp = null;
	private boolean obblig = false;
	private int rows = Globs.DEF_INT;
	private int cols = Globs.DEF_INT;

	public MyTextArea(JComponent parent, int cols, int rows, int maxcols, int maxrows, String text) {
		super(text);
		
		this.rows = rows;
		this.cols = cols;

		menuccp = new MyMenuCCP(this);
		setLineWrap(true);
		scrollpane = new JScrollPane(this);
		scrollpane.getVerticalScrollBar().setUnitIncrement(16);

		// consente all'utente di saltare alla successiva componente con TAB
		Set forwardKeys = getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
		Set<KeyStroke> newForwardKeys = new HashSet<KeyStroke>(forwardKeys);
		// Adding plain Tab to the forward keys makes the focus manager consume it, so it never
		// reaches the document; both document classes also strip any tab that does arrive.
		newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);

		// consente all'utente di saltare alla precedente componente con SHIFT + TAB
		Set backwardKeys = getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
		Set<KeyStroke> newBackwardKeys = new HashSet<KeyStroke>(backwardKeys);
		newBackwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newBackwardKeys);
		
		// The arguments are swapped to match the document's (maxLines, maxChars) order.
		setDocument(new LimitedLinesDocument(maxrows, maxcols));
		addKeyListener(new KeyAdapter () {
			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {
				// setText works regardless of editability, so a read-only but enabled area can
				// still be cleared from the keyboard.
				if(!mytextarea.isEditable() && mytextarea.isEnabled())
					if (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
						mytextarea.setText("");
					}
			}
		});

		if (parent != null)
			parent.add(scrollpane);		
	}

	public MyTextArea(JComponent parent,
					  int cols,
					  int rows,
					  int maxchars,
					  String text) {
		
		super(text);
		
		this.rows = rows;
		this.cols = cols;

		menuccp = new MyMenuCCP(this);
		setLineWrap(true);
		scrollpane = new JScrollPane(this);
		scrollpane.getVerticalScrollBar().setUnitIncrement(16);

		// consente all'utente di saltare alla successiva componente con TAB
		Set forwardKeys = getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
		Set<KeyStroke> newForwardKeys = new HashSet<KeyStroke>(forwardKeys);
		newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);

		// consente all'utente di saltare alla precedente componente con SHIFT + TAB
		Set backwardKeys = getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
		Set<KeyStroke> newBackwardKeys = new HashSet<KeyStroke>(backwardKeys);
		newBackwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newBackwardKeys);
		
		// With maxchars zero or below, the default document stays and no limit applies.
		if (maxchars > 0)
			setDocument(new LimitedCharsDocument(maxchars));
		
		addKeyListener(new KeyAdapter () {
			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {
				if (!mytextarea.isEditable() && mytextarea.isEnabled())
					if (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
						mytextarea.setText("");
					}
			}
		});

		if (parent != null)
			parent.add(scrollpane);
	}
	
	/**
	 * Bare instance: no scroll pane, menu, traversal keys or limited document are set up, and
	 * scrollpane stays null.
	 */
	public MyTextArea() {}		

	
	/* abilita o disabilita il controllo ortografico */
	public void setControlloOrtografico(boolean abil) {
		// When Globs.ABILSPELLCHECK is false, both enabling and disabling do nothing.
		if (!Globs.ABILSPELLCHECK) return;

		if (abil)
			SpellChecker.register(mytextarea);
		else
			SpellChecker.unregister(mytextarea);
	}


	public class LimitedLinesDocument extends DefaultStyledDocument {
		private static final long serialVersionUID = 1L;
		private static final String EOL = "\n";
		private int maxLines;     // numero max righe
		private int maxChars;     // numero max caratteri
		
		public LimitedLinesDocument(int maxLines, int maxChars) {
            this.maxLines = maxLines;
            this.maxChars = maxChars;
        }


		/**
		 * Text without a newline is rejected when the line holding offs has a length plus one
		 * above maxChars; with maxChars 10 and a 10-character line, 11 > 10 blocks it. The check
		 * adds one whatever the length of str. Text containing a newline is rejected once maxLines
		 * - 1 newlines exist, e.g. two newlines with maxLines 3.
		 */
		public void insertString(int offs, String str, AttributeSet attribute) throws BadLocationException {
	        boolean ok = true;
	        String currentText = getText(0, getLength());

	        if (!str.contains(EOL)) {
	            String[] lines = currentText.split(EOL);
	            int lineBeginPos = 0;
	            for (int lineNum = 0; lineNum < lines.length; ++lineNum) {
	                int lineLength = lines[lineNum].length();
	                int lineEndPos = lineBeginPos + lineLength;
	                if (lineBeginPos <= offs && offs <=  lineEndPos) {
	                    if (lineLength + 1 > maxChars) {
	                        ok = false;
	                    }
	                    break;
	                }
	                lineBeginPos = lineEndPos + 1; // +1 == account for "\n"
	            }

	        } else if (occurs(currentText, EOL) >= maxLines - 1) {
	            ok = false;
	        }

	        if (ok) {
	            // Tabs are removed only after the checks, just before the text is stored.
	            str = str.replace("\t", "");
	            super.insertString(offs, str, attribute);
	        }
	    }

	    /**
	     * Counts non-overlapping matches: for "abab" and "ab" it finds index 0, then searches from
	     * 2 and finds 2, then searches from 4 and finds none, giving 2.
	     */
	    private int occurs(String str, String subStr) {
	        int occurrences = 0;
	        int fromIndex = 0;
	        while (fromIndex > -1) {
	            fromIndex = str.indexOf(subStr,
	                    occurrences == 0 ? fromIndex : fromIndex + subStr.length());
	            if (fromIndex > -1) {
	                occurrences++;
	            }
	        }
	        return occurrences;
	    }


	}

	
	public class LimitedCharsDocument extends DefaultStyledDocument {
		private static final long serialVersionUID = 1L;
		private static final String EOL = "\n";
		private int maxChars;      // numero max caratteri
		
		public LimitedCharsDocument(int maxChars) {
			this.maxChars = maxChars;
		}

		@Override
        public void insertString(int offset, String curstr, AttributeSet attribute) throws BadLocationException {
            if (curstr == null) return;
            // Tabs are dropped first, so the loop bound follows the shortened string.
            curstr = curstr.replace("\t", "");
            int postext;
            // Inserts one character at a time and stops once the document reaches maxChars,
            // dropping the rest without notice; with maxChars 5, length 3 and "abcd" pasted, only
            // "ab" goes in.
            for (int y = 0; y < curstr.length(); y++) {
                postext = getLength();
                if (postext >= this.maxChars)
                    return;
        		super.insertString(offset + y, curstr.substring(y, y + 1), attribute);
            }
        }
	}
	


	public Object getObject() {
		Object value = this.getText();
		return value;
	}

	// Carica nella text-area il contenuto del file
	public void loadFile(String fileName) {
		try (FileReader fr = new FileReader(fileName);
			 BufferedReader br = new BufferedReader(fr)) {
			// JTextComponent.read installs a new document from the editor kit, so the limited
			// document set by the constructor is replaced by one without length limits. On
			// IOException the trace is printed and the previous document stays.
			read(br, null);
			br.close();
			fr.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void setObblig(boolean obblig) {
		this.obblig = obblig;
	}

	public boolean isObblig() {
		return this.obblig;
	}

	public void setDimFromFont(Font font) {
		// With cols 0 the size is left to the layout.
		if (this.cols == 0) return;
		
		FontMetrics fontMetrics = getFontMetrics(font);
		// Width is cols widths of "O", and height adds 6 pixels per row; an 8-pixel "O", cols 20,
		// a 16-pixel font height and rows 3 give 160 x 66. Setting minimum, preferred and maximum
		// alike pins the scroll pane to that size.
		int new_width = fontMetrics.stringWidth("O") * this.cols;
		int new_height = (fontMetrics.getHeight() + 6) * this.rows;
		Dimension dim = new Dimension(new_width, new_height);
		scrollpane.setSize(dim);
		scrollpane.setMinimumSize(dim);
		scrollpane.setPreferredSize(dim);
		scrollpane.setMaximumSize(dim);
	}
}
