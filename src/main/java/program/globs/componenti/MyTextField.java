/*
 * A single-line Swing text field whose behaviour is driven by the MyTextFormat built in setFormat.
 * The format flags (DATE, TIME, the integer and decimal flags, SEPDEC, SEPMIL) choose the
 * alignment and the listeners. They also steer conversion: setMyText turns stored values into the
 * compact text the field holds, and getMyText, getDateDB and the numeric getters turn that text
 * back. A focus listener takes a snapshot of the text on focus gain and compares it on focus loss
 * to raise textChanged, which setMyText also rewrites. For date and time formats, a double-click
 * or F2 opens a modal JDateChooser, and for date-only fields plus or minus shifts the year.
 */
package program.globs.componenti;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultCaret;
import javax.swing.text.PlainDocument;

import program.db.generali.Lang;
import program.globs.Globs;
import program.globs.JDateChooser;
import program.globs.MyHashMap;
import program.utility.spellcheck.SpellChecker;

public class MyTextField extends JTextField {
	private static final long serialVersionUID = 1L;
	/**
	 * Public alias of this, used by the inner listeners and passed to SpellChecker registration.
	 */
	public MyTextField mytext = this;
	private boolean obblig = false;
	private int rows = 0;
	private int cols = 0;
	public boolean auto_select_text = true;
	private MyBtnFocusListener mybtnfl = null;
	private MyMenuCCP menuccp = null;
	private MyTextFormat fmt = null;
	private MouseListener fmtlistener = null;
	private MyHashMap values = null;
	private MyButton btnprogext = null;
	/**
	 * Reset on each focus gain, and set by focusLost or by setMyText when the text differs.
	 */
	private boolean textChanged = false;
	/**
	 * Read only in keyPressed, where it allows Delete or Backspace to clear a non-editable field.
	 */
	private boolean cancelable = true;

	/**
	 * The column count is kept for setDimFromFont, and rows is always 1. setFormat installs the
	 * mouse and key listeners before the focus listener is added.
	 */
	public MyTextField(JComponent parent, int col, String format, String tooltip) {
		this.rows = 1;
		this.cols = col;
		setCaret(new DefaultCaret());
		if (parent != null)
			parent.add(this);
		if (tooltip != null)
			setToolTipText(Lang.traduci(tooltip));
		this.menuccp = new MyMenuCCP(this);
		setFormat(format);
		this.mybtnfl = new MyBtnFocusListener();
		addFocusListener(this.mybtnfl);
	}

	class MyBtnFocusListener implements FocusListener {
		private String savetext = null;

		public void focusGained(final FocusEvent event) {
			MyTextField.this.textChanged = false;
			this.savetext = ((MyTextField) event.getComponent()).getText();
			// An unnamed field auto-selects on focus when auto_select_text is set, as does any
			// named field except one named "txt_ricerca".
			if (((MyTextField) event.getSource()).getName() == null) {
				if (MyTextField.this.auto_select_text)
					MyTextField.this.selectAll();
			} else if (!((MyTextField) event.getSource()).getName().equals("txt_ricerca") && MyTextField.this.auto_select_text)
				MyTextField.this.selectAll();
		}

		public void focusLost(final FocusEvent event) {
			String currtext = ((MyTextField) event.getComponent()).getText();
			// The comparison is exact and case-sensitive, and this only ever sets the flag to
			// true. It is cleared on the next focus gain.
			if (!currtext.equals(this.savetext))
				MyTextField.this.textChanged = true;
		}
	}

	public boolean isTextChanged() {
		return this.textChanged;
	}

	/**
	 * Returns the attached InputVerifier's verdict, or true when none is set. A
	 * NullPointerException during verification is reported through Globs.gest_errore and still
	 * yields true.
	 */
	public boolean isValid() {
		boolean ret = true;
		try {
			if (this.getInputVerifier() != null) {
				ret = this.getInputVerifier().verify(this);
			}
		} catch (NullPointerException e) {
			Globs.gest_errore(null, e, true, false);
		}
		return ret;
	}

	/**
	 * Set associated button with program call
	 */
	public void setBtnProgExt(final MyButton btn) {
		this.btnprogext = btn;
	}

