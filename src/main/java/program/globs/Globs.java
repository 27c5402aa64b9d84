package program.globs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import program.db.Database;
import program.db.generali.Lang;
import program.utility.whatsapp.selenium.SeleniumSS;

/**
 * Global values of the program (database, user, company, settings) and the helpers shared by all
 * the programs: messages, errors, conversions of dates, numbers and strings, panels and files.
 */
public class Globs {

	//----------------------------------------------------------------------------------------------
	// valori di default
	//----------------------------------------------------------------------------------------------
	public static final String DEF_STRING = "";
	public static final Integer DEF_INT = 0;
	public static final Long DEF_LONG = 0L;
	public static final Double DEF_DOUBLE = 0.0;
	public static final Float DEF_FLOAT = 0f;
	// date vuote del database (MariaDB "zero date")
	public static final String DEF_DATE = "0000-00-00";
	public static final String DEF_TIME = "00:00:00";
	public static final String DEF_DATETIME = DEF_DATE + " " + DEF_TIME;

	//----------------------------------------------------------------------------------------------
	// codici di ritorno delle elaborazioni
	//----------------------------------------------------------------------------------------------
	public static final String RET_OK = "OK";
	public static final String RET_ERROR = "ERROR";
	public static final String RET_CANCEL = "CANCEL";
	public static final String RET_NODATA = "NODATA";

	//----------------------------------------------------------------------------------------------
	// formati data: DATE_* e' il formato, TYPE_* la parte (data, ora, data e ora)
	//----------------------------------------------------------------------------------------------
	public static final int DATE_DBS = 0;	// database: yyyy-MM-dd HH:mm:ss
	public static final int DATE_VIS = 1;	// video: dd/MM/yyyy HH:mm:ss
	public static final int DATE_FILE = 2;	// nomi file: yyyyMMdd_HHmmss
	public static final int DATE_FILE3 = 3;	// nomi file con millesimi: yyyyMMddHHmmssSSS
	public static final int DATE_API1 = 4;	// servizi web: yyyy-MM-ddTHH:mm:ss

	public static final int TYPE_DATE = 0;
	public static final int TYPE_TIME = 1;
	public static final int TYPE_DATETIME = 2;

	// [DATE_*][TYPE_*]
	private static final String[][] FMT_DATE = {
		{ "yyyy-MM-dd", "HH:mm:ss", "yyyy-MM-dd HH:mm:ss" },
		{ "dd/MM/yyyy", "HH:mm:ss", "dd/MM/yyyy HH:mm:ss" },
		{ "yyyyMMdd", "HHmmss", "yyyyMMdd_HHmmss" },
		{ "yyyyMMdd", "HHmmssSSS", "yyyyMMddHHmmssSSS" },
		{ "yyyy-MM-dd", "HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss" } };

	// formato data/ora dei messaggi di log dei tempi di elaborazione
	public static SimpleDateFormat logdf = new SimpleDateFormat("HH:mm:ss.SSS");

	//----------------------------------------------------------------------------------------------
	// modi di apertura delle form e delle stampe
	//----------------------------------------------------------------------------------------------
	public static final int MODE_VIS = 0;
	public static final int MODE_NEW = 1;
	public static final int MODE_MOD = 2;
	public static final int MODE_DUP = 3;
	public static final int MODE_VIS_NULL = 4;	// visualizzazione senza dati
	public static final int MODE_VIS_PULI = 5;	// visualizzazione con campi puliti
	public static final int MODE_PRINT = 6;
	public static final int MODE_NOPRINT = 7;

	// modi di scrittura di DatabaseActions.insert
	public static final int DB_INS = 0;	// solo inserimento
	public static final int DB_UPD = 1;	// solo aggiornamento (where)
	public static final int DB_ALL = 2;	// aggiornamento se il record esiste, altrimenti inserimento

	// bordi delle MyLabel: descrizioni accanto ai campi, valori in evidenza (pesi, totali)
	public static final Border LBL_BORD_1 = BorderFactory.createEtchedBorder();
	public static final Border LBL_BORD_2 = BorderFactory.createLoweredBevelBorder();

