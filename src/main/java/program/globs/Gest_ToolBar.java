package program.globs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import program.globs.componenti.MyButton;

/**
 * Barra degli strumenti di Gest_Form. I pulsanti chiamano il listener del programma, che passa a
 * esegui() le azioni standard. I pulsanti *_pers e btntb_checknew non sono visibili: con essi il
 * form avvisa il listener del programma dopo un'azione (nuovo, duplica, chiave verificata,
 * salvataggio, cancellazione di una riga).
 */
public class Gest_ToolBar extends JToolBar {
	private static final long serialVersionUID = 1L;

	public MyButton btntb_nuovo = null;
	public MyButton btntb_duplica = null;
	public MyButton btntb_salva = null;
	public MyButton btntb_delete = null;
	public MyButton btntb_findlist = null;
	public MyButton btntb_first = null;
	public MyButton btntb_prev = null;
	public MyButton btntb_next = null;
	public MyButton btntb_last = null;
	public MyButton btntb_lista = null;
	public MyButton btntb_print = null;
	public MyButton btntb_progext = null;
	public MyButton btntb_exit = null;

	public MyButton btntb_checknew = new MyButton();
	public MyButton btntb_nuovo_pers = new MyButton();
	public MyButton btntb_duplica_pers = new MyButton();
	public MyButton btntb_checknew_pers = new MyButton();
	public MyButton btntb_salva_pers = new MyButton();
	public MyButton btntb_delete_pers = new MyButton();

	// form in inserimento di un nuovo record / di un duplicato
	public boolean check_nuovo = false;
	public boolean check_duplica = false;

	private Gest_Form form = null;
	private ActionListener tblistener = null;

	Gest_ToolBar(Gest_Form form, ActionListener tblistener) {
		this.form = form;
		this.tblistener = tblistener;
		setFloatable(false);
		btntb_nuovo = addButton("nuovo_blu.png", "Nuovo", "Inserisce un nuovo record");
		btntb_duplica = addButton("duplica_blu.png", "Duplica", "Duplica il record selezionato");
		btntb_salva = addButton("salva_blu.png", "Salva", "Salva il record");
		btntb_delete = addButton("delete_blu.png", "Elimina", "Elimina i record selezionati nella lista");
		addSeparator();
		btntb_findlist = addButton("search_verde.png", "Cerca", "Cerca un record");
		btntb_first = addButton("primo_blu.png", "|<", "Primo record");
		btntb_prev = addButton("precedente_blu.png", "<", "Record precedente");
		btntb_next = addButton("successivo_blu.png", ">", "Record successivo");
		btntb_last = addButton("ultimo_blu.png", ">|", "Ultimo record");
		btntb_lista = addButton("lista_blu.png", "Lista", "Ricarica la lista di tutti i record");
		addSeparator();
		btntb_print = addButton("print_blu.png", "Stampa", "Stampa");
		// abilitato da Globs.gest_event quando un campo con programma collegato ha il fuoco
		btntb_progext = addButton("settings_blu.png", "Programma", "Apre il programma del campo");
		btntb_progext.setEnabled(false);
		btntb_exit = addButton("exit_blu.png", "Esci", "Chiude il programma");
	}

	private MyButton addButton(String img, String text, String tooltip) {
		MyButton btn = new MyButton(this, 0, 0, "toolbar" + Globs.PATH_SEP + img, text, tooltip, 0);
		// il fuoco resta sul campo (getCompFocus)
		btn.setFocusable(false);
		btn.addActionListener(tblistener);
		return btn;
	}

	// avvisa il listener del programma
	private void lancia(MyButton btn) {
		tblistener.actionPerformed(new ActionEvent(btn, ActionEvent.ACTION_PERFORMED, null));
	}

	/**
	 * Azione standard del pulsante sul programma app e sulla sua lista gt. keys sono i valori
	 * della chiave primaria (in ordine) per la verifica di un nuovo record e per posizionare la
	 * lista dopo il salvataggio.
	 */
	public void esegui(Application app, Connection conn, JButton btn, Gest_Table gt, ArrayList<String> keys) {
		JTable table = gt.getTable();
		int row = table.getSelectedRow();
		int last = table.getRowCount() - 1;
		if (btn == btntb_nuovo || btn == btntb_duplica) {
			form.keyok = false;
			app.settacampi(btn == btntb_nuovo ? Globs.MODE_NEW : Globs.MODE_DUP, true);
			lancia(btn == btntb_nuovo ? btntb_nuovo_pers : btntb_duplica_pers);
			if (form.firstkey != null) form.setFocus(form.firstkey);
		} else if (btn == btntb_checknew) {
			// chiave nuova: si passa ai dati; chiave esistente: il record si apre in modifica
			if (!gt.exists(keys)) {
				form.keyok = true;
				app.settacampi(form.getOpenMode(), false);
				lancia(btntb_checknew_pers);
				form.setDatiFocus();
			} else if (check_duplica) {
				Globs.mexbox(app, "Attenzione", "Il record esiste gia'!", JOptionPane.WARNING_MESSAGE);
			} else {
				gt.execQuery(0, keys, Globs.MODE_MOD, true, true);
			}
		} else if (btn == btntb_salva) {
			if ((check_nuovo || check_duplica) && !form.keyok) {
				app.checkChiavi();
			} else if ((check_nuovo || check_duplica) && keys != null && gt.exists(keys)) {
				Globs.mexbox(app, "Attenzione", "Il record esiste gia'!", JOptionPane.WARNING_MESSAGE);
			} else if (app.checkDati() && app.scriviDB()) {
				gt.execQuery(Math.max(row, 0), keys, Globs.MODE_VIS, true, false);
				lancia(btntb_salva_pers);
			}
		} else if (btn == btntb_delete) {
			int[] rows = table.getSelectedRows();
			Object[] opt = { "    Si    ", "    No    " };
			if (rows.length == 0 || Globs.optbox(app, "Attenzione", "Confermi la cancellazione dei record selezionati?",
					JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]) != 0) return;
			for (int r : rows) {
				// il programma legge la riga da cancellare con getSelected()
				table.setRowSelectionInterval(r, r);
				lancia(btntb_delete_pers);
				if (!gt.delete(gt.getModel().getRowAt(r))) break;
			}
			gt.execQuery(rows[0], null, Globs.MODE_VIS, true, false);
		} else if (btn == btntb_first || btn == btntb_prev || btn == btntb_next || btn == btntb_last) {
			int r = btn == btntb_first ? 0 : btn == btntb_last ? last : btn == btntb_prev ? Math.max(row - 1, 0) : Math.min(row + 1, last);
			if (r >= 0 && r <= last) {
				table.setRowSelectionInterval(r, r);
				table.scrollRectToVisible(table.getCellRect(r, 0, true));
			}
		} else if (btn == btntb_lista) {
			gt.execQuery(0, null, Globs.MODE_VIS, true, true);
		} else if (btn == btntb_exit) {
			app.finalize();
		}
	}

	public void finalize() {
		for (Component comp : getComponents())
			if (comp instanceof MyButton) ((MyButton) comp).removeActionListener(tblistener);
	}
}