	public MyButton getBtnProgExt() {
		return this.btnprogext;
	}

	/**
	 * Enable or disable spelling control via SpellChecker
	 */
	public void setControlloOrtografico(final boolean abil) {
		// When Globs.ABILSPELLCHECK is off, enabling and disabling both do nothing.
		if (!Globs.ABILSPELLCHECK)
			return;
		if (abil) {
			SpellChecker.register(this.mytext);
		} else {
			SpellChecker.unregister(this.mytext);
		}
	}

	/**
	 * Add generic value (Integer, BigDecimal, text string, ...)
	 */
	public void addValues(final String key, final Object val) {
		// A null or empty key is ignored. The map is created lazily, so getValues returns null
		// until the first add and again after clrValues.
		if (Globs.checkNullEmpty(key))
			return;
		if (this.values == null)
			this.values = new MyHashMap();
		this.values.put(key, val);
	}

	public MyHashMap getValues() {
		return this.values;
	}

	public void clrValues() {
		this.values = null;
	}

	/**
	 * Set obligatory field
	 */
	public void setObblig(final boolean obblig) {
		this.obblig = obblig;
	}

	/**
	 * Check obligatory field
	 */
	public boolean isObblig() {
		return this.obblig;
	}

	/**
	 * Set cancelability of the content with Del or Backspace (non editable
	 * fields)
	 */
	public void setCancelable(final boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * Check cancelability of the content
	 */
	public boolean isCancelable() {
		return this.cancelable;
	}

	/**
	 * Get rows number
	 */
	public int getRows() {
		return this.rows;
	}

	/**
	 * Get columns number
	 */
	public int getCols() {
		return this.cols;
	}

	/**
	 * Get format description
	 */
	public MyTextFormat getFormat() {
		return this.fmt;
	}

	/**
	 * Set input format
	 */
	public void setFormat(final String format) {
		this.fmt = new MyTextFormat(this, format);
		// Integer formats align right and date or time formats centre. When a later format has
		// neither, the previous alignment stays.
		if (this.fmt.NINT != 0 || this.fmt.LINT != 0 || this.fmt.ZINT != 0)
			setHorizontalAlignment(SwingConstants.RIGHT);
		if (this.fmt.DATE != 0 || this.fmt.TIME != 0)
			setHorizontalAlignment(SwingConstants.CENTER);
		// Drops the listener an earlier setFormat added before adding this one, so repeated
		// setFormat calls keep one of them.
		if (this.fmtlistener != null)
			this.removeMouseListener(this.fmtlistener);
		this.addMouseListener(this.fmtlistener = new MouseListener() {
			public void mouseClicked(final MouseEvent event) {
				// Only a double-click on an enabled date or time field opens the chooser. The
				// DATE/TIME pair picks the dialog: date only gives "Selezione Data" with
				// TYPE_DATE, and both give TYPE_DATETIME. The chooser starts at the current time,
				// and on OK its date text goes through setMyText for normalisation.
				if (MyTextField.this.fmt.DATE != 0 || MyTextField.this.fmt.TIME != 0)
					if (MyTextField.this.mytext.isEnabled())
						if (event.getClickCount() == 2) {
							JDateChooser jCalendar = null;
							if (MyTextField.this.fmt.DATE != 0 && MyTextField.this.fmt.TIME == 0) {
								jCalendar = new JDateChooser(Globs.MENUFRAME, "Selezione Data", true, Globs.TYPE_DATE, MyTextField.this.mytext.getText());
							} else if (MyTextField.this.fmt.DATE == 0 && MyTextField.this.fmt.TIME != 0) {
								jCalendar = new JDateChooser(Globs.MENUFRAME, "Selezione Ora", true, Globs.TYPE_TIME, MyTextField.this.mytext.getText());
							} else if (MyTextField.this.fmt.DATE != 0 && MyTextField.this.fmt.TIME != 0) {
								jCalendar = new JDateChooser(Globs.MENUFRAME, "Selezione Data e Ora", true, Globs.TYPE_DATETIME, MyTextField.this.mytext.getText());
							}
							Calendar cal = Calendar.getInstance();
							jCalendar.setCalendar(cal);
							jCalendar.setVisible(true);
							if (jCalendar.isOkPressed())
								MyTextField.this.mytext.setMyText(jCalendar.getDate());
							jCalendar.setVisible(false);
						}
			}

			public void mouseEntered(final MouseEvent event) {
			}

			public void mouseExited(final MouseEvent event) {
			}

			public void mousePressed(final MouseEvent event) {
			}

			public void mouseReleased(final MouseEvent event) {
			}
		});

		// Removes whichever key listener is first in the list before adding a new adapter, so
		// repeated setFormat calls replace the earlier adapter when it occupies that slot.
		if (this.getKeyListeners() != null && this.getKeyListeners().length > 0 && this.getKeyListeners()[0] != null)
			this.removeKeyListener(this.getKeyListeners()[0]);
		this.addKeyListener(new KeyAdapter() {
			public void keyTyped(final KeyEvent e) {
			}

			public void keyReleased(final KeyEvent e) {
				// After a year shift on a non-empty date-only field, the release of the plus or
				// minus key selects the whole text.
				if (MyTextField.this.mytext.getText().isEmpty() == false && MyTextField.this.fmt.DATE != 0 && MyTextField.this.fmt.TIME == 0) {
					if (e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_ADD || e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT) {
						MyTextField.this.mytext.selectAll();
						e.consume();
					}
				}
			}

			public void keyPressed(final KeyEvent e) {
				// On a non-editable but enabled, cancelable field, Delete or Backspace replaces
				// the content with Globs.DEF_STRING.
				if (MyTextField.this.mytext.isEditable() == false && MyTextField.this.mytext.isEnabled() && MyTextField.this.cancelable) {
					if (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
						MyTextField.this.mytext.setText(Globs.DEF_STRING);
					}
				}
				// F2 dispatches a synthetic click with clickCount 2, so it reuses the double-click
				// chooser path in the mouse listener.
				if (MyTextField.this.fmt.DATE != 0 || MyTextField.this.fmt.TIME != 0)
					if (MyTextField.this.mytext.isEnabled())
						if (e.getKeyCode() == KeyEvent.VK_F2)
							MyTextField.this.mytext.dispatchEvent(new MouseEvent(MyTextField.this.mytext, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 2, false));

				// Shifts the year by one. For example, 15/03/2024 becomes 15/03/2025 with plus.
				// Calendar.add pins 29 February to the 28th in a non-leap year. If the text does
				// not parse, nothing changes, but the key is still consumed.
				if (MyTextField.this.mytext.getText().isEmpty() == false && MyTextField.this.fmt.DATE != 0 && MyTextField.this.fmt.TIME == 0 && (e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_ADD || e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT)) {
					Calendar c = Globs.chartocalendar(MyTextField.this.mytext.getText());
					if (c != null) {
						if (e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_ADD)
							c.add(Calendar.YEAR, 1);
						else if (e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT)
							c.add(Calendar.YEAR, -1);
						MyTextField.this.mytext.setMyText(Globs.calendartochar(c, Globs.DATE_VIS, Globs.TYPE_DATE));
					}
					e.consume();
				}
			}
		});
	}

	/**
	 * Apply or remove thousands separator
	 */
	public void sepmil(final int direzione) {
		// A no-op unless the format asks for thousands separators.
		if (this.fmt.SEPMIL == 0)
			return;
		String testo = this.getText();
		// A direzione of 0 strips every apostrophe separator, and any other value inserts them.
		if (direzione == 0) {
			/* rimozione */
			testo = testo.replaceAll("'", "");
			this.setText(testo);
		} else {
			/* inserimento */
			int segno = 0;
			int sepdec = 0;
			String strsign = "";
			String strint = "";
			String strdec = "";
			// A minus anywhere in the text is treated as a leading sign and skipped as one
			// character.
			if (testo.indexOf("-") != -1) {
				strsign = "-";
				segno = 1;
			}
			if (testo.indexOf(".") != -1) {
				sepdec = testo.indexOf(".");
				strint = testo.substring(segno, testo.indexOf("."));
				strdec = testo.substring(testo.indexOf(".") + 1);
			} else {
				strint = testo.substring(segno);
			}
			// Integer parts of up to three digits are left as they are. Trace: "-1234567.89" gives
			// sign "-", integer "1234567" and decimals "89". The DecimalFormat using apostrophe
			// grouping makes "1'234'567", giving "-1'234'567.89".
			if (strint.length() > 3) {
				DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
				otherSymbols.setDecimalSeparator('.');
				otherSymbols.setGroupingSeparator('\'');
				DecimalFormat df = new DecimalFormat("###,###,###,###,###.##########", otherSymbols);
				strint = df.format(Double.valueOf(strint));
				if (strdec.isEmpty() == true) {
					testo = strsign + strint;
				} else {
					testo = strsign + strint + "." + strdec;
				}
				// Written through setText2, so the grouped text is stored without passing through
				// the formatted document or the verifier.
				this.setText2(testo);
			}
		}
	}

	/**
	 * Set a not formatted text in a formatted field
	 */
	public void setText2(final String text) {
		// After this call the field keeps a plain document and no verifier.
		this.setInputVerifier(null);
		this.setDocument(new PlainDocument());
		this.setText(text);
	}

	/**
	 * set data
	 * 
	 * @param text
	 */
	public void setMyText(String text) {
		if (text == null)
			text = Globs.DEF_STRING;
		// Date-only: DEF_DATE or "00/00/0000" become empty. "2024-03-15" is reordered to
		// "15032024", and "15/03/2024" is stripped to "15032024".
		if (this.fmt.DATE != 0 && this.fmt.TIME == 0) {
			if (text.equals(Globs.DEF_DATE))
				text = "";
			else if (text.equals("00/00/0000"))
				text = "";
			if (text.length() == 10 && text.indexOf("-") != -1) {
				text = text.substring(8) + text.substring(5, 7) + text.substring(0, 4);
			} else if (text.length() == 10 && text.indexOf("/") != -1) {
				text = text.replaceAll("/", "");
			}
		} else if (this.fmt.DATE == 0 && this.fmt.TIME != 0) {
			// Time: "10:30" becomes "1030" and "10:30:15" becomes "103015". Other lengths are left
			// unchanged.
			if ((text.length() == 5 || text.length() == 8) && text.indexOf(":") != -1)
				text = text.replaceAll(":", "");
		} else if (this.fmt.DATE != 0 && this.fmt.TIME != 0) {
			// Date-time: the value is converted to display form, and empty defaults become
			// DEF_STRING. Spaces, slashes and colons are then removed.
			text = Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATETIME, text);
			if (text.equals(Globs.DEF_DATETIME))
				text = Globs.DEF_STRING;
			else if (text.equals("00/00/0000 00:00:00"))
				text = Globs.DEF_STRING;
			if (text.indexOf(" ") != -1)
				text = text.replaceAll(" ", "");
			if (text.indexOf("/") != -1)
				text = text.replaceAll("/", "");
			if (text.indexOf(":") != -1)
				text = text.replaceAll(":", "");
		} else if ((this.fmt.LDEC != 0 || this.fmt.NDEC != 0 || this.fmt.ZDEC != 0) && text.indexOf(",") != -1) {
			text = text.replace(",", ".");
		}

		// Compared case-insensitively against the current text before replacing it, so
		// programmatic changes also raise textChanged.
		this.textChanged = false;
		if (text.equalsIgnoreCase(this.getText()) == false)
			this.textChanged = true;

		this.setText(text);
	}