	//----------------------------------------------------------------------------------------------
	// caratteri e stringhe
	//----------------------------------------------------------------------------------------------
	public static final String CHAR_SOH = "\u0001";
	public static final String CHAR_ETX = "\u0003";
	public static final String CHAR_CR = "\r";
	public static final String CHAR_LF = "\n";
	public static final String CHAR_CRLF = "\r\n";

	public static final String STR_NODATA = "Dato inesistente";
	public static final String STR_CAMPOINIZ = "Dal primo";
	public static final String STR_CAMPOFINE = "All'ultimo";
	public static final String STR_TUTTI = "Tutti";
	public static final String STR_TUTTE = "Tutte";

	// caratteri non consentiti nei codici
	private static final String CHARS_INVALID = "'\"\\%*?<>|~";

	//----------------------------------------------------------------------------------------------
	// cartelle del programma (sotto la cartella di lavoro, con il separatore finale)
	//----------------------------------------------------------------------------------------------
	public static final String PATH_SEP = File.separator;
	private static final String PATH_BASE = System.getProperty("user.dir") + PATH_SEP;
	public static final String PATH_STAMPE = PATH_BASE + "stampe" + PATH_SEP;
	public static final String PATH_IMAGES = PATH_BASE + "images" + PATH_SEP;
	public static final String PATH_SOUNDS = PATH_BASE + "sounds" + PATH_SEP;
	public static final String PATH_FLUSSI = PATH_BASE + "flussi" + PATH_SEP;
	public static final String PATH_PLUGINS = PATH_BASE + "plugins" + PATH_SEP;

	//----------------------------------------------------------------------------------------------
	// stato corrente del programma
	//----------------------------------------------------------------------------------------------
	public static String APP_NAME = "Gestionale";
	public static String APP_VERS = "1.0";
	public static Database DB = null;
	public static MyHashMap UTENTE = null;
	public static MyHashMap UTIGRP = null;
	public static MyHashMap AZIENDA = null;
	public static MyHashMap AZICONF = null;
	public static MyHashMap PARAMAZI = null;
	public static JFrame MENUFRAME = null;
	public static String LANGUAGE = Lang.ITALIANO;	// colonna della tabella lang
	public static boolean LANGINSERT = false;	// registra in lang i testi italiani tradotti
	public static boolean ABILSPELLCHECK = true;
	public static SeleniumSS selwa = null;	// sessione whatsapp web

	// impostazioni del server degli aggiornamenti
	public static String SERVERAGG = null;
	public static String FTP_USER = null;
	public static String FTP_PASS = null;

	// licenze
	public static final boolean LIC_CHECK = true;
	public static Gest_Lic GESLIC = new Gest_Lic();

	//----------------------------------------------------------------------------------------------
	// messaggi
	//----------------------------------------------------------------------------------------------
	public static void mexbox(Component context, String titolo, String mex, int type) {
		mexbox(context, titolo, mex, type, true);
	}

	/**
	 * Message dialog; type is the JOptionPane message type. With traduci the title and the text
	 * pass through Lang.traduci.
	 */
	public static void mexbox(Component context, String titolo, String mex, int type, boolean traduci) {
		if (traduci) {
			titolo = Lang.traduci(titolo);
			mex = Lang.traduci(mex);
		}
		JOptionPane.showMessageDialog(context, mex, titolo, type);
	}

	public static int optbox(Component context, String titolo, String mex, int type, int opttype, Icon icon,
			Object[] options, Object initval) {
		return optbox(context, titolo, mex, type, opttype, icon, options, initval, true);
	}

	/**
	 * Option dialog; returns the index of the chosen option (JOptionPane.CLOSED_OPTION if closed).
	 */
	public static int optbox(Component context, String titolo, String mex, int type, int opttype, Icon icon,
			Object[] options, Object initval, boolean traduci) {
		if (traduci) {
			titolo = Lang.traduci(titolo);
			mex = Lang.traduci(mex);
		}
		return JOptionPane.showOptionDialog(context, mex, titolo, opttype, type, icon, options, initval);
	}

