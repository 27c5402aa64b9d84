package program.globs.componenti;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Formato di input di un MyTextField. Formati:
 * "W010" testo fino a 10 caratteri ("&gt;W010" in maiuscolo, "&lt;W010" in minuscolo);
 * "N007" numero fino a 7 cifre, "N007.N003" con 3 decimali, "-N007.N003" anche negativo;
 * "L005" cifre che tengono gli zeri iniziali (es. CAP); "Z004" cifre completate con zeri a
 * sinistra all'uscita dal campo; un apostrofo (es. "N'007.N002") chiede il separatore delle
 * migliaia; "date" (gg/mm/aaaa), "time" (hh:mm o hh:mm:ss), "datetime" (gg/mm/aaaa hh:mm:ss).
 * Date e ore si digitano come sole cifre: i separatori vengono inseriti dal campo.
 */
public class MyTextFormat {
	/** Cifre intere e decimali per i formati N, L e Z. */
	public int NINT = 0, NDEC = 0, LINT = 0, LDEC = 0, ZINT = 0, ZDEC = 0;
	/** 1 se il formato ha i decimali (punto; la virgola digitata diventa punto). */
	public int SEPDEC = 0;
	/** 1 se il formato chiede il separatore delle migliaia. */
	public int SEPMIL = 0;
	/** 1 per i formati data e ora. */
	public int DATE = 0, TIME = 0;
	private int word = 0;
	private boolean upper = false, lower = false, sign = false;
	private String mask = null;
	private Pattern number = null;
	private MyTextField txt = null;

	public MyTextFormat(MyTextField txt, String format) {
		this.txt = txt;
		if (format == null)
			return;
		String f = format.trim();
		if (f.startsWith(">") || f.startsWith("<")) {
			upper = f.startsWith(">");
			lower = !upper;
			f = f.substring(1);
		}
		if (f.startsWith("-")) {
			sign = true;
			f = f.substring(1);
		}
		if (f.indexOf('\'') != -1) {
			SEPMIL = 1;
			f = f.replace("'", "");
		}
		if (f.equalsIgnoreCase("date")) {
			DATE = 1;
			mask = "##/##/####";
		} else if (f.equalsIgnoreCase("time")) {
			TIME = 1;
			mask = "##:##:##";
		} else if (f.equalsIgnoreCase("datetime")) {
			DATE = 1;
			TIME = 1;
			mask = "##/##/#### ##:##:##";
		} else {
			String[] parts = f.split("\\.");
			int ints = digits(parts[0]);
			int decs = parts.length > 1 ? digits(parts[1]) : 0;
			char type = parts[0].isEmpty() ? 'W' : Character.toUpperCase(parts[0].charAt(0));
			if ("NLZ".indexOf(type) == -1)
				word = ints;
			else {
				SEPDEC = parts.length > 1 ? 1 : 0;
				number = Pattern.compile((sign ? "-?" : "") + "\\d{0," + ints + "}" + (SEPDEC != 0 ? "(\\.\\d{0," + decs + "})?" : ""));
				if (type == 'N') {
					NINT = ints;
					NDEC = decs;
				} else if (type == 'L') {
					LINT = ints;
					LDEC = decs;
				} else {
					ZINT = ints;
					ZDEC = decs;
				}
			}
		}
		txt.setDocument(new FormatDocument());
		txt.setInputVerifier(new FormatVerifier());
	}

	// Numero dopo la lettera del formato ("N007" da' 7); 0 se manca.
	private static int digits(String part) {
		try {
			return Integer.parseInt(part.substring(1));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Documento che accetta solo il testo ammesso dal formato: i caratteri che lo violano vengono
	 * scartati uno per uno, cosi' un testo troppo lungo viene troncato.
	 */
	class FormatDocument extends PlainDocument {
		private static final long serialVersionUID = 1L;

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null)
				return;
			String cur = getText(0, getLength());
			if (mask != null) {
				// The whole text is rebuilt from its digits laid out on the mask.
				String digits = (cur.substring(0, offs) + str + cur.substring(offs)).replaceAll("\\D", "");
				StringBuilder sb = new StringBuilder();
				for (int i = 0, d = 0; i < mask.length() && d < digits.length(); i++)
					sb.append(mask.charAt(i) == '#' ? digits.charAt(d++) : mask.charAt(i));
				super.remove(0, getLength());
				super.insertString(0, sb.toString(), a);
				return;
			}
			if (upper)
				str = str.toUpperCase();
			if (lower)
				str = str.toLowerCase();
			for (char c : str.toCharArray()) {
				if (number != null && c == ',')
					c = '.';
				// un testo decimale in un formato senza decimali tiene la parte intera ("2.00" da' 2)
				if (number != null && SEPDEC == 0 && c == '.')
					break;
				String cand = cur.substring(0, offs) + c + cur.substring(offs);
				if ((number != null && number.matcher(cand).matches()) || (number == null && (word == 0 || cand.length() <= word))) {
					super.insertString(offs++, String.valueOf(c), a);
					cur = cand;
				}
			}
		}
	}

	/**
	 * Controllo all'uscita dal campo: data/ora esistente e completa, numero valido; i formati Z
	 * vengono completati con gli zeri. Un campo vuoto e' sempre valido.
	 */
	class FormatVerifier extends InputVerifier {
		public boolean verify(JComponent comp) {
			String text = txt.getText();
			if (text.isEmpty())
				return true;
			if (mask != null) {
				String pattern = DATE == 0 ? (text.length() == 5 ? "HH:mm" : "HH:mm:ss") : (TIME == 0 ? "dd/MM/yyyy" : "dd/MM/yyyy HH:mm:ss");
				SimpleDateFormat sdf = new SimpleDateFormat(pattern);
				sdf.setLenient(false);
				try {
					sdf.parse(text);
				} catch (ParseException e) {
					return false;
				}
				return text.length() == pattern.length();
			}
			if (number != null) {
				try {
					new BigDecimal(text);
				} catch (NumberFormatException e) {
					return false;
				}
			}
			return true;
		}

		public boolean shouldYieldFocus(JComponent source, JComponent target) {
			if (!verify(source))
				return false;
			if (ZINT != 0 && !txt.getText().isEmpty()) {
				String[] parts = txt.getText().split("\\.", -1);
				String text = "0".repeat(Math.max(0, ZINT - parts[0].length())) + parts[0];
				if (parts.length > 1)
					text += "." + parts[1] + "0".repeat(Math.max(0, ZDEC - parts[1].length()));
				if (!text.equals(txt.getText()))
					txt.setText(text);
			}
			return true;
		}
	}
}
