package program.globs.anteprima;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.swing.JOptionPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import program.db.DatabaseActions;
import program.db.aziendali.Coordi;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.Popup_Export;
import program.utility.sendemail.Popup_Mail;
import program.utility.sendemail.SendEmail;
import program.utility.whatsapp.WhatsAppDialog;
import program.utility.whatsapp.WhatsAppSend;

/**
 * Motore di stampa ed esportazione guidato da un layout della tabella coordi.
 * Uso: settaGenerali (layout e destinazione), settaFile (apre il documento), poi il programma riempie
 * vettdf (valori fissi) e vettdc (valori ciclici) per nome di coordi_param e chiama scrivi_fissi /
 * scrivi_ciclici(sezione); add_page cambia pagina, lastpage + scrivi_fissi chiude l'ultima pagina,
 * end_doc(Globs.RET_*) termina: con RET_OK la stampa va alla destinazione, altrimenti viene scartata.
 * Con EXP_TEXT (CSV, e i file Excel scelti in Popup_Export) ed EXP_HTML il programma scrive le righe con
 * scriviriga_csv / linehtml; se il programma non vi scrive le righe di rs_dati, scrivi_ciclici vi scrive
 * i valori di ogni sezione come una riga.
 *
 * La geometria sta in coordi_formato, come coppie chiave=valore separate da ';' (misure in mm, y dall'alto):
 *  riga generale (type 0): page=A3|A4|A5|A6 oppure pw=..;ph=.. , land=1 (orizzontale),
 *      top=.. (inizio del corpo), bottom=.. (fine del corpo: i campi fissi con y >= bottom sono il piede),
 *      repx=..;repy=.. (etichette per riga / righe di etichette), repw=..;reph=.. (passo delle etichette),
 *      csvhead=0 (CSV senza riga delle intestazioni), sep=.. (separatore CSV, predefinito ';')
 *  righe dei campi (type 1-5): x, y, w, h, font (nome), size (punti), style=B|I|BI, align=L|C|R,
 *      fmt (formato numerico, es. ###,##0.00), lw (spessore linee), bc=1 codice a barre 128, bc=2 GS1-128 (EAN128)
 *  coordi_object: 1 colonna del database, 2 variabile del programma (valore da vettdf/vettdc),
 *      3 testo fisso (coordi_param), 4 linea da (x,y) a (x+w,y+h), 5 riquadro, 6 immagine (file in coordi_param)
 * Nelle sezioni cicliche la y e' relativa alla riga: ogni sezione scritta scende della sua altezza e a fine corpo
 * si passa alla pagina successiva; con la griglia etichette (repx/repy) la sezione va in (repxdim, repydim).
 */
public class Print_Export {

	/* destinazioni */
	public static final String EXP_DIRETTA = "PRINTER";
	public static final String EXP_PREVIEW = "PREVIEW";
	public static final String EXP_PDF = "PDF";
	public static final String EXP_HTML = "HTML";
	public static final String EXP_TEXT = "TEXT";
	public static final String EXP_EXPORT = "EXPORT";	// il formato e il file li sceglie l'utente (Popup_Export)

	/* oggetti delle righe di layout oltre Coordi.OBJECT_COLDB e OBJECT_VAR */
	public static final int OBJECT_LINE = 4, OBJECT_BOX = 5, OBJECT_IMAGE = 6;

	private static final float MM = 72f / 25.4f;	// punti per millimetro
	private static final float PT = 25.4f / 72f;	// millimetri per punto

	public String PRINTYPE = EXP_PREVIEW;
	public MyHashMap coordi_gg = null;				// riga generale del layout
	public ResultSet rs_dati = null;				// dati del programma
	public HashMap<String, String> vettdf = new HashMap<String, String>();	// valori dei campi fissi
	public HashMap<String, String> vettdc = new HashMap<String, String>();	// valori dei campi ciclici
	public int cur_row = 0;
	public int tot_row = 0;
	public boolean lastpage = false;
	public boolean expcolcsv = true;				// CSV con la riga dei nomi delle colonne
	public boolean print_posyabs_endpage = true;	// piede (campi fissi sotto bottom) a ogni fine pagina
	public BufferedWriter linehtml = null;			// file CSV/HTML aperto
	public int repxnum = 0, repynum = 0;			// griglia delle etichette
	public double repxdim = 0, repydim = 0, repxdim_fix = 0, repydim_fix = 0;
	public File FILE = null;						// file prodotto

