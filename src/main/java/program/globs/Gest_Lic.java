package program.globs;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;

import javax.swing.JOptionPane;

import org.json.JSONException;
import org.json.JSONObject;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.generali.Licenze;

/**
 * Licenza d'uso (Globs.GESLIC). La licenza e' la riga della tabella licenze con codice = partita
 * IVA e numero di serie; download_lic la chiede al server delle licenze, controlla_lic verifica
 * quella registrata e la tiene per getLicVett.
 */
public class Gest_Lic {
	/** Indirizzo http del server delle licenze, impostato dall'avvio dal file delle impostazioni. */
	public static String LIC_HOST = null;
	private MyHashMap licvett = null;

	/**
	 * Chiede al server la licenza (GET LIC_HOST/licenza?piva=..&numserial=..; risposta: la riga
	 * della tabella licenze in JSON) e la registra. False per qualsiasi errore o rifiuto.
	 */
	public boolean download_lic(String piva, String numserial) {
		Connection conn = null;
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(LIC_HOST + "/licenza?piva=" + URLEncoder.encode(piva, StandardCharsets.UTF_8) +
					"&numserial=" + URLEncoder.encode(numserial, StandardCharsets.UTF_8)).openConnection();
			http.setConnectTimeout(10000);
			http.setReadTimeout(10000);
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			JSONObject json = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			// la tabella licenze si scrive con l'utente root
			conn = Globs.DB.connetti(Database.DBGEN_NAME, Database.DBUSER_ROOT, Database.DBPASS_ROOT, true);
			if (conn == null) return false;
			DatabaseActions tab = new DatabaseActions(null, conn, Licenze.TABLE, "Gest_Lic", false, false, false);
			for (String key : json.keySet()) tab.values.put(key, json.isNull(key) ? null : json.get(key));
			tab.where.put(Licenze.CODLIC, piva);
			tab.where.put(Licenze.NUMSERIAL, numserial);
			return tab.insert(Globs.DB_ALL);
		} catch (IOException | JSONException e) {
			return false;
		} finally {
			Globs.DB.disconnetti(conn, false);
		}
	}

	/**
	 * True se la licenza (partita IVA, numero di serie) e' registrata, non bloccata e non scaduta
	 * (una data di scadenza non impostata conta come scaduta); blocco e scadenza sono segnalati.
	 */
	public boolean controlla_lic(String piva, String numserial) throws SQLException {
		licvett = null;
		try (PreparedStatement ps = Globs.DB.CONN_DBGEN.prepareStatement("SELECT * FROM " + Licenze.TABLE + " WHERE " + Licenze.CODLIC + " = ? AND " + Licenze.NUMSERIAL + " = ?",
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
			ps.setString(1, piva);
			ps.setString(2, numserial);
			ResultSet rs = ps.executeQuery();
			if (!rs.first()) return false;
			if (rs.getInt(Licenze.BLOCCOLIC) != Licenze.BLOCCOLIC_NULL) {
				String mex = rs.getString(Licenze.BLOCCOMEX);
				Globs.mexbox(null, "Attenzione", mex == null || mex.isEmpty() ? "Licenza bloccata!" : mex, JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if (rs.getDate(Licenze.DTSCADEN) == null || rs.getDate(Licenze.DTSCADEN).toLocalDate().isBefore(LocalDate.now())) {
				Globs.mexbox(null, "Attenzione", "Licenza scaduta!", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			licvett = DatabaseActions.getMyHashMapFromRS(rs);
			return licvett != null;
		}
	}

	/**
	 * La riga dell'ultima licenza valida trovata da controlla_lic, null se nessuna.
	 */
	public MyHashMap getLicVett() {
		return licvett;
	}
}