	// finestra con pulsanti personalizzati (come optbox)
	public static int custom_mexbox(Component context, String titolo, String mex, int type, int opttype, Icon icon,
			Object[] options, Object initval) {
		return optbox(context, titolo, mex, type, opttype, icon, options, initval);
	}

	/**
	 * Handles an error (an exception or a text): with log it prints the stack trace, with show it
	 * tells the user.
	 */
	public static void gest_errore(Component context, Object errore, boolean show, boolean log) {
		if (log) {
			if (errore instanceof Throwable)
				((Throwable) errore).printStackTrace();
			else
				System.err.println(errore);
		}
		if (show) {
			String mex = String.valueOf(errore);
			if (errore instanceof Throwable && ((Throwable) errore).getMessage() != null)
				mex = ((Throwable) errore).getMessage();
			mexbox(context, "Errore", mex, JOptionPane.ERROR_MESSAGE, false);
		}
	}

	public static void beep(int num) {
		for (int x = 0; x < num; x++) {
			Toolkit.getDefaultToolkit().beep();
			try {
				Thread.sleep(300);
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	// controlli
	//----------------------------------------------------------------------------------------------
	public static boolean checkNullEmpty(String str) {
		return str == null || str.isEmpty();
	}

	// data vuota: nulla, "" o data zero (formato database o video)
	public static boolean checkNullEmptyDate(String str) {
		return checkNullEmpty(str) || str.equals(DEF_DATE) || str.equals("00/00/0000");
	}

	public static boolean checkNullEmptyDateTime(String str) {
		return checkNullEmpty(str) || str.equals(DEF_DATETIME) || str.equals("00/00/0000 00:00:00");
	}

	public static boolean checkNullZero(Number num) {
		return num == null || num.doubleValue() == 0;
	}

	// true se la stringa e' composta solo da cifre
	public static boolean checkStrNumber(String str) {
		return str != null && str.matches("[0-9]+");
	}

	// true se la stringa contiene almeno una cifra
	public static boolean checkStrOneNumber(String str) {
		return str != null && str.matches(".*[0-9].*");
	}

	// primo carattere non consentito nel codice, null se il codice e' valido
	public static String checkInvalidChars(String str) {
		for (int x = 0; str != null && x < str.length(); x++) {
			if (CHARS_INVALID.indexOf(str.charAt(x)) != -1)
				return String.valueOf(str.charAt(x));
		}
		return null;
	}

	// numero di telefono valido: cifre (6-15) con "+" iniziale facoltativo, separatori ammessi
	public static boolean checkNumberSMS(String num) {
		return num != null && num.replaceAll("[\\s./()-]", "").matches("\\+?[0-9]{6,15}");
	}

	// numero in formato internazionale: senza separatori, "00" -> "+", senza prefisso -> "+39"
	public static String formatNumberSMS(String num) {
		num = num.replaceAll("[\\s./()-]", "");
		if (num.startsWith("+"))
			return num;
		if (num.startsWith("00"))
			return "+" + num.substring(2);
		return "+39" + num;
	}

	//----------------------------------------------------------------------------------------------
	// conversioni
	//----------------------------------------------------------------------------------------------
	public static Integer chartoint(String str) {
		try {
			return Integer.valueOf(str.trim());
		}
		catch (Exception e) {
			return DEF_INT;
		}
	}

	public static Long chartolong(String str) {
		try {
			return Long.valueOf(str.trim());
		}
		catch (Exception e) {
			return DEF_LONG;
		}
	}

	// accetta la virgola come separatore decimale
	public static Double chartodouble(String str) {
		try {
			return Double.valueOf(str.trim().replace(",", "."));
		}
		catch (Exception e) {
			return DEF_DOUBLE;
		}
	}

	public static boolean chartobool(String str) {
		return str != null && (str.trim().equals("1") || str.trim().equalsIgnoreCase("true"));
	}

	public static boolean inttobool(int val) {
		return val != 0;
	}

	// arrotondamento matematico a dec decimali
	public static Double DoubleRound(double val, int dec) {
		if (Double.isNaN(val) || Double.isInfinite(val))
			return val;
		return BigDecimal.valueOf(val).setScale(dec, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Formats a number with a DecimalFormat pattern in the default locale; with assoluto the sign
	 * is dropped (amounts shown to the customer, e.g. the change or a return receipt).
	 */
	public static String convDouble(double val, String formato, boolean assoluto) {
		return new DecimalFormat(formato).format(assoluto ? Math.abs(val) : val);
	}

	/**
	 * Pads str with car up to len characters (longer strings are cut); allin is
	 * SwingConstants.RIGHT (padding on the left) or LEFT.
	 */
	public static String justifyStr(String str, char car, int len, int allin) {
		if (str == null)
			str = DEF_STRING;
		if (str.length() >= len)
			return str.substring(0, len);
		String pad = String.valueOf(car).repeat(len - str.length());
		return allin == SwingConstants.RIGHT ? pad + str : str + pad;
	}

	// toglie gli zeri iniziali ("000120" -> "120", "000" -> "0")
	public static String justifynozero(String str) {
		return str == null ? DEF_STRING : str.replaceFirst("^0+(?=.)", "");
	}

	// sottostringa di len caratteri dalla posizione iniz, entro la lunghezza della stringa
	public static String substr(String str, int iniz, int len) {
		if (str == null)
			return DEF_STRING;
		iniz = Math.min(iniz, str.length());
		return str.substring(iniz, Math.min(iniz + len, str.length()));
	}

	//----------------------------------------------------------------------------------------------
	// date
	//----------------------------------------------------------------------------------------------
	/**
	 * Converts a date, time or date-time given in database ("yyyy-MM-dd HH:mm:ss") or display
	 * ("dd/MM/yyyy HH:mm:ss") format into the part type of format mode (DATE_DBS or DATE_VIS).
	 * The text is rearranged, so the zero date stays zero; a missing part is taken as zero. An
	 * empty text gives the DEF_* value for DATE_DBS and "" for DATE_VIS.
	 */
	public static String convdate(int mode, int type, String data) {
		if (data == null || data.trim().isEmpty())
			return mode != DATE_DBS ? DEF_STRING : type == TYPE_DATE ? DEF_DATE : type == TYPE_TIME ? DEF_TIME : DEF_DATETIME;
		String aa = "0000", mm = "00", gg = "00", ora = DEF_TIME;
		for (String parte : data.trim().split("[ T]+")) {
			if (parte.contains(":")) {
				// millesimi esclusi, secondi aggiunti se mancano
				ora = parte.replaceFirst("\\..*$", "");
				if (ora.length() == 5)
					ora += ":00";
			}
			else if (parte.contains("-")) {
				String[] v = parte.split("-");
				aa = v[0];
				mm = v[1];
				gg = v[2];
			}
			else if (parte.contains("/")) {
				String[] v = parte.split("/");
				gg = v[0];
				mm = v[1];
				aa = v[2];
			}
		}
		String dt = mode == DATE_VIS ? gg + "/" + mm + "/" + aa : aa + "-" + mm + "-" + gg;
		return type == TYPE_DATE ? dt : type == TYPE_TIME ? ora : dt + " " + ora;
	}

	// data in formato database o video -> Calendar (null se vuota o non valida)
	public static Calendar chartocalendar(String data) {
		SimpleDateFormat sdf = new SimpleDateFormat(FMT_DATE[DATE_DBS][TYPE_DATETIME]);
		sdf.setLenient(false);
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(sdf.parse(convdate(DATE_DBS, TYPE_DATETIME, data)));
			return cal;
		}
		catch (ParseException e) {
			return null;
		}
	}

	public static String calendartochar(Calendar cal, int mode, int type) {
		return new SimpleDateFormat(FMT_DATE[mode][type]).format(cal.getTime());
	}

	/**
	 * Current date/time in format mode; with annogest the year is the company's management year
	 * (azienda_annogest).
	 */
	public static String getCurrDateTime(int mode, int type, boolean annogest) {
		Calendar cal = Calendar.getInstance();
		if (annogest && AZIENDA != null && AZIENDA.getInt("azienda_annogest") > 0)
			cal.set(Calendar.YEAR, AZIENDA.getInt("azienda_annogest"));
		return calendartochar(cal, mode, type);
	}

	/**
	 * Part of a date (database or display format): field is Calendar.YEAR ("2024"), MONTH ("01"
	 * to "12") or DATE ("01" to "31").
	 */
	public static String getCampoData(int field, String data) {
		String dt = convdate(DATE_DBS, TYPE_DATE, data);
		if (field == Calendar.YEAR)
			return dt.substring(0, 4);
		return field == Calendar.MONTH ? dt.substring(5, 7) : dt.substring(8, 10);
	}

	private static LocalDate toLocalDate(String data) {
		Calendar cal = chartocalendar(data);
		return cal == null ? null : LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
	}

	/**
	 * Difference data2 - data1 in whole units of field (Calendar.YEAR, MONTH or DATE for days); 0
	 * if a date is empty or not valid.
	 */
	public static int getDiffDate(int field, String data1, String data2) {
		LocalDate d1 = toLocalDate(data1), d2 = toLocalDate(data2);
		if (d1 == null || d2 == null)
			return 0;
		ChronoUnit unit = field == Calendar.YEAR ? ChronoUnit.YEARS : field == Calendar.MONTH ? ChronoUnit.MONTHS : ChronoUnit.DAYS;
		return (int) unit.between(d1, d2);
	}

	// eta' in mesi compiuti alla data di riferimento
	public static int getEtaMesi(String dtnasc, String dtrif) {
		return getDiffDate(Calendar.MONTH, dtnasc, dtrif);
	}

	//----------------------------------------------------------------------------------------------
	// documenti
	//----------------------------------------------------------------------------------------------
	// numero documento: "numero/gruppo" e, per i documenti di un soggetto, il codice del soggetto
	public static String getDocNum(int num, String group, int cliforcode) {
		String ret = String.valueOf(num);
		if (!checkNullEmpty(group))
			ret += "/" + group;
		if (cliforcode != 0)
			ret += " (" + cliforcode + ")";
		return ret;
	}

	public static String getDocDesc(String code, String date, int num, String group, int cliforcode) {
		return code + " del " + convdate(DATE_VIS, TYPE_DATE, date) + " n. " + getDocNum(num, group, cliforcode);
	}

	//----------------------------------------------------------------------------------------------
	// finestre e pannelli
	//----------------------------------------------------------------------------------------------
	public static void centerWindow(Window window) {
		window.setLocationRelativeTo(null);
	}

	// JFrame che contiene il componente (null se non c'e')
	public static JFrame getOwningFrame(Component comp) {
		while (comp != null && !(comp instanceof JFrame))
			comp = comp.getParent();
		return (JFrame) comp;
	}

	// visibile se il componente e i contenitori fino alla finestra sono visibili
	public static boolean checkvisible(Component comp) {
		for (; comp != null && !(comp instanceof Window); comp = comp.getParent()) {
			if (!comp.isVisible())
				return false;
		}
		return true;
	}

	// campi di input del pannello, nell'ordine dei componenti, per la politica del focus
	public static List<Component> getFocusComponents(Container panel) {
		List<Component> vett = new ArrayList<Component>();
		for (Component comp : panel.getComponents()) {
			if (comp instanceof JTextComponent || comp instanceof JComboBox || comp instanceof JToggleButton || comp instanceof JTable)
				vett.add(comp);
			else if (comp instanceof Container)
				vett.addAll(getFocusComponents((Container) comp));
		}
		return vett;
	}

	// abilita/disabilita il pannello e tutti i suoi componenti
	public static void setPanelCompEnabled(Container panel, boolean enabled) {
		panel.setEnabled(enabled);
		for (Component comp : panel.getComponents()) {
			if (comp instanceof Container)
				setPanelCompEnabled((Container) comp, enabled);
			else
				comp.setEnabled(enabled);
		}
	}

	// mostra/nasconde il pannello e i suoi componenti
	public static void setPanelCompVisible(Container panel, boolean visible) {
		panel.setVisible(visible);
		for (Component comp : panel.getComponents())
			comp.setVisible(visible);
	}

	/**
	 * Links a lookup field to its list button and to the toolbar button of the external program:
	 * the external program button is enabled while the field (or its list button) has the focus.
	 */
	public static void gest_event(final Component comp, final Component btnlist, final Component btnprogext) {
		comp.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				btnprogext.setEnabled(true);
			}

			public void focusLost(FocusEvent e) {
				if (e.getOppositeComponent() != btnlist && e.getOppositeComponent() != btnprogext)
					btnprogext.setEnabled(false);
			}
		});
		if (btnlist != null)
			btnlist.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent e) {
					if (e.getOppositeComponent() != comp && e.getOppositeComponent() != btnprogext)
						btnprogext.setEnabled(false);
				}
			});
	}

	//----------------------------------------------------------------------------------------------
	// vettori
	//----------------------------------------------------------------------------------------------
	public static MyHashMap copy_hashmap(MyHashMap map) {
		if (map == null)
			return null;
		MyHashMap ret = new MyHashMap();
		ret.putAll(map);
		return ret;
	}

	// copia del vettore con la copia di ogni riga
	public static ArrayList<MyHashMap> copy_arraylist(ArrayList<MyHashMap> vett) {
		if (vett == null)
			return null;
		ArrayList<MyHashMap> ret = new ArrayList<MyHashMap>();
		for (MyHashMap row : vett)
			ret.add(copy_hashmap(row));
		return ret;
	}

	//----------------------------------------------------------------------------------------------
	// file
	//----------------------------------------------------------------------------------------------
	public static byte[] filetoblob(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		}
		catch (IOException e) {
			gest_errore(null, e, true, true);
			return null;
		}
	}

	public static File blobtofile(InputStream blob, String filename) {
		File file = new File(filename);
		try {
			Files.copy(blob, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return file;
		}
		catch (IOException e) {
			gest_errore(null, e, true, true);
			return null;
		}
	}

	// apre il file con il programma associato del sistema
	public static void apriFile(File file) {
		try {
			Desktop.getDesktop().open(file);
		}
		catch (IOException e) {
			gest_errore(null, e, true, false);
		}
	}

	/**
	 * Downloads url+filename into the folder path. With an ftp url the FTP_USER/FTP_PASS
	 * credentials are used and binario picks the binary transfer; an existing file is kept
	 * unless sovrascrivi. showmex shows the errors.
	 */
	public static boolean DownloadFile(Component context, String url, String path, String filename,
			boolean sovrascrivi, boolean binario, boolean showmex) {
		File file = new File(path, filename);
		if (file.exists() && !sovrascrivi)
			return true;
		String link = url + filename;
		if (link.startsWith("ftp://"))
			link = "ftp://" + FTP_USER + ":" + FTP_PASS + "@" + link.substring(6) + (binario ? ";type=i" : ";type=a");
		try (InputStream in = new URL(link).openStream()) {
			file.getParentFile().mkdirs();
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e) {
			gest_errore(context, e, showmex, true);
			return false;
		}
	}

	/**
	 * File chooser filter on a list of extensions (for example ".pdf"), case-insensitive.
	 */
	public static class ExtensionFileFilter extends FileFilter {
		private String[] extensions;
		private String description;

		public ExtensionFileFilter(String[] extensions, String description) {
			this.extensions = extensions;
			this.description = description;
		}

		@Override
		public boolean accept(File file) {
			if (file.isDirectory())
				return true;
			for (String ext : extensions) {
				if (file.getName().toLowerCase().endsWith(ext.toLowerCase()))
					return true;
			}
			return false;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}
}