	private final Connection conn;
	private final Component context;
	private final Gest_Lancio gl;
	private String coordi_code = Globs.DEF_STRING;
	private String printer = null;
	private boolean showprintdlg = true;
	private boolean aborted = false;
	private boolean aprifile = false;
	private boolean invmail = false, invwhatsapp = false;	// operazione scelta in Popup_Export
	private Workbook excel = null;					// file .xls/.xlsx (PRINTYPE EXP_TEXT)
	private boolean righedati = false;				// righe di dati scritte dal programma nel file
	private PrinterJob job = null;
	private String sepcsv = ";";
	private double pagew = 210, pageh = 297, top = 0, bottom = 297, cury = 0;
	private ArrayList<Campo> fissi = new ArrayList<Campo>();
	private final IdentityHashMap<ResultSet, ArrayList<Campo>> sezioni = new IdentityHashMap<ResultSet, ArrayList<Campo>>();
	private final HashMap<String, BufferedImage> images = new HashMap<String, BufferedImage>();
	private final ArrayList<ArrayList<Elem>> pages = new ArrayList<ArrayList<Elem>>();

	/* campo del layout (una riga di coordi) */
	private static class Campo {
		int object;
		String param;
		MyHashMap f = new MyHashMap();
	}

	/* elemento disegnato su una pagina (misure in mm) */
	private static class Elem {
		int object;
		double x, y, w, h;
		String text;
		MyHashMap f;
		BufferedImage img;
	}

	public Print_Export(Connection conn, Component context, Gest_Lancio gl) {
		this.conn = conn;
		this.context = context;
		this.gl = gl;
	}

