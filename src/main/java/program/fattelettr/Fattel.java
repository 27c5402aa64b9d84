package program.fattelettr;

import java.awt.Component;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.function.Predicate;

import javax.xml.transform.stream.StreamSource;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import program.db.DatabaseActions;
import program.db.aziendali.Arcfel;
import program.db.aziendali.Felparams;
import program.fattelettr.classi.fattura.FatturaElettronicaType;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyProgressPanel;
import program.utility.sendemail.SendEmail;

/**
 * Fattura elettronica: lettura dei file XML e invio al Sistema di Interscambio (SdI). Il report
 * dell'ultimo invio conta i documenti selezionati (docnum), inviati (docimp) e con errori (docerr).
 */
public class Fattel {

	private Component context = null;
	private Connection conn = null;
	private Gest_Lancio gl = null;
	private MyHashMap report = new MyHashMap();

	public Fattel(Component context, Connection conn, Gest_Lancio gl) {
		this.context = context;
		this.conn = conn;
		this.gl = gl;
	}

	public MyHashMap getReport() {
		return report;
	}

	/**
	 * La fattura del file XML (radice FatturaElettronica, con o senza namespace), null se il file
	 * non e' una fattura leggibile (es. firmato .p7m).
	 */
	public Object unmarshallXml(File xmlfile) {
		try {
			return JAXBContext.newInstance(FatturaElettronicaType.class).createUnmarshaller()
					.unmarshal(new StreamSource(xmlfile), FatturaElettronicaType.class).getValue();
		} catch (JAXBException e) {
			Globs.gest_errore(context, e, false, true);
			return null;
		}
	}

	/**
	 * Invio tramite PEC: il file XML di ogni documento e' allegato a un messaggio dall'account
	 * e-mail dell'utente all'indirizzo PEC del SdI (felparams_sdipec).
	 */
	public boolean invio_SDIPec(ArrayList<MyHashMap> vettsel, MyProgressPanel progress) {
		MyHashMap felparams = DatabaseActions.getMyHashMapFromRS(Felparams.findrecord(conn));
		SendEmail sm = new SendEmail(gl);
		return invio(vettsel, progress, xmlfile -> {
			if (sm.mailvalues == null)
				return false;
			sm.mailvalues.put(SendEmail.DESTIN_A, new String[] {felparams.getString(Felparams.SDIPEC)});
			sm.mailvalues.put(SendEmail.OGGETTO, "Invio File " + xmlfile.getName());
			sm.mailvalues.put(SendEmail.TESTO, "Fattura elettronica " + xmlfile.getName());
			sm.mailvalues.put(SendEmail.ALLEGNAME, xmlfile.getAbsolutePath());
			return sm.sendMessage();
		});
	}

	/**
	 * Invio tramite web service: il file XML di ogni documento e' inviato (POST) all'host del
	 * web service del SdI (felparams_sdiwshost) con il nome del file; risposta attesa HTTP 200.
	 */
	public boolean invio_SDI_ws(ArrayList<MyHashMap> vettsel, MyProgressPanel progress) {
		MyHashMap felparams = DatabaseActions.getMyHashMapFromRS(Felparams.findrecord(conn));
		return invio(vettsel, progress, xmlfile -> {
			try {
				HttpURLConnection httpConn = (HttpURLConnection) new URL(felparams.getString(Felparams.SDIWSHOST) + "/" + xmlfile.getName()).openConnection();
				httpConn.setRequestMethod("POST");
				httpConn.setRequestProperty("Content-Type", "application/xml");
				httpConn.setDoOutput(true);
				try (OutputStream os = httpConn.getOutputStream()) {
					Files.copy(xmlfile.toPath(), os);
				}
				if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new Exception("Errore HTTP: " + httpConn.getResponseCode() + " - " + httpConn.getResponseMessage());
				return true;
			} catch (Exception e) {
				Globs.gest_errore(context, e, true, true);
				return false;
			}
		});
	}

	/**
	 * Invia il file XML di ogni documento (riga di arcfel con le chiavi arcfel_doccode,
	 * arcfel_docdate, arcfel_docnum, arcfel_docgroup) e conta nel report i documenti inviati e
	 * quelli con errori (senza file XML o non inviati).
	 */
	private boolean invio(ArrayList<MyHashMap> vettsel, MyProgressPanel progress, Predicate<File> invia) {
		int docimp = 0;
		for (int x = 0; x < vettsel.size(); x++) {
			MyHashMap doc = vettsel.get(x);
			progress.setmex(0, "Invio documento " + (x + 1) + " di " + vettsel.size());
			ResultSet rs = Arcfel.findrecord(conn, doc.getString(Arcfel.DOCCODE), doc.getDateDB(Arcfel.DOCDATE), doc.getInt(Arcfel.DOCNUM), doc.getString(Arcfel.DOCGROUP));
			if (rs == null)
				continue;
			try (rs) {
				// come in DatabaseUpd: un file mancante o di un solo byte vale come senza XML
				byte[] xml = rs.getBytes(Arcfel.XMLFILE);
				if (xml == null || xml.length <= 1)
					continue;
				File xmlfile = Globs.blobtofile(rs.getBinaryStream(Arcfel.XMLFILE), Globs.PATH_STAMPE + doc.getString(Arcfel.DOCCODE) + "_" + doc.getInt(Arcfel.DOCNUM) + ".xml");
				if (xmlfile == null)
					continue;
				if (invia.test(xmlfile))
					docimp++;
				xmlfile.delete();
			} catch (SQLException e) {
				Globs.gest_errore(context, e, true, true);
			}
		}
		report.put("docnum", vettsel.size());
		report.put("docimp", docimp);
		report.put("docerr", vettsel.size() - docimp);
		return docimp == vettsel.size();
	}
}