	/**
	 * Get data
	 */
	public String getMyText() {
		String text = this.getText();
		// The reverse of setMyText. A date-only "15/03/2024" gives "2024-03-15", and empty text
		// gives DEF_DATE. A time of "10:30" gives "10:30:00". Other formats return the text
		// unchanged.
		if (this.fmt.DATE != 0 && this.fmt.TIME == 0) {
			/* data */
			if (text == null || text.isEmpty()) {
				return Globs.DEF_DATE;
			}
			if (text.length() == 10 && text.indexOf("/") != -1) {
				text = text.substring(6) + "-" + text.substring(3, 5) + "-" + text.substring(0, 2);
			}
		} else if (this.fmt.DATE == 0 && this.fmt.TIME != 0) {
			/* ora */
			if (text == null || text.isEmpty()) {
				return Globs.DEF_TIME;
			}
			if (text.length() == 5 && text.indexOf(":") != -1)
				text = text.concat(":00");
		} else if (this.fmt.DATE != 0 && this.fmt.TIME != 0) {
			/* data con ora */
			if (text == null || text.isEmpty()) {
				return Globs.DEF_DATETIME;
			}
			text = Globs.convdate(Globs.DATE_DBS, Globs.TYPE_DATETIME, text);
		}
		return text;
	}