	/**
	 * Legge il layout code/applic (riga generale e campi fissi) e imposta la destinazione. Si puo'
	 * richiamare a documento aperto per cambiare layout. Ritorna false se il layout non esiste.
	 */
	public boolean settaGenerali(String code, String applic, String destin) {
		coordi_code = code == null ? Globs.DEF_STRING : code;
		PRINTYPE = destin;
		coordi_gg = DatabaseActions.getMyHashMapFromRS(Coordi.findrecord(conn, coordi_code, applic, 0, false, null, null));
		if (coordi_gg == null) {
			Globs.mexbox(context, "Attenzione", "Layout di stampa " + coordi_code + " inesistente!", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		MyHashMap g = parseFormato(coordi_gg.getString(Coordi.FORMATO));
		pagew = 210;
		pageh = 297;
		String page = g.getString("page").toUpperCase();
		if (page.matches("A[3-6]")) {
			int n = page.charAt(1) - '4';
			pagew = Math.round(210 / Math.pow(Math.sqrt(2), n));
			pageh = Math.round(297 / Math.pow(Math.sqrt(2), n));
		}
		if (g.getDouble("pw") > 0) pagew = g.getDouble("pw");
		if (g.getDouble("ph") > 0) pageh = g.getDouble("ph");
		if (g.getInt("land") == 1) {
			double t = pagew;
			pagew = pageh;
			pageh = t;
		}
		top = g.getDouble("top");
		bottom = g.getDouble("bottom") > 0 ? g.getDouble("bottom") : pageh;
		repxnum = g.getInt("repx");
		repynum = g.getInt("repy");
		repxdim_fix = g.getDouble("repw");
		repydim_fix = g.getDouble("reph");
		expcolcsv = !g.getString("csvhead").equals("0");
		if (!g.getString("sep").isEmpty()) sepcsv = g.getString("sep");
		fissi = leggiCampi(Coordi.findrecord(conn, coordi_code, applic, 1, false, 1, 8));
		return true;
	}

	/**
	 * Apre il documento. Il file va in Globs.PATH_STAMPE col nome del layout; con EXP_EXPORT formato
	 * (PDF, XLS, XLSX, CSV, HTML), file e operazione finale (apertura, invio per e-mail o WhatsApp) li
	 * sceglie l'utente e false vuol dire annullato. Per CSV, Excel e HTML crea il file, per le stampe
	 * prepara la prima pagina.
	 */
	public boolean settaFile() {
		aprifile = PRINTYPE.equalsIgnoreCase(EXP_PREVIEW);
		if (PRINTYPE.equalsIgnoreCase(EXP_EXPORT)) {
			Popup_Export dlg = Popup_Export.showDialog(gl, "Esportazione", null, null, null, null, true);
			if (!dlg.ret) return false;
			int tipo = dlg.cmb_export.getSelectedIndex();
			PRINTYPE = tipo == Popup_Export.EXP_PDF ? EXP_PDF : tipo == Popup_Export.EXP_HTML ? EXP_HTML : EXP_TEXT;
			FILE = dlg.getFile();
			if (FILE.getName().endsWith(".xlsx")) excel = new XSSFWorkbook();
			else if (FILE.getName().endsWith(".xls")) excel = new HSSFWorkbook();
			invmail = dlg.rad_mail.isSelected();
			invwhatsapp = dlg.rad_what.isSelected();
			aprifile = !dlg.rad_null.isSelected() && !invmail && !invwhatsapp;
		} else {
			String ext = PRINTYPE.equalsIgnoreCase(EXP_TEXT) ? ".csv" : PRINTYPE.equalsIgnoreCase(EXP_HTML) ? ".html" : ".pdf";
			FILE = new File(Globs.PATH_STAMPE + (coordi_code.isEmpty() ? "stampa" : coordi_code) + ext);
		}
		pages.clear();
		pages.add(new ArrayList<Elem>());
		cury = top;
		if (!isFile()) return true;
		try {
			FILE.getParentFile().mkdirs();
			if (excel != null) {
				excel.createSheet(coordi_code.isEmpty() ? "stampa" : coordi_code);
				return true;
			}
			linehtml = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
				@Override
				public void write(String str, int off, int len) throws IOException {
					righedati = true;
					super.write(str, off, len);
				}
			};
			if (PRINTYPE.equalsIgnoreCase(EXP_HTML)) {
				linehtml.append("<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>" + coordi_gg.getString(Coordi.DESCRIPT) + "</title>\n</head>\n<body>\n<table border=\"1\">\n");
			}
			righedati = false;
			return true;
		} catch (IOException e) {
			Globs.gest_errore(context, e, true, false);
			return false;
		}
	}

	public void setPrinter(String name) {
		printer = name;
	}

	public void setShowPrintDlg(boolean show) {
		showprintdlg = show;
	}

	/* (ri)carica le immagini del layout corrente */
	public void setImages() {
		images.clear();
		for (Campo c : fissi) immagine(c);
	}

	/**
	 * Scrive i campi fissi (type 1) con i valori di vettdf: la testata (y < bottom) e, se
	 * print_posyabs_endpage e' false, anche il piede; con lastpage scrive il piede dell'ultima pagina.
	 */
	public void scrivi_fissi() {
		if (isFile()) return;
		if (!lastpage) disegna(fissi, vettdf, 0, 0, print_posyabs_endpage ? -1 : 0);
		else if (print_posyabs_endpage) disegna(fissi, vettdf, 0, 0, 1);
	}

	/* scrive una sezione ciclica (righe di coordi di type 2-5) con i valori di vettdc; nei file come una riga */
	public void scrivi_ciclici(ResultSet rs_coordi) {
		if (rs_coordi == null) return;
		ArrayList<Campo> campi = sezioni.get(rs_coordi);
		if (campi == null) {
			campi = leggiCampi(rs_coordi);
			sezioni.put(rs_coordi, campi);
		}
		if (isFile()) {
			if (righedati) return;
			ArrayList<String> riga = new ArrayList<String>();
			for (Campo c : campi) {
				if (c.object == Coordi.OBJECT_COLDB || c.object == Coordi.OBJECT_VAR) riga.add(vettdc.get(c.param) == null ? Globs.DEF_STRING : vettdc.get(c.param));
			}
			try {
				scriviRiga(riga);
			} catch (IOException e) {
				Globs.gest_errore(context, e, true, false);
			}
			// la riga scritta qui non e' del programma
			righedati = false;
			return;
		}
		if (repxnum != 0 && repynum != 0) {
			disegna(campi, vettdc, repxdim, top + repydim, 0);
			return;
		}
		double alt = 0;
		for (Campo c : campi) {
			double h = c.object == OBJECT_LINE || c.object == OBJECT_BOX || c.object == OBJECT_IMAGE || c.f.getInt("bc") > 0 ? c.f.getDouble("h") : size(c.f) * PT * 1.25;
			alt = Math.max(alt, c.f.getDouble("y") + h);
		}
		if (cury + alt > bottom && cury > top) add_page(true);
		disegna(campi, vettdc, 0, cury, 0);
		cury += alt;
	}

	/* chiude la pagina corrente (col piede se print_posyabs_endpage) e ne apre una nuova, con la testata se fissi */
	public void add_page(boolean fissi) {
		if (isFile()) return;
		if (print_posyabs_endpage) disegna(this.fissi, vettdf, 0, 0, 1);
		pages.add(new ArrayList<Elem>());
		cury = top;
		if (fissi) disegna(this.fissi, vettdf, 0, 0, print_posyabs_endpage ? -1 : 0);
	}

	/* interrompe la stampa: il documento viene scartato */
	public void abort() {
		aborted = true;
		if (job != null) job.cancel();
	}

	/* riga CSV: i nomi delle colonne (intesta) o i valori della riga corrente di rs_dati (senza totcount di Coordi.getQuery) */
	public void scriviriga_csv(boolean intesta, ResultSetMetaData rsmd) throws SQLException, IOException {
		ArrayList<String> riga = new ArrayList<String>();
		for (int x = 1; x <= rsmd.getColumnCount(); x++) {
			if (rsmd.getColumnLabel(x).equalsIgnoreCase("totcount")) continue;
			String val = intesta ? rsmd.getColumnLabel(x) : rs_dati.getString(x);
			riga.add(val == null ? Globs.DEF_STRING : val);
		}
		righedati = true;
		scriviRiga(riga);
	}

	/* un valore come testo di una pagina HTML */
	public static String html(String val) {
		return val.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/* una riga del file: riga del foglio Excel, riga HTML o riga CSV */
	private void scriviRiga(ArrayList<String> riga) throws IOException {
		if (excel != null) {
			Sheet foglio = excel.getSheetAt(0);
			Row row = foglio.createRow(foglio.getPhysicalNumberOfRows());
			for (int x = 0; x < riga.size(); x++) row.createCell(x).setCellValue(riga.get(x));
			return;
		}
		if (PRINTYPE.equalsIgnoreCase(EXP_HTML)) {
			linehtml.append("<tr>\n");
			for (String val : riga) linehtml.append("<td>" + html(val) + "</td>\n");
			linehtml.append("</tr>\n");
			return;
		}
		for (int x = 0; x < riga.size(); x++) {
			String val = riga.get(x);
			if (val.contains(sepcsv) || val.contains("\"") || val.contains("\n") || val.contains("\r")) riga.set(x, "\"" + val.replace("\"", "\"\"") + "\"");
		}
		linehtml.append(String.join(sepcsv, riga)).append(Globs.CHAR_CRLF);
	}

	/**
	 * Termina il documento con l'esito del programma: con RET_OK il PDF/Excel/CSV/HTML viene salvato in
	 * FILE (l'anteprima viene aperta, l'esportazione aperta o inviata per e-mail o WhatsApp come scelto
	 * dall'utente) o la stampa va alla stampante; con gli altri esiti il documento e' scartato
	 * (RET_NODATA lo segnala).
	 */
	public void end_doc(String ret) {
		try {
			if (linehtml != null) {
				if (PRINTYPE.equalsIgnoreCase(EXP_HTML)) linehtml.append("</table>\n</body>\n</html>\n");
				linehtml.close();
				linehtml = null;
			}
			if (excel != null) {
				if (!aborted && Globs.RET_OK.equals(ret)) {
					try (OutputStream out = new FileOutputStream(FILE)) {
						excel.write(out);
					}
				}
				excel.close();
				excel = null;
			}
			if (aborted || !Globs.RET_OK.equals(ret)) {
				if (isFile() && FILE != null) FILE.delete();
				if (Globs.RET_NODATA.equals(ret)) Globs.mexbox(context, "Attenzione", "Nessun dato da stampare!", JOptionPane.WARNING_MESSAGE);
				return;
			}
			if (PRINTYPE.equalsIgnoreCase(EXP_DIRETTA)) {
				stampa();
				return;
			}
			if (!isFile()) scriviPdf();
			if (invmail) inviaMail();
			else if (invwhatsapp) {
				MyHashMap params = new MyHashMap();
				params.put(WhatsAppSend.ALLEGNAME, FILE.getAbsolutePath());
				WhatsAppDialog.showDialog(gl, params);
			}
			else if (aprifile) Globs.apriFile(FILE);
		} catch (IOException e) {
			Globs.gest_errore(context, e, true, false);
		}
	}

	/* invia FILE in allegato con l'account e ai destinatari scelti in Popup_Mail */
	private void inviaMail() {
		MyHashMap mailvalues = new MyHashMap();
		mailvalues.put(SendEmail.OGGETTO, coordi_gg.getString(Coordi.DESCRIPT));
		mailvalues.put(SendEmail.TESTO, "In allegato il file " + FILE.getName() + ".\n\nDistinti Saluti.");
		Popup_Mail pop_mail = Popup_Mail.showDialog("Invio file per e-mail", mailvalues);
		if (pop_mail.mailvalues == null) return;
		SendEmail sm = new SendEmail(null);
		if (sm.setAccount(pop_mail.mailvalues.getString(SendEmail.ACCOUNT))) {
			sm.mailvalues.put(SendEmail.DESTIN_A, pop_mail.mailvalues.get(SendEmail.DESTIN_A));
			sm.mailvalues.put(SendEmail.DESTIN_CC, pop_mail.mailvalues.get(SendEmail.DESTIN_CC));
			sm.mailvalues.put(SendEmail.DESTIN_CCN, pop_mail.mailvalues.get(SendEmail.DESTIN_CCN));
			sm.mailvalues.put(SendEmail.OGGETTO, pop_mail.mailvalues.getString(SendEmail.OGGETTO));
			sm.mailvalues.put(SendEmail.TESTO, pop_mail.mailvalues.getString(SendEmail.TESTO));
			sm.mailvalues.put(SendEmail.ALLEGNAME, FILE.getAbsolutePath());
			sm.send(true);
		}
	}

	//----------------------------------------------------------------------------------------------
	private boolean isFile() {
		return PRINTYPE.equalsIgnoreCase(EXP_TEXT) || PRINTYPE.equalsIgnoreCase(EXP_HTML);
	}

	private static MyHashMap parseFormato(String formato) {
		MyHashMap f = new MyHashMap();
		for (String s : formato.split(";")) {
			int i = s.indexOf('=');
			if (i > 0) f.put(s.substring(0, i).trim().toLowerCase(), s.substring(i + 1).trim());
		}
		return f;
	}

	private static float size(MyHashMap f) {
		return f.getDouble("size") > 0 ? f.getDouble("size").floatValue() : 10f;
	}

	/* legge le righe di layout (dalla prima) */
	private ArrayList<Campo> leggiCampi(ResultSet rs) {
		ArrayList<Campo> campi = new ArrayList<Campo>();
		if (rs == null) return campi;
		try {
			rs.first();
			while (!rs.isAfterLast()) {
				Campo c = new Campo();
				c.object = rs.getInt(Coordi.OBJECT);
				c.param = rs.getString(Coordi.PARAM);
				c.f = parseFormato(rs.getString(Coordi.FORMATO));
				campi.add(c);
				rs.next();
			}
		} catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
		}
		return campi;
	}

	private BufferedImage immagine(Campo c) {
		if (c.object != OBJECT_IMAGE) return null;
		if (!images.containsKey(c.param)) {
			File file = new File(c.param);
			if (!file.isAbsolute()) file = new File(Globs.PATH_IMAGES + c.param);
			BufferedImage img = null;
			try {
				img = ImageIO.read(file);
			} catch (IOException e) {
				Globs.gest_errore(context, e, false, true);
			}
			images.put(c.param, img);
		}
		return images.get(c.param);
	}

	/**
	 * Mette sulla pagina corrente i campi, spostati di dx/dy. zona: -1 solo quelli sopra bottom
	 * (testata), 1 solo quelli da bottom in giu' (piede), 0 tutti.
	 */
	private void disegna(ArrayList<Campo> campi, HashMap<String, String> valori, double dx, double dy, int zona) {
		for (Campo c : campi) {
			double y = c.f.getDouble("y");
			if ((zona < 0 && y >= bottom) || (zona > 0 && y < bottom)) continue;
			Elem e = new Elem();
			e.object = c.object;
			e.f = c.f;
			e.x = c.f.getDouble("x") + dx;
			e.y = y + dy;
			e.w = c.f.getDouble("w");
			e.h = c.f.getDouble("h");
			if (c.object == OBJECT_IMAGE) {
				e.img = immagine(c);
				if (e.img == null) continue;
			} else if (c.object == Coordi.OBJECT_COLDB || c.object == Coordi.OBJECT_VAR) {
				e.text = valori.get(c.param) == null ? Globs.DEF_STRING : valori.get(c.param);
				if (!c.f.getString("fmt").isEmpty() && !e.text.isEmpty()) {
					try {
						e.text = new DecimalFormat(c.f.getString("fmt")).format(Double.parseDouble(e.text.replace(",", ".")));
					} catch (NumberFormatException ex) {
						// non numerico: resta com'e'
					}
				}
			} else {
				e.text = c.param;
			}
			pages.get(pages.size() - 1).add(e);
		}
	}

	/* barre del codice 128 (set B): larghezze in moduli, barra e spazio alternati */
	private static final String C128 = "212222222122222221121223121322131222122213122312132212221213221312231212112232122132122231113222123122123221223211221132221231213212223112312131311222321122321221312212322112322211212123212321232121111323131123131321112313132113132311211313231113231311112133112331132131113123113321133121313121211331231131213113213311213131311123311321331121312113312311332111314111221411431111111224111422121124121421141122141221112214112412122114122411142112142211241211221114413111241112134111111242121142121241114212124112124211411212421112421211212141214121412121111143111341131141114113114311411113411311113141114131311141411131211412211214211232";

	/* moduli del codice 128 set B di s; gs1: FNC1 dopo lo start (GS1-128 / EAN128) */
	private static ArrayList<Integer> code128(String s, boolean gs1) {
		ArrayList<Integer> mod = new ArrayList<Integer>();
		ArrayList<Integer> codes = new ArrayList<Integer>();
		codes.add(104);
		if (gs1) codes.add(102);
		for (int i = 0; i < s.length(); i++) {
			int v = s.charAt(i) - 32;
			if (v < 0 || v > 95) v = 31;	// carattere non codificabile: '?'
			codes.add(v);
		}
		int check = 104;
		for (int i = 1; i < codes.size(); i++) check += codes.get(i) * i;
		codes.add(check % 103);
		for (int v : codes) for (int i = 0; i < 6; i++) mod.add(C128.charAt(v * 6 + i) - '0');
		for (char ch : "2331112".toCharArray()) mod.add(ch - '0');
		return mod;
	}

	/* PDF di tutte le pagine in FILE */
	private void scriviPdf() throws IOException {
		FILE.getParentFile().mkdirs();
		try (PDDocument doc = new PDDocument()) {
			HashMap<BufferedImage, PDImageXObject> pdimg = new HashMap<BufferedImage, PDImageXObject>();
			for (ArrayList<Elem> pagina : pages) {
				PDPage page = new PDPage(new PDRectangle((float) pagew * MM, (float) pageh * MM));
				doc.addPage(page);
				float ph = (float) pageh * MM;
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					for (Elem e : pagina) {
						float x = (float) e.x * MM, y = ph - (float) e.y * MM, w = (float) e.w * MM, h = (float) e.h * MM;
						cs.setLineWidth(e.f.getDouble("lw") > 0 ? e.f.getDouble("lw").floatValue() * MM : 0.5f);
						if (e.object == OBJECT_LINE) {
							cs.moveTo(x, y);
							cs.lineTo(x + w, y - h);
							cs.stroke();
						} else if (e.object == OBJECT_BOX) {
							cs.addRect(x, y - h, w, h);
							cs.stroke();
						} else if (e.object == OBJECT_IMAGE) {
							if (!pdimg.containsKey(e.img)) pdimg.put(e.img, LosslessFactory.createFromImage(doc, e.img));
							cs.drawImage(pdimg.get(e.img), x, y - h, w, h);
						} else if (e.f.getInt("bc") > 0) {
							ArrayList<Integer> mod = code128(e.text, e.f.getInt("bc") == 2);
							float mw = w / (mod.stream().mapToInt(Integer::intValue).sum());
							for (int i = 0; i < mod.size(); i++) {
								if (i % 2 == 0) cs.addRect(x, y - h, mod.get(i) * mw, h);
								x += mod.get(i) * mw;
							}
							cs.fill();
						} else {
							PDFont font = pdfFont(e.f);
							float size = size(e.f);
							String[] righe = e.text.split("\r?\n");
							for (int r = 0; r < righe.length; r++) {
								String t = pdfText(font, righe[r]);
								float tx = x + allinea(e, w, font.getStringWidth(t) / 1000 * size);
								cs.beginText();
								cs.setFont(font, size);
								cs.newLineAtOffset(tx, y - size * 0.8f - r * size * 1.2f);
								cs.showText(t);
								cs.endText();
							}
						}
					}
				}
			}
			doc.save(FILE);
		}
	}

