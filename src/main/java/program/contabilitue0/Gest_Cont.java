package program.contabilitue0;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Cespanagr;
import program.db.aziendali.Cespmov;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.componenti.MyProgressPanel;

/**
 * Operazioni contabili dei programmi: contabilizzazione delle quote dei cespiti.
 */
public class Gest_Cont {

	private static final int TYPECONT_CESP = 2;	// typecont: 0 prima nota e anagrafica, 1 solo prima nota, 2 solo anagrafica

	private Connection conn = null;
	private Component context = null;
	private String progname = null;

	public Gest_Cont(Connection conn, Component context, Gest_Lancio gl, String progname) {
		this.conn = conn;
		this.context = context;
		this.progname = progname != null ? progname : gl.applic;
	}

	/**
	 * Riporta le quote dei movimenti cespmov (non ancora riportate) nell'anagrafica dei cespiti:
	 * fondo e residuo fiscale o civilistico del cespite prendono quelli della quota, e la quota e'
	 * segnata come riportata, tutto in una transazione. La registrazione in prima nota (typecont 0
	 * e 1) non e' possibile: il giornale contabile non fa parte di questo programma. Torna false
	 * se non e' stato riportato nulla.
	 */
	public boolean contabil_cespiti(ResultSet cespmov, String datecont, int typecont, MyProgressPanel progress) throws SQLException {
		if (typecont != TYPECONT_CESP) {
			Globs.mexbox(context, "Attenzione", "Registrazione in prima nota non disponibile: scegliere il solo aggiornamento dell'anagrafica cespiti!", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		DatabaseActions tab_anagr = new DatabaseActions(context, conn, Cespanagr.TABLE, progname);
		DatabaseActions tab_mov = new DatabaseActions(context, conn, Cespmov.TABLE, progname);
		int count = 0;
		Database.setCommit(conn, false);
		cespmov.first();
		while (!cespmov.isAfterLast()) {
			if (progress != null && progress.isCancel()) {
				Database.setRollback(conn);
				return false;
			}
			if (!cespmov.getBoolean(Cespmov.AGGCESPITE)) {
				boolean civ = cespmov.getInt(Cespmov.TYPEMOV) == Cespmov.TYPEMOV_CIV;
				tab_anagr.values.clear();
				tab_anagr.where.clear();
				tab_anagr.values.put(civ ? Cespanagr.FONDOAMMORT_CIV : Cespanagr.FONDOAMMORT_FIS, cespmov.getDouble(Cespmov.FONDOAMMORT));
				tab_anagr.values.put(civ ? Cespanagr.RESIDAMMORT_CIV : Cespanagr.RESIDAMMORT_FIS, cespmov.getDouble(Cespmov.RESIDAMMORT));
				tab_mov.values.clear();
				tab_mov.where.clear();
				tab_mov.values.put(Cespmov.AGGCESPITE, true);
				for (String col : new String[] {Cespmov.CODECATFISC, Cespmov.CODECESPITE, Cespmov.CODEDOTAZ}) {
					tab_anagr.where.put(col.replace(Cespmov.TABLE, Cespanagr.TABLE), cespmov.getString(col));
					tab_mov.where.put(col, cespmov.getString(col));
				}
				tab_mov.where.put(Cespmov.DTOPER, cespmov.getString(Cespmov.DTOPER));
				tab_mov.where.put(Cespmov.TYPEMOV, cespmov.getInt(Cespmov.TYPEMOV));
				tab_mov.where.put(Cespmov.TYPEAMM, cespmov.getInt(Cespmov.TYPEAMM));
				if (!tab_anagr.update() || !tab_mov.update()) {
					Database.setRollback(conn);
					return false;
				}
				count++;
			}
			cespmov.next();
		}
		Database.setCommit(conn, true);
		return count > 0;
	}
}
