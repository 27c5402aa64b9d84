package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import program.db.DatabaseActions;
import program.db.aziendali.Coordi;
import program.db.generali.Parapps;
import program.globs.ConvColumn;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.anteprima.Print_Export;
import program.globs.componenti.MyProgressPanel;

/**
 * Voci delle combo e funzioni comuni del magazzino.
 */
public class GlobsMag {

	// movmag_typemov: l'indice e' il valore salvato
	public static String[] MOVMAG_TYPEMOV_ITEMS = {"Articolo", "Commento", "Estemporaneo"};
	// movmag_statusorder: 0 nessuna evasione, 2 evasione parziale, 3 evasione a saldo
	public static String[] MOVMAG_STATUSORDER_ITEMS = {"Nessuno", "Sospeso", "Acconto", "Saldo"};

	/**
	 * Sconto effettivo di piu' sconti in cascata: 10 e 5 danno 14.5 (100 - 90% di 95%).
	 */
	public static Double calcola_scoeff(ArrayList<Double> vett_sconti) {
		double netto = 100d;
		for (Double sconto : vett_sconti) {
			if (sconto != null)
				netto -= netto * sconto / 100d;
		}
		return 100d - netto;
	}

	/**
	 * Codice EAN con il check digit: 7 o 12 cifre ricevono la cifra di controllo, 8 o 13 cifre la
	 * vedono ricalcolata, meno cifre sono prima portate a 7 (EAN-8) o a 12 (EAN-13) con zeri a
	 * sinistra. Un codice non numerico o piu' lungo torna com'e'.
	 */
	public static String getEANCheckDigit(String code) {
		if (!Globs.checkStrNumber(code) || code.length() > 13)
			return code;
		if (code.length() == 8 || code.length() == 13)
			code = code.substring(0, code.length() - 1);
		int len = code.length() <= 7 ? 7 : 12;
		while (code.length() < len)
			code = "0" + code;
		int sum = 0;
		// dalla cifra piu' a destra i pesi sono 3, 1, 3, 1...
		for (int x = 0; x < len; x++)
			sum += (code.charAt(len - 1 - x) - '0') * (x % 2 == 0 ? 3 : 1);
		return code + ((10 - sum % 10) % 10);
	}

	/**
	 * Stampa le etichette di evasione delle righe con il layout del programma chiamante (quello dei
	 * parametri del programma, altrimenti il primo del programma). etcmode 0: un'etichetta per
	 * collo di ogni riga; 1 e 2: un'etichetta per riga con il totale colli. numcolli, se maggiore di
	 * zero, sostituisce i colli delle righe. Senza allrows si stampano solo le righe articolo. Le
	 * variabili del layout sono NUMCOLLO e TOTCOLLI; le altre colonne vengono dalla riga o da keys.
	 */
	public static void stampaEtichetteEvas(final Connection conn, final Component context, final Gest_Lancio gl, final MyHashMap keys,
			final ArrayList<MyHashMap> rows, final MyProgressPanel progress, final int etcmode, final Integer numcolli,
			final String printmode, final boolean allrows) {
		final String appl = context.getClass().getSimpleName();
		MyHashMap parapps = Parapps.findrecord(appl);
		String layout = parapps != null ? parapps.getString("parapps_layout") : Globs.DEF_STRING;
		if (layout.isEmpty()) {
			MyHashMap coordi = DatabaseActions.getMyHashMapFromRS(Coordi.findrecord(conn, null, appl, null, true, null, null));
			if (coordi != null)
				layout = coordi.getString("coordi_code");
		}
		if (layout.isEmpty()) {
			Globs.mexbox(context, "Stampa Etichette", "Nessun layout di stampa delle etichette per " + appl + "!", JOptionPane.WARNING_MESSAGE);
			return;
		}
		final String coordi_code = layout;

		class MyTask extends SwingWorker<Object, Object> {
			Print_Export export = new Print_Export(conn, context, gl);

			@Override
			protected Object doInBackground() {
				ResultSet coordi_ff = null;
				try {
					if (!export.settaGenerali(coordi_code, appl, printmode) || !export.settaFile())
						return Globs.RET_ERROR;
					export.print_posyabs_endpage = false;
					coordi_ff = Coordi.findrecord(conn, coordi_code, appl, 1, false, 1, 2);
					if (coordi_ff == null) {
						Globs.mexbox(context, "Attenzione", "Errore ricerca coordinate di stampa!", JOptionPane.WARNING_MESSAGE);
						return Globs.RET_NODATA;
					}
					if (progress != null)
						progress.init(0, rows.size(), 0, false);
					int count = 0;
					for (int x = 0; x < rows.size(); x++) {
						MyHashMap row = rows.get(x);
						if (progress != null) {
							if (progress.isCancel())
								return Globs.RET_CANCEL;
							progress.setval(x);
						}
						if (!allrows && (!row.getInt("movmag_typemov").equals(0) || row.getString("movmag_codepro").isEmpty()))
							continue;
						int colli = numcolli != null && numcolli > 0 ? numcolli : row.getDouble("movmag_numcolli").intValue();
						if (colli < 1)
							colli = 1;
						for (int collo = 1; collo <= (etcmode == 0 ? colli : 1); collo++) {
							if (count++ > 0)
								export.add_page(false);
							coordi_ff.first();
							while (!coordi_ff.isAfterLast()) {
								String param = coordi_ff.getString("coordi_param"), valore;
								if (coordi_ff.getInt("coordi_object") == Coordi.OBJECT_VAR)
									valore = param.equalsIgnoreCase("NUMCOLLO") ? String.valueOf(collo)
											: param.equalsIgnoreCase("TOTCOLLI") ? String.valueOf(colli) : Globs.DEF_STRING;
								else
									valore = ConvColumn.convIntValues(param, row.containsKey(param) ? row.getString(param) : keys.getString(param));
								export.vettdf.put(param, valore);
								coordi_ff.next();
							}
							export.scrivi_fissi();
						}
					}
					coordi_ff.close();
					return count == 0 ? Globs.RET_NODATA : Globs.RET_OK;
				} catch (Exception e) {
					Globs.gest_errore(context, e, true, true);
					return Globs.RET_ERROR;
				} finally {
					if (coordi_ff != null)
						try {
							coordi_ff.close();
						} catch (Exception e) {
						}
				}
			}

			@Override
			protected void done() {
				if (progress != null)
					progress.finish();
				try {
					export.end_doc((String) get());
				} catch (Exception e) {
					export.end_doc(Globs.RET_ERROR);
					Globs.gest_errore(context, e, true, false);
				}
			}
		}
		new MyTask().execute();
	}
}