	private static float allinea(Elem e, float w, float tw) {
		String a = e.f.getString("align").toUpperCase();
		return a.equals("R") ? w - tw : a.equals("C") ? (w - tw) / 2 : 0;
	}

	private static final HashMap<Standard14Fonts.FontName, PDFont> FONTS = new HashMap<Standard14Fonts.FontName, PDFont>();

	private static PDFont pdfFont(MyHashMap f) {
		String nome = f.getString("font").toLowerCase(), st = f.getString("style").toUpperCase();
		boolean b = st.contains("B"), i = st.contains("I");
		Standard14Fonts.FontName fn;
		if (nome.contains("courier") || nome.contains("mono")) {
			fn = b ? (i ? Standard14Fonts.FontName.COURIER_BOLD_OBLIQUE : Standard14Fonts.FontName.COURIER_BOLD) : (i ? Standard14Fonts.FontName.COURIER_OBLIQUE : Standard14Fonts.FontName.COURIER);
		} else if (nome.contains("times") || (nome.contains("serif") && !nome.contains("sans"))) {
			fn = b ? (i ? Standard14Fonts.FontName.TIMES_BOLD_ITALIC : Standard14Fonts.FontName.TIMES_BOLD) : (i ? Standard14Fonts.FontName.TIMES_ITALIC : Standard14Fonts.FontName.TIMES_ROMAN);
		} else {
			fn = b ? (i ? Standard14Fonts.FontName.HELVETICA_BOLD_OBLIQUE : Standard14Fonts.FontName.HELVETICA_BOLD) : (i ? Standard14Fonts.FontName.HELVETICA_OBLIQUE : Standard14Fonts.FontName.HELVETICA);
		}
		if (!FONTS.containsKey(fn)) FONTS.put(fn, new PDType1Font(fn));
		return FONTS.get(fn);
	}