	/**
	 * get date (for the database)
	 */
	public String getDateDB() {
		// Returns null for non-date formats. Date-time text is also accepted, but only a
		// 10-character slashed value is reordered. Anything else is returned as it is.
		if (this.fmt.DATE == 0)
			return null;
		String str = this.getText();
		if (str == null || str.isEmpty()) {
			str = Globs.DEF_DATE;
		}
		if (str.length() == 10 && str.indexOf("/") != -1) {
			str = str.substring(6) + "-" + str.substring(3, 5) + "-" + str.substring(0, 2);
		}
		return str;
	}

	/**
	 * get object (Double, Integer, String)
	 */
	public Object getObject() {
		// SEPDEC is tested first, so decimal formats yield a Double, with empty text becoming
		// 0.00. Integer formats yield an Integer, with empty text becoming 0, and all others yield
		// the raw String. A parse failure prints the stack trace and returns null.
		Object value = null;
		String str = this.getText();
		if (str == null)
			str = "";
		try {
			if (this.fmt.SEPDEC != 0) {
				if (str.isEmpty()) {
					str = "0.00";
				}
				value = Double.valueOf(str);
			} else if (this.fmt.LINT != 0 || this.fmt.NINT != 0 || this.fmt.ZINT != 0) {
				if (str.isEmpty()) {
					str = "0";
				}
				value = Integer.valueOf(str);
			} else {
				value = str;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * get integer (0 if not a valid number)
	 */
	public Integer getInt() {
		// Empty or unparsable text gives 0 silently. For example, "1'234" with separators gives 0.
		String str = this.getText();
		if (str == null || str.isEmpty()) {
			str = "0";
		}
		Integer number = 0;
		try {
			number = Integer.valueOf(str);
		} catch (NumberFormatException e) {
		}
		return number;
	}

	/**
	 * get decimal number as double
	 */
	public Double getDouble() {
		String str = this.getText();
		if (str == null || str.isEmpty()) {
			str = "0";
		}
		// Unparsable text prints the stack trace and falls back to Globs.DEF_DOUBLE.
		Double number = Globs.DEF_DOUBLE;
		try {
			number = Double.valueOf(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return number;
	}

	/**
	 * get decimal as float
	 */
	public float getFloat() {
		String str = this.getText();
		if (str == null || str.isEmpty()) {
			str = "0";
		}
		// Unparsable text falls back to Globs.DEF_FLOAT.
		float number = Globs.DEF_FLOAT;
		try {
			number = Float.valueOf(str).floatValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return number;
	}

	/**
	 * Set preferred dimensions based on the font and on the rows and cols of
	 * the field
	 */
	public void setDimFromFont(final Font font) {
		// Leaves the size untouched when no columns were given. Width is the width of "O" times
		// cols, and height is (font height + 5) times rows. For example, an "O" of 8 pixels with
		// 10 columns and a 15-pixel font gives 80 by 20.
		if (this.cols == 0)
			return;
		FontMetrics fontMetrics = getFontMetrics(font);
		int char_width = fontMetrics.stringWidth("O"); // grandezza media lettera
		int char_height = (fontMetrics.getHeight() + 5); // altezza font letterere
		int new_width = char_width * this.cols;
		int new_height = char_height * this.rows;
		this.setPreferredSize(new Dimension(new_width, new_height));
	}

}