	/* i caratteri che il font non codifica diventano '?' */
	private static String pdfText(PDFont font, String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			try {
				font.encode(s.substring(i, i + 1));
				sb.append(s.charAt(i));
			} catch (IOException | IllegalArgumentException e) {
				sb.append('?');
			}
		}
		return sb.toString();
	}

	/* stampa diretta sulla stampante (setPrinter) o su quella predefinita, col dialogo se richiesto */
	private void stampa() {
		try {
			job = PrinterJob.getPrinterJob();
			if (printer != null && !printer.isEmpty()) {
				for (PrintService ps : PrinterJob.lookupPrintServices()) {
					if (ps.getName().equalsIgnoreCase(printer)) job.setPrintService(ps);
				}
			}
			PageFormat pf = job.defaultPage();
			Paper paper = new Paper();
			paper.setSize(pagew * MM, pageh * MM);
			paper.setImageableArea(0, 0, pagew * MM, pageh * MM);
			pf.setPaper(paper);
			pf.setOrientation(PageFormat.PORTRAIT);
			job.setPrintable(new Printable() {
				@Override
				public int print(Graphics graphics, PageFormat format, int index) {
					if (index >= pages.size()) return NO_SUCH_PAGE;
					disegnaPagina((Graphics2D) graphics, pages.get(index));
					return PAGE_EXISTS;
				}
			}, pf);
			job.setJobName(coordi_gg.getString(Coordi.DESCRIPT));
			if (showprintdlg && !job.printDialog()) return;
			job.print();
		} catch (PrinterException | HeadlessException e) {
			Globs.gest_errore(context, e, true, false);
		}
	}

	/* disegna una pagina in Java2D (unita' in mm) */
	private void disegnaPagina(Graphics2D g, ArrayList<Elem> pagina) {
		g.scale(MM, MM);
		g.setColor(Color.BLACK);
		for (Elem e : pagina) {
			g.setStroke(new BasicStroke(e.f.getDouble("lw") > 0 ? e.f.getDouble("lw").floatValue() : 0.5f * PT));
			if (e.object == OBJECT_LINE) {
				g.draw(new Line2D.Double(e.x, e.y, e.x + e.w, e.y + e.h));
			} else if (e.object == OBJECT_BOX) {
				g.draw(new Rectangle2D.Double(e.x, e.y, e.w, e.h));
			} else if (e.object == OBJECT_IMAGE) {
				g.drawImage(e.img, new AffineTransform(e.w / e.img.getWidth(), 0, 0, e.h / e.img.getHeight(), e.x, e.y), null);
			} else if (e.f.getInt("bc") > 0) {
				ArrayList<Integer> mod = code128(e.text, e.f.getInt("bc") == 2);
				double mw = e.w / mod.stream().mapToInt(Integer::intValue).sum(), x = e.x;
				for (int i = 0; i < mod.size(); i++) {
					if (i % 2 == 0) g.fill(new Rectangle2D.Double(x, e.y, mod.get(i) * mw, e.h));
					x += mod.get(i) * mw;
				}
			} else {
				String st = e.f.getString("style").toUpperCase();
				float size = size(e.f);
				Font font = new Font(e.f.getString("font").isEmpty() ? Font.SANS_SERIF : e.f.getString("font"), (st.contains("B") ? Font.BOLD : 0) | (st.contains("I") ? Font.ITALIC : 0), 10).deriveFont(size * PT);
				g.setFont(font);
				String[] righe = e.text.split("\r?\n");
				for (int r = 0; r < righe.length; r++) {
					float tx = (float) e.x + allinea(e, (float) e.w, (float) font.getStringBounds(righe[r], g.getFontRenderContext()).getWidth());
					g.drawString(righe[r], tx, (float) e.y + (size * 0.8f + r * size * 1.2f) * PT);
				}
			}
		}
	}
}
