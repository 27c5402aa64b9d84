/*
 * Maintains the records of the macspecie table, one per species code, in a form built on a grid of
 * rows plus a key panel and a data body. The constructor opens the connection, builds the grid and
 * form in initialize, wires listeners in settaeventi, then loads the selected row in view mode
 * through settacampi. The txt_vett, cmb_vett, chk_vett, rad_vett and txa_vett maps are shared by
 * every method, and their keys are also the column names used to read the selected row and, in
 * scriviDB, the columns written. Toolbar clicks go to TBListener, which handles the lookup buttons
 * itself and passes everything else to the form toolbar's esegui. Referenced codes for protocols,
 * documents and print layouts show their descriptions in bordered labels, which settaText
 * refreshes after a load or when a field loses focus.
 */
package program.macellazione;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Coordi;
import program.db.aziendali.Macspecie;
import program.db.aziendali.Tabdoc;
import program.db.aziendali.Tabprot;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Gest_Table;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyRadioButton;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.vari.Main;

public class mac0900 extends Application {

	private static final long serialVersionUID = 1L;

	/**
	 * progname identifies this program to DatabaseActions and to the grid's ListParams. tablename
	 * is both the grid's source table and the table written by scriviDB.
	 */
	private String progname = "mac0900";
	private String tablename = "macspecie";
	/**
	 * Stays null if the constructor's connection attempt fails; in that case the constructor
	 * returns before any form is built.
	 */
	public Connection conn = null;
	/**
	 * One shared instance. It is registered on the data fields through baseform and on the key
	 * field, so any focus loss runs settaText with the component that lost focus.
	 */
	private MyFocusListener focusListener = new MyFocusListener();
	/**
	 * Created in initialize. It supplies the panels, the toolbar and the stato_keys, stato_dati
	 * and puli flags that settaStato and settacampi read; settacampi does nothing while it is
	 * null.
	 */
	public Gest_Form baseform = null;

	/**
	 * Replaces the label text with the tabprot_descript of the protocol whose code is in the
	 * field, or leaves it empty when the field is blank or no record is found. The label is
	 * cleared first so that a stale description never survives a failed lookup. An SQLException is
	 * reported through gest_errore and not rethrown.
	 */
	private void descr_protoc(MyTextField codice, MyLabel descriz) {

		descriz.setText("");
		try {
			ResultSet tabprot = null;
			// A blank code skips the query entirely, so tabprot stays null and the close below is
			// not reached.
			if (!codice.getText().isEmpty()) {
				tabprot = Tabprot.findrecord(conn, codice.getText(), null);
				if (tabprot != null)
					descriz.setText(tabprot.getString("tabprot_descript"));
				else
					descriz.setText("");
			}
			// Closed after reading, whether or not a description was found, so each call leaves no
			// result set open.
			if (tabprot!=null) tabprot.close();
		} catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
		}
	}

	// Lista Protocolli
	public void lista_protoc(MyButton bottone, final MyTextField codice,
			final MyLabel descriz) {

		// Runs once, when the listener is registered, and moves focus to the code field. At click
		// time the listener requests focus on the code field again, so the field still owns focus
		// while the list dialog is open.
		codice.requestFocusInWindow();

		bottone.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				codice.requestFocusInWindow();

				// Impostazioni dei parametri della lista
				ListParams lp = new ListParams("tabprot");
				// Groups the protocol list by tabprot_code, so each code appears once in the list
				// even if several tabprot rows share it.
				lp.GROUPBY = " GROUP BY tabprot_code";

				// Richiamo della lista
				HashMap<String, String> valoresel = Tabprot.lista(conn, gl.applic,
						"Lista dei Protocolli", null, lp);

				// An empty map or an empty tabprot_code means the user closed the list without
				// choosing. In that case the field and label keep their current values; otherwise
				// the chosen code is written and its description is read back from the database.
				if (valoresel.size() != 0 && !valoresel.get("tabprot_code").isEmpty()) {
					codice.setText(valoresel.get("tabprot_code"));
					descr_protoc(codice, descriz);
				}
			}

		});

	}

	/**
	 * Create the application.
	 */
	public mac0900(Gest_Lancio gl, String args) {

		// Each form opens its own connection to the company database. finalize later hands it to
		// disconnetti.
		conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
		if (conn == null) {
			Globs.mexbox(context, "Errore",
					"Errore nella connessione al Database!", JOptionPane.ERROR_MESSAGE);
			// Returning here leaves gl, gc and baseform unset. settacampi's null check on baseform
			// relies on that.
			return;
		}

		this.gl = gl;
		gc = new Gest_Color(gl.applic);

		// The order matters. initialize fills the component maps and creates baseform,
		// gc.setComponents and settaeventi both need those maps, and settacampi needs baseform and
		// the grid to load the first row.
		initialize();
		gc.setComponents(this);

		// Settaggio Eventi
		settaeventi();

		// Di default si è in Visualizzazione
		settacampi(Globs.MODE_VIS, true);

	}

	/**
	 * Refreshes the descriptive labels. The five protocol labels are reread on every call. The six
	 * document labels and the layout label are reread only when comp is null (a full refresh after
	 * a load) or when comp is that very field and its text changed. For example, focus leaving
	 * macspecie_movcapidocusc after an edit reruns the protocols and that one Tabdoc lookup only.
	 */
	@Override
	public void settaText(Component comp) {

		// descrittivo Protocolli
		descr_protoc(txt_vett.get("macspecie_protint"), lbl_vett.get("macspecie_protint"));
		descr_protoc(txt_vett.get("macspecie_protmac"), lbl_vett.get("macspecie_protmac"));
		descr_protoc(txt_vett.get("macspecie_protatt"), lbl_vett.get("macspecie_protatt"));
		descr_protoc(txt_vett.get("macspecie_protsez"), lbl_vett.get("macspecie_protsez"));
		descr_protoc(txt_vett.get("macspecie_protlav"), lbl_vett.get("macspecie_protlav"));

		// Any SQLException from the document or layout lookups ends the refresh for the remaining
		// fields and is reported without being rethrown.
		try {
			
			// descrittivo Documenti di movimentazione
			if (comp==null || (comp.equals(txt_vett.get("macspecie_movcapidoc")) && txt_vett.get("macspecie_movcapidoc").isTextChanged())) 
				Tabdoc.findrecord_obj(conn, txt_vett.get("macspecie_movcapidoc"), lbl_vett.get("macspecie_movcapidoc"), Globs.DEF_STRING);
			if (comp==null || (comp.equals(txt_vett.get("macspecie_movcapidocusc")) && txt_vett.get("macspecie_movcapidocusc").isTextChanged())) 
				Tabdoc.findrecord_obj(conn, txt_vett.get("macspecie_movcapidocusc"), lbl_vett.get("macspecie_movcapidocusc"), Globs.DEF_STRING);
			if (comp==null || (comp.equals(txt_vett.get("macspecie_movcapidocsez")) && txt_vett.get("macspecie_movcapidocsez").isTextChanged())) 
				Tabdoc.findrecord_obj(conn, txt_vett.get("macspecie_movcapidocsez"), lbl_vett.get("macspecie_movcapidocsez"), Globs.DEF_STRING);
			if (comp==null || (comp.equals(txt_vett.get("macspecie_movcapidocsezusc")) && txt_vett.get("macspecie_movcapidocsezusc").isTextChanged())) 
				Tabdoc.findrecord_obj(conn, txt_vett.get("macspecie_movcapidocsezusc"), lbl_vett.get("macspecie_movcapidocsezusc"), Globs.DEF_STRING);
			if (comp==null || (comp.equals(txt_vett.get("macspecie_movcapidoccnf")) && txt_vett.get("macspecie_movcapidoccnf").isTextChanged())) 
				Tabdoc.findrecord_obj(conn, txt_vett.get("macspecie_movcapidoccnf"), lbl_vett.get("macspecie_movcapidoccnf"), Globs.DEF_STRING);
			if (comp==null || (comp.equals(txt_vett.get("macspecie_movcapidoccnfusc")) && txt_vett.get("macspecie_movcapidoccnfusc").isTextChanged())) 
				Tabdoc.findrecord_obj(conn, txt_vett.get("macspecie_movcapidoccnfusc"), lbl_vett.get("macspecie_movcapidoccnfusc"), Globs.DEF_STRING);

			// Descrittivo Layout di stampa per certificazione
			ResultSet coordi = null;
			// A layout lookup runs on a full refresh or when the layout field itself was edited.
			// Picking from the layout list button writes the label directly instead.
			if (comp==null || (comp.equals(txt_vett.get("macspecie_layoutcert")) && txt_vett.get("macspecie_layoutcert").isTextChanged())) {
				// The label is reset to the default string first. With a non-blank code it then
				// shows STR_NODATA, and the description replaces that only when Coordi returns a
				// record. A blank code therefore shows the default string, and an unknown code
				// shows STR_NODATA.
				lbl_vett.get("macspecie_layoutcert").setText(Globs.DEF_STRING);
				if (!txt_vett.get("macspecie_layoutcert").getText().isEmpty()) {
					coordi = Coordi.findrecord(conn, txt_vett.get("macspecie_layoutcert").getText(), null, 0, null, null, null);
					lbl_vett.get("macspecie_layoutcert").setText(Globs.STR_NODATA);
					if (coordi != null)
						lbl_vett.get("macspecie_layoutcert").setText(coordi.getString("coordi_descript"));
				}
			}
			// coordi is declared outside the if, so it is still null here whenever the lookup
			// block was skipped.
			if (coordi!=null) coordi.close();
		} catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
		}

	}

	/**
	 * Applies the form's current state to the components. The key field follows stato_keys, and
	 * every other text field, combo, check box, radio button and text area follows stato_dati.
	 * gl.setKeysData then receives the same maps, so it must run after the enable flags are set.
	 */
	@Override
	public void settaStato() {

		for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
			if (entry.getKey().equalsIgnoreCase("macspecie_code"))
				entry.getValue().setEnabled(baseform.stato_keys);
			else
				entry.getValue().setEnabled(baseform.stato_dati);
		}
		for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);
		for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);
		for (Map.Entry<String, MyRadioButton> entry : rad_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);
		for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet())
			entry.getValue().setEnabled(baseform.stato_dati);
		// Any button stored under macspecie_code stays enabled in every state. All other lookup
		// buttons follow stato_dati, so in view mode the protocol, document and layout lists
		// cannot be opened from their buttons.
		for (Map.Entry<String, MyButton> entry : btn_vett.entrySet()) {
			if (entry.getKey().equalsIgnoreCase("macspecie_code"))
				entry.getValue().setEnabled(true);
			else
				entry.getValue().setEnabled(baseform.stato_dati);

		}
		// Called on every state change, both when a row is loaded and when setOpenMode declines to
		// reload values.
		gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett,
				chk_vett, rad_vett, pnl_vett);
	}

	/**
	 * Switches the form into openmode and, when baseform agrees, copies the grid's selected row
	 * into every component, using each map key as the column name. Combos get the stored index,
	 * check and radio buttons get booleans, and text fields and the text area get strings. If
	 * there is no selected row, or baseform.puli is already true, everything is cleared instead:
	 * text is emptied, combos go to index 0 and boxes are unticked. The descriptions and enable
	 * states are then refreshed.
	 */
	@Override
	public void settacampi(int openmode, boolean settaval) {

		if (baseform == null) // alla prima esecuzione esce
			return;

		// A false result means no values need loading, for example when only the enable state
		// changes. In that case only settaStato runs and the fields keep their content.
		boolean ret = baseform.setOpenMode(openmode, settaval);
		if (ret == false) {
			settaStato();
			return;
		}

		try {
			// Riga selezionata della tabella
			MyHashMap row = gest_table.getModel().getRowAt(
					gest_table.getTable().getSelectedRow());
			// Se non ci sono dati la riga è null e si puliscono i campi
			if (row == null)
				baseform.puli = true;

			// row is only dereferenced while puli is false. Forcing puli to true on a null row is
			// what keeps an empty grid from failing here.
			for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
				if (!baseform.puli)
					entry.getValue().setMyText(row.getString(entry.getKey()));
				else
					entry.getValue().setText("");
			}
			for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
				if (!baseform.puli)
					entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
				else
					entry.getValue().setSelectedIndex(0);
			}
			for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
				if (!baseform.puli)
					entry.getValue().setSelected(row.getBoolean(entry.getKey()));
				else
					entry.getValue().setSelected(false);
			}
			for (Map.Entry<String, MyRadioButton> entry : rad_vett.entrySet()) {
				if (!baseform.puli)
					entry.getValue().setSelected(row.getBoolean(entry.getKey()));
				else
					entry.getValue().setSelected(false);
			}
			for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
				if (!baseform.puli)
					entry.getValue().setText(row.getString(entry.getKey()));
				else
					entry.getValue().setText("");
			}
			
			// Passing null forces every descriptive lookup to run, since the loaded values did not
			// come through the focus listener.
			settaText(null);
			settaStato();

		} catch (Exception e) {
			// Any failure while loading still reapplies the enable states before the error is
			// shown, so the form is never left with its previous enabling.
			settaStato();
			Globs.gest_errore(context, e, true, true);
		}

	}

	// Check NuovaChiave dopo l'inserimento del codice della specie
	@Override
	public Boolean checkChiavi() {

		// Esco se non ho inserito il codice della Specie
		if (txt_vett.get("macspecie_code").getText().isEmpty()) {
			// A blank species code is refused with a warning, and focus goes back to the code
			// field. No check against existing records is made in that case.
			Globs.mexbox(context, "Attenzione", 
					"Il Codice  della Specie non può essere vuoto",
					JOptionPane.WARNING_MESSAGE);
			txt_vett.get("macspecie_code").requestFocusInWindow();
			return false;
		}

		// The typed code is the only key value. The toolbar's check-new action receives it
		// together with the grid, and this method returns true once that call is issued, whatever
		// the check decides.
		ArrayList<String> val_keys = new ArrayList<>();
		val_keys.add(txt_vett.get("macspecie_code").getText());
		baseform.getToolBar().esegui(this, conn,
				baseform.getToolBar().btntb_checknew, gest_table, val_keys);

		return true;
	}

	/**
	 * No field validation is done: every save proceeds to scriviDB.
	 */
	@Override
	public Boolean checkDati() {
		// Controlli dati
		return true;

	}

	/**
	 * Collects one value per column from the components and asks DatabaseActions to insert the
	 * record, with the species code as the where key. The result of insert is returned unchanged.
	 * Any new column has to be added both here and as a component in initialize with the same key,
	 * or settacampi will not load it.
	 */
	@Override
	public Boolean scriviDB() {

		boolean ret = false;

		// Built fresh on each save, so values from an earlier save never carry over.
		DatabaseActions tab = new DatabaseActions(context, conn, tablename, progname);

		// valori in tabella
		tab.values.put("macspecie_code", txt_vett.get("macspecie_code").getText());
		tab.values.put("macspecie_descript", txt_vett.get("macspecie_descript").getText());
		tab.values.put("macspecie_bdncode", txt_vett.get("macspecie_bdncode").getText());
		tab.values.put("macspecie_protint", txt_vett.get("macspecie_protint").getText());
		tab.values.put("macspecie_protmac", txt_vett.get("macspecie_protmac").getText());
		tab.values.put("macspecie_protatt", txt_vett.get("macspecie_protatt").getText());
		tab.values.put("macspecie_protsez", txt_vett.get("macspecie_protsez").getText());
		tab.values.put("macspecie_protlav", txt_vett.get("macspecie_protlav").getText());
		tab.values.put("macspecie_movcapidoc", txt_vett.get("macspecie_movcapidoc").getText());
		tab.values.put("macspecie_movcapidocusc", txt_vett.get("macspecie_movcapidocusc").getText());
		tab.values.put("macspecie_movcapidocsez", txt_vett.get("macspecie_movcapidocsez").getText());
		tab.values.put("macspecie_movcapidocsezusc", txt_vett.get("macspecie_movcapidocsezusc").getText());
		tab.values.put("macspecie_movcapidoccnf", txt_vett.get("macspecie_movcapidoccnf").getText());
		tab.values.put("macspecie_movcapidoccnfusc", txt_vett.get("macspecie_movcapidoccnfusc").getText());
		
		// Combos are stored as their selected index, not their text. settacampi restores them with
		// setSelectedIndex, so reordering the item arrays would change what stored records mean.
		tab.values.put("macspecie_lotmode", cmb_vett.get("macspecie_lotmode").getSelectedIndex());
		tab.values.put("macspecie_lotsigla", txt_vett.get("macspecie_lotsigla").getText());
		tab.values.put("macspecie_lotsiglapos", cmb_vett.get("macspecie_lotsiglapos").getSelectedIndex());
		tab.values.put("macspecie_lotperscode", txt_vett.get("macspecie_lotperscode").getText());

		// Check boxes are stored as booleans and read back with row.getBoolean in settacampi.
		tab.values.put("macspecie_lotmacsez", chk_vett.get("macspecie_lotmacsez").isSelected());
		tab.values.put("macspecie_lotsezmode", cmb_vett.get("macspecie_lotsezmode").getSelectedIndex());
		tab.values.put("macspecie_lotsezsigla", txt_vett.get("macspecie_lotsezsigla").getText());
		tab.values.put("macspecie_lotsezsiglapos", cmb_vett.get("macspecie_lotsezsiglapos").getSelectedIndex());
		tab.values.put("macspecie_lotsezperscode", txt_vett.get("macspecie_lotsezperscode").getText());

		tab.values.put("macspecie_lotmaccnf", chk_vett.get("macspecie_lotmaccnf").isSelected());
		tab.values.put("macspecie_lotcnfmode", cmb_vett.get("macspecie_lotcnfmode").getSelectedIndex());
		tab.values.put("macspecie_lotcnfsigla", txt_vett.get("macspecie_lotcnfsigla").getText());
		tab.values.put("macspecie_lotcnfsiglapos", cmb_vett.get("macspecie_lotcnfsiglapos").getSelectedIndex());
		tab.values.put("macspecie_lotcnfperscode", txt_vett.get("macspecie_lotcnfperscode").getText());

		tab.values.put("macspecie_checknumreg", chk_vett.get("macspecie_checknumreg").isSelected());
		tab.values.put("macspecie_checknummac", chk_vett.get("macspecie_checknummac").isSelected());
		// Numeric fields go through getInt and getDouble, so the stored values are numbers rather
		// than the field text.
		tab.values.put("macspecie_ggdtaurnasc", txt_vett.get("macspecie_ggdtaurnasc").getInt());
		tab.values.put("macspecie_ggdtaurcurr", txt_vett.get("macspecie_ggdtaurcurr").getInt());
		tab.values.put("macspecie_costorit", txt_vett.get("macspecie_costorit").getDouble());
		tab.values.put("macspecie_costomac", txt_vett.get("macspecie_costomac").getDouble());
		tab.values.put("macspecie_costofarm", txt_vett.get("macspecie_costofarm").getDouble());
		tab.values.put("macspecie_costoalim", txt_vett.get("macspecie_costoalim").getDouble());
		tab.values.put("macspecie_costoalim_f", txt_vett.get("macspecie_costoalim_f").getDouble());
		tab.values.put("macspecie_costodipe", txt_vett.get("macspecie_costodipe").getDouble());
		tab.values.put("macspecie_costoliqu", txt_vett.get("macspecie_costoliqu").getDouble());
		tab.values.put("macspecie_costomort", txt_vett.get("macspecie_costomort").getDouble());
		tab.values.put("macspecie_costovari", txt_vett.get("macspecie_costovari").getDouble());
		tab.values.put("macspecie_defsesso", cmb_vett.get("macspecie_defsesso").getSelectedIndex());
		tab.values.put("macspecie_layoutcert", txt_vett.get("macspecie_layoutcert").getText());
		tab.values.put("macspecie_certstaregnas", txt_vett.get("macspecie_certstaregnas").getText());
		tab.values.put("macspecie_certstanaznas", txt_vett.get("macspecie_certstanaznas").getText());
		tab.values.put("macspecie_note", txa_vett.get("macspecie_note").getText());

		// Chiave del record
		tab.where.put("macspecie_code", txt_vett.get("macspecie_code").getText());

		// The same where map is given for an existing code, and Globs.DB_ALL is passed through as
		// insert's only argument.
		ret = tab.insert(Globs.DB_ALL);

		return ret;
	}

	/**
	 * Handles the form toolbar. The external-program button opens the table maintenance program
	 * that matches whichever lookup field has focus. The find-list button filters the grid to one
	 * chosen species. Any other button goes to the toolbar's generic esegui.
	 */
	private class TBListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent event) {

			// Lancio varie descrizioni
			if (event.getSource() == baseform.getToolBar().btntb_progext) {
				// Protocol fields open ges2270 and movement-document fields open ges2260, both as
				// dialogs. Focus on any other field launches nothing.
				if (getCompFocus() == txt_vett.get("macspecie_protint"))
					MyClassLoader.execPrg (context, "ges2270", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus() == txt_vett.get("macspecie_protmac"))
					MyClassLoader.execPrg (context, "ges2270", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus() == txt_vett.get("macspecie_protatt"))
					MyClassLoader.execPrg (context, "ges2270", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus() == txt_vett.get("macspecie_protsez"))
					MyClassLoader.execPrg (context, "ges2270", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus() == txt_vett.get("macspecie_protlav"))
					MyClassLoader.execPrg (context, "ges2270", "", Gest_Lancio.VISMODE_DLG);
				
				else if (getCompFocus() == txt_vett.get("macspecie_movcapidoc"))
					MyClassLoader.execPrg (context, "ges2260", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus() == txt_vett.get("macspecie_movcapidocusc"))
					MyClassLoader.execPrg (context, "ges2260", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus() == txt_vett.get("macspecie_movcapidocsez"))
					MyClassLoader.execPrg (context, "ges2260", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus() == txt_vett.get("macspecie_movcapidocsezusc"))
					MyClassLoader.execPrg (context, "ges2260", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus() == txt_vett.get("macspecie_movcapidoccnf"))
					MyClassLoader.execPrg (context, "ges2260", "", Gest_Lancio.VISMODE_DLG);
				else if (getCompFocus() == txt_vett.get("macspecie_movcapidoccnfusc"))
					MyClassLoader.execPrg (context, "ges2260", "", Gest_Lancio.VISMODE_DLG);
				
				// Returns focus to the field that had it, so the user can continue where the
				// external program was launched from.
				getCompFocus().requestFocusInWindow();

				// Lista
			} else if (event.getSource() == baseform.getToolBar().btntb_findlist) {

				// Richiamo della lista
				HashMap<String, String> valoresel = Macspecie.lista(conn, gl.applic,
						"Lista Specie Animali", null);

				// Se ho selezionato un valore lo setto
				if (valoresel.size() != 0 && !valoresel.get("macspecie_code").isEmpty()) {
					// Single quotes in the chosen code are doubled before being placed inside the
					// SQL literal. For example, O'X becomes 'O''X', and the filter reads
					// macspecie_code = 'O''X'.
					gest_table.DB_FILTRO = " @AND macspecie_code = '"
							+ valoresel.get("macspecie_code").replace("'", "''") + "'";
					gest_table.execQuery(0, null, Globs.MODE_VIS, true, false);
				}

			} else {

				ArrayList<String> val_keys = null;
				// Only Save receives the key list, carrying the current species code. Every other
				// generic button is passed null keys.
				if (event.getSource() == baseform.getToolBar().btntb_salva) {
					val_keys = new ArrayList<>();
					val_keys.add(txt_vett.get("macspecie_code").getText());
				}
				// mac0900.this is passed, not the listener itself, so esegui works on the form and
				// can call back its checkChiavi, scriviDB and settacampi overrides.
				baseform.getToolBar().esegui(mac0900.this, conn,
						(JButton) event.getSource(), gest_table, val_keys);

			}

		}
	}

	/**
	 * Wires all listeners once, after initialize has filled the maps. It must not run twice, or
	 * each button would open its list twice.
	 */
	@Override
	public void settaeventi() {

		// Gives baseform the shared focus listener for the data fields, so leaving one of them
		// reruns the matching part of settaText.
		baseform.setDatiFocus(focusListener);

		// Cambio il metodo di impostazione di Lotto
		cmb_vett.get("macspecie_lotmode").addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				// Index 1 of the lot-mode list is the only choice that shows the custom-code row.
				// Any other index hides it. The same rule is repeated below for the sectioning and
				// packaging lot modes, each with its own panel.
				if (cmb_vett.get("macspecie_lotmode").getSelectedIndex() == 1)
					Globs.setPanelCompVisible(pnl_vett.get("pnl_lotperscode"), true);
				else
					Globs.setPanelCompVisible(pnl_vett.get("pnl_lotperscode"), false);
			}
		});

		// Cambio il metodo di impostazione di Lotto di Sezionamento
		cmb_vett.get("macspecie_lotsezmode").addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				if (cmb_vett.get("macspecie_lotsezmode").getSelectedIndex() == 1)
					Globs.setPanelCompVisible(pnl_vett.get("pnl_lotsezperscode"), true);
				else
					Globs.setPanelCompVisible(pnl_vett.get("pnl_lotsezperscode"), false);
			}
		});

		// Cambio il metodo di impostazione di Lotto di Confezionamento
		cmb_vett.get("macspecie_lotcnfmode").addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				if (cmb_vett.get("macspecie_lotcnfmode").getSelectedIndex() == 1)
					Globs.setPanelCompVisible(pnl_vett.get("pnl_lotcnfperscode"), true);
				else
					Globs.setPanelCompVisible(pnl_vett.get("pnl_lotcnfperscode"), false);
			}
		});

		// Protocollo Interno
		lista_protoc(btn_vett.get("macspecie_protint"), txt_vett.get("macspecie_protint"),
				lbl_vett.get("macspecie_protint"));

		// Protocollo Macellazione
		lista_protoc(btn_vett.get("macspecie_protmac"), txt_vett.get("macspecie_protmac"),
				lbl_vett.get("macspecie_protmac"));

		// Protocollo Attestato di Macellazione
		lista_protoc(btn_vett.get("macspecie_protatt"), txt_vett.get("macspecie_protatt"),
				lbl_vett.get("macspecie_protatt"));

		// Protocollo di Sezionamento
		lista_protoc(btn_vett.get("macspecie_protsez"), txt_vett.get("macspecie_protsez"),
				lbl_vett.get("macspecie_protsez"));

		// Protocollo di Lavorazione
		lista_protoc(btn_vett.get("macspecie_protlav"), txt_vett.get("macspecie_protlav"),
				lbl_vett.get("macspecie_protlav"));

		// Documenti di Movimentazione dei Capi
		Tabdoc.btnrecord_obj(conn, gl.applic, btn_vett.get("macspecie_movcapidoc"),
				txt_vett.get("macspecie_movcapidoc"), null, null, lbl_vett.get("macspecie_movcapidoc"));
		// Each movement-document pair (entry and exit, for slaughter, sectioning and packaging)
		// gives Tabdoc its own button, code field and description label.
		Tabdoc.btnrecord_obj(conn, gl.applic, btn_vett.get("macspecie_movcapidocusc"),
				txt_vett.get("macspecie_movcapidocusc"), null, null, lbl_vett.get("macspecie_movcapidocusc"));
		Tabdoc.btnrecord_obj(conn, gl.applic, btn_vett.get("macspecie_movcapidocsez"),
				txt_vett.get("macspecie_movcapidocsez"), null, null, lbl_vett.get("macspecie_movcapidocsez"));
		Tabdoc.btnrecord_obj(conn, gl.applic, btn_vett.get("macspecie_movcapidocsezusc"),
				txt_vett.get("macspecie_movcapidocsezusc"), null, null, lbl_vett.get("macspecie_movcapidocsezusc"));
		Tabdoc.btnrecord_obj(conn, gl.applic, btn_vett.get("macspecie_movcapidoccnf"),
				txt_vett.get("macspecie_movcapidoccnf"), null, null, lbl_vett.get("macspecie_movcapidoccnf"));
		Tabdoc.btnrecord_obj(conn, gl.applic, btn_vett.get("macspecie_movcapidoccnfusc"),
				txt_vett.get("macspecie_movcapidoccnfusc"), null, null, lbl_vett.get("macspecie_movcapidoccnfusc"));

		// Bottone per la lista Layout di stampa per certificazione
		btn_vett.get("macspecie_layoutcert").addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				// Focus moves to the layout code field first, so the field keeps focus while the
				// list is open.
				txt_vett.get("macspecie_layoutcert").requestFocusInWindow();

				HashMap<String, String> valoresel = Coordi.lista(conn, gl.applic, "Lista Layout Documenti",
						0, null);
				// When a layout is chosen, the code and description come straight from the list
				// row, with no Coordi query. An empty selection leaves both unchanged.
				if (valoresel.size() != 0
						&& !valoresel.get("coordi_code").isEmpty()) {
					txt_vett.get("macspecie_layoutcert").setText(valoresel.get("coordi_code"));
					lbl_vett.get("macspecie_layoutcert").setText(
							valoresel.get("coordi_descript"));
				}
			}

		});

		// Controllo della chiave alla pressione di Invio
		txt_vett.get("macspecie_code").addFocusListener(focusListener);
		// Enter in the key field triggers the same new-key check that the toolbar uses, so a
		// species code can be confirmed from the keyboard.
		txt_vett.get("macspecie_code").addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					checkChiavi();
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyTyped(KeyEvent e) {
			}
		});

		// Eventi per BottoneProgExt
		Globs.gest_event(txt_vett.get("macspecie_protint"),
				btn_vett.get("macspecie_protint"), baseform.getToolBar().btntb_progext);
		// Links each lookup field and its button to the toolbar's external-program button.
		// TBListener then decides which program to launch by checking which field holds focus.
		Globs.gest_event(txt_vett.get("macspecie_protmac"),
				btn_vett.get("macspecie_protmac"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("macspecie_protatt"),
				btn_vett.get("macspecie_protatt"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("macspecie_protsez"),
				btn_vett.get("macspecie_protsez"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("macspecie_protlav"),
				btn_vett.get("macspecie_protlav"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("macspecie_movcapidoc"),
				btn_vett.get("macspecie_movcapidoc"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("macspecie_movcapidocusc"),
				btn_vett.get("macspecie_movcapidocusc"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("macspecie_movcapidocsez"),
				btn_vett.get("macspecie_movcapidocsez"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("macspecie_movcapidocsezusc"),
				btn_vett.get("macspecie_movcapidocsezusc"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("macspecie_movcapidoccnf"),
				btn_vett.get("macspecie_movcapidoccnf"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("macspecie_movcapidoccnfusc"),
				btn_vett.get("macspecie_movcapidoccnfusc"), baseform.getToolBar().btntb_progext);

	}

	// Listener Personalizzato per il cambio di fuoco del component
	class MyFocusListener implements FocusListener {

		@Override
		public void focusGained(FocusEvent arg0) {

		}

		/**
		 * Losing focus passes the component to settaText, which refreshes only the labels tied to
		 * that component plus the protocol labels. For the key field, that means just the
		 * protocols.
		 */
		@Override
		public void focusLost(FocusEvent arg0) {

			// Richiama il settatext con il component che ha perso il
			// fuoco
			settaText(arg0.getComponent());

		}
	}

	/**
	 * Initialize the contents of the frame.
	 */
	@Override
	public void initialize() {


		// The grid shows two columns, code (width 100) and description (width 250). It reads all
		// columns and is ordered by species code, so the selected row carries every value that
		// settacampi copies into the form.
		ListParams lp = new ListParams(tablename);
		lp.PRG_NAME = progname;
		lp.LARGCOLS = new Integer[] { 100, 250 };
		lp.NAME_COLS = new String[]{"Cod. Specie", "Descrizione"};
		lp.DB_COLS = new String[] { "macspecie_code", "macspecie_descript" };
		lp.QUERY_COLS = "*";
		lp.GROUPBY = "";
		lp.ORDERBY = " ORDER BY macspecie_code";

		// gest_table must exist before baseform, because the form receives it and works on its
		// selection.
		gest_table = new Gest_Table(context, conn, gl, lp, true);
		baseform = new Gest_Form(context, conn, new TBListener(), gest_table, gl);

		// PANELKEY
		// ----------------------------------------------------------------------
		MyPanel panel_keys = new MyPanel(baseform.panel_keys, new FlowLayout(
				FlowLayout.CENTER, 5, 15), null);

		// Codice Specie
		new MyLabel(panel_keys, 1, 35, "Codice Specie Animali",
				SwingConstants.RIGHT, null);

		// The only component on the key panel. settaStato enables it through stato_keys rather
		// than stato_dati.
		txt_vett.put("macspecie_code", (new MyTextField(panel_keys,
				12, ">W010", null)));

		baseform.panel_corpo.add(Box.createVerticalStrut(15));

		// =============
		// Dati Generali
		// =============
		MyPanel panel_panel1 = new MyPanel(baseform.panel_corpo, null, "Dati Generali");
		panel_panel1.setLayout(new BoxLayout(panel_panel1, BoxLayout.PAGE_AXIS));

		// Descrizione della Specie
		MyPanel panel_descript = new MyPanel(panel_panel1, new FlowLayout(
				FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_descript, 1, 25, "Descrizione della Specie",
				null, null);
		txt_vett.put("macspecie_descript", new MyTextField(panel_descript, 60, "W128", null));

		// Codice in BDN
		MyPanel panel_cod_bdn = new MyPanel(panel_panel1, new FlowLayout(
				FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_cod_bdn, 1, 25, "Codice Specie in BDN", null, null);
		txt_vett.put("macspecie_bdncode", new MyTextField(panel_cod_bdn, 10, "W010", null));

		// =========
		// Protocolli di Numerazione
		// =========
		baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0, 15)));
		MyPanel panel_protocolli = new MyPanel(baseform.panel_corpo, null, "Protocolli di Numerazione");
		panel_protocolli.setLayout(new BoxLayout(panel_protocolli, BoxLayout.PAGE_AXIS));

		// Protocollo Interno
		MyPanel panel_prot_int = new MyPanel(panel_protocolli, new FlowLayout(
				FlowLayout.LEFT, 5, 2), null);
		new MyLabel(panel_prot_int, 1, 33, "Protocollo Interno", null, null);
		txt_vett.put("macspecie_protint", new MyTextField(panel_prot_int, 12, "W010", null));
		// The protocol code fields are read-only, so their codes can only be set through the Lista
		// Protocolli button, which also refreshes the description.
		txt_vett.get("macspecie_protint").setEditable(false);
		btn_vett.put("macspecie_protint", new MyButton(panel_prot_int, 0, 0, null, null, "Lista Protocolli", 10));
		lbl_vett.put("macspecie_protint", new MyLabel(panel_prot_int, 1, 40, "", null, Globs.LBL_BORD_1));

		// Protocollo Macellazione
		MyPanel panel_prot_mac = new MyPanel(panel_protocolli, new FlowLayout(FlowLayout.LEFT, 5, 2), null);
		new MyLabel(panel_prot_mac, 1, 33, "Protocollo di Macellazione", null, null);
		txt_vett.put("macspecie_protmac", new MyTextField(panel_prot_mac, 12, "W010", null));
		txt_vett.get("macspecie_protmac").setEditable(false);
		btn_vett.put("macspecie_protmac", new MyButton(panel_prot_mac, 0, 0, null, null, "Lista Protocolli", 10));
		lbl_vett.put("macspecie_protmac", new MyLabel(panel_prot_mac, 1, 40, "", null, Globs.LBL_BORD_1));

		// Protocollo Attestato di Macellazione
		MyPanel panel_prot_attmac = new MyPanel(panel_protocolli, new FlowLayout(
				FlowLayout.LEFT, 5, 2), null);
		new MyLabel(panel_prot_attmac, 1, 33, "Protocollo Attestato di Macellazione", null, null);
		txt_vett.put("macspecie_protatt", new MyTextField(panel_prot_attmac, 12, "W010", null));
		txt_vett.get("macspecie_protatt").setEditable(false);
		btn_vett.put("macspecie_protatt", new MyButton(panel_prot_attmac, 0, 0, null, null, "Lista Protocolli", 10));
		lbl_vett.put("macspecie_protatt", new MyLabel(panel_prot_attmac, 1, 40, "", null, Globs.LBL_BORD_1));

		// Protocollo di Sezionamento
		MyPanel panel_prot_sez = new MyPanel(panel_protocolli, new FlowLayout(
				FlowLayout.LEFT, 5, 2), null);
		new MyLabel(panel_prot_sez, 1, 33, "Protocollo di Sezionamento", null, null);
		txt_vett.put("macspecie_protsez", new MyTextField(panel_prot_sez, 12, "W010", null));
		txt_vett.get("macspecie_protsez").setEditable(false);
		btn_vett.put("macspecie_protsez", new MyButton(panel_prot_sez, 0, 0, null, null, "Lista Protocolli", 10));
		lbl_vett.put("macspecie_protsez", new MyLabel(panel_prot_sez, 1, 40, "", null, Globs.LBL_BORD_1));

		// Protocollo di Lavorazione
		MyPanel panel_prot_lav = new MyPanel(panel_protocolli, new FlowLayout(
				FlowLayout.LEFT, 5, 2), null);
		new MyLabel(panel_prot_lav, 1, 33, "Protocollo di Lavorazione", null, null);
		txt_vett.put("macspecie_protlav", new MyTextField(panel_prot_lav, 12, "W010", null));
		txt_vett.get("macspecie_protlav").setEditable(false);
		btn_vett.put("macspecie_protlav", new MyButton(panel_prot_lav, 0, 0, null, null, "Lista Protocolli", 10));
		lbl_vett.put("macspecie_protlav", new MyLabel(panel_prot_lav, 1, 40, "", null, Globs.LBL_BORD_1));

		// =========
		// Movimentazione dei Capi in Magazzino
		// =========
		baseform.panel_corpo.add(Box.createVerticalStrut(15));
		MyPanel panel_movcapi = new MyPanel(baseform.panel_corpo, null,
				"Gestione Movimentazione di Magazzino dei Capi Macellati (Abilitata se presente il codice documento)");
		panel_movcapi.setLayout(new BoxLayout(panel_movcapi, BoxLayout.PAGE_AXIS));

		// Documento di Movimentazione di Entrata
		MyPanel panel_movcapi_1 = new MyPanel(panel_movcapi, new FlowLayout(
				FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_movcapi_1, 1, 30, "Codice Documento in Entrata", null, null);
		txt_vett.put("macspecie_movcapidoc", new MyTextField(panel_movcapi_1, 10, "W010", null));
		btn_vett.put("macspecie_movcapidoc", new MyButton(panel_movcapi_1, 0, 0, null, null, "Lista", 0));
		lbl_vett.put("macspecie_movcapidoc", new MyLabel(panel_movcapi_1, 1, 35, "", null, Globs.LBL_BORD_1));

		// Documento di Movimentazione di Uscita
		MyPanel panel_movcapi_1_usc = new MyPanel(panel_movcapi, new FlowLayout(
				FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_movcapi_1_usc, 1, 30, "Codice Documento in Uscita", null, null);
		txt_vett.put("macspecie_movcapidocusc", new MyTextField(panel_movcapi_1_usc, 10, "W010", null));
		btn_vett.put("macspecie_movcapidocusc", new MyButton(panel_movcapi_1_usc, 0, 0, null, null, "Lista", 0));
		lbl_vett.put("macspecie_movcapidocusc", new MyLabel(panel_movcapi_1_usc, 1, 35, "", null, Globs.LBL_BORD_1));

		baseform.panel_corpo.add(Box.createVerticalStrut(15));
		MyPanel panel_movcapisez = new MyPanel(baseform.panel_corpo, null,
				"Gestione Movimentazione di Magazzino dei Capi Sezionati (Abilitata se presente il codice documento)");
		panel_movcapisez.setLayout(new BoxLayout(panel_movcapisez, BoxLayout.PAGE_AXIS));

		// Documento di Movimentazione di Entrata Sezionamento
		MyPanel panel_movcapi_2 = new MyPanel(panel_movcapisez, new FlowLayout(
				FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_movcapi_2, 1, 30, "Codice Documento in Entrata", null, null);
		txt_vett.put("macspecie_movcapidocsez", new MyTextField(panel_movcapi_2, 10, "W010", null));
		btn_vett.put("macspecie_movcapidocsez", new MyButton(panel_movcapi_2, 0, 0, null, null, "Lista", 0));
		lbl_vett.put("macspecie_movcapidocsez", new MyLabel(panel_movcapi_2, 1, 35, "", null, Globs.LBL_BORD_1));

		// Documento di Movimentazione di Uscita Sezionamento
		MyPanel panel_movcapi_2_usc = new MyPanel(panel_movcapisez, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_movcapi_2_usc, 1, 30, "Codice Documento in Uscita", null, null);
		txt_vett.put("macspecie_movcapidocsezusc", new MyTextField(panel_movcapi_2_usc, 10, "W010", null));
		btn_vett.put("macspecie_movcapidocsezusc", new MyButton(panel_movcapi_2_usc, 0, 0, null, null, "Lista", 0));
		lbl_vett.put("macspecie_movcapidocsezusc", new MyLabel(panel_movcapi_2_usc, 1, 35, "", null, Globs.LBL_BORD_1));

		baseform.panel_corpo.add(Box.createVerticalStrut(15));
		MyPanel panel_movcapicnf = new MyPanel(baseform.panel_corpo, null,
				"Gestione Movimentazione di Magazzino dei Capi Confezionati (Abilitata se presente il codice documento)");
		panel_movcapicnf.setLayout(new BoxLayout(panel_movcapicnf, BoxLayout.PAGE_AXIS));

		// Documento di Movimentazione di Entrata Confezionamento
		MyPanel panel_movcapi_3 = new MyPanel(panel_movcapicnf, new FlowLayout(
				FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_movcapi_3, 1, 30, "Codice Documento in Entrata", null, null);
		txt_vett.put("macspecie_movcapidoccnf", new MyTextField(panel_movcapi_3, 10, "W010", null));
		btn_vett.put("macspecie_movcapidoccnf", new MyButton(panel_movcapi_3, 0, 0, null, null, "Lista", 0));
		lbl_vett.put("macspecie_movcapidoccnf", new MyLabel(panel_movcapi_3, 1, 35, "", null, Globs.LBL_BORD_1));

		// Documento di Movimentazione di Uscita Confezionamento
		MyPanel panel_movcapi_3_usc = new MyPanel(panel_movcapicnf, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_movcapi_3_usc, 1, 30, "Codice Documento in Uscita", null, null);
		txt_vett.put("macspecie_movcapidoccnfusc", new MyTextField(panel_movcapi_3_usc, 10, "W010", null));
		btn_vett.put("macspecie_movcapidoccnfusc", new MyButton(panel_movcapi_3_usc, 0, 0, null, null, "Lista", 0));
		lbl_vett.put("macspecie_movcapidoccnfusc", new MyLabel(panel_movcapi_3_usc, 1, 35, "", null, Globs.LBL_BORD_1));

		// ===========================
		// Gestione Lotto di Macellazione
		// ===========================
		baseform.panel_corpo.add(Box.createVerticalStrut(15));
		MyPanel panel_geslott = new MyPanel(baseform.panel_corpo, null,
				"Gestione Lotto di Macellazione per Specie (è possibile gestirlo per singola categoria nella relativa gestione)");
		panel_geslott.setLayout(new BoxLayout(panel_geslott, BoxLayout.PAGE_AXIS));

		// Modo di impostare il Lotto
		MyPanel panel_lotmode = new MyPanel(panel_geslott, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_lotmode, 1, 30, "Metodo di Impostazione Lotto", null, null);
		cmb_vett.put("macspecie_lotmode", new MyComboBox(panel_lotmode, 48, GlobsMac.LOTMACMODE_ITEMS));

		// Codice da inserire per la personalizzazione di modalita per codice
		pnl_vett.put("pnl_lotperscode", new MyPanel(panel_geslott, new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		// The custom-code rows are stored in pnl_vett so that the lot-mode listeners can show or
		// hide them.
		new MyLabel(pnl_vett.get("pnl_lotperscode"), 1, 30, "Codice Personalizzazione", null, null);
		txt_vett.put("macspecie_lotperscode", new MyTextField(pnl_vett.get("pnl_lotperscode"), 28, "W040", null));

		// Sigla da abbinare al codice del lotto
		pnl_vett.put("pnl_lotsigla", new MyPanel(panel_geslott, new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		new MyLabel(pnl_vett.get("pnl_lotsigla"), 1, 30, "Eventuale Sigla da Abbinare", null, null);
		txt_vett.put("macspecie_lotsigla", new MyTextField(pnl_vett.get("pnl_lotsigla"), 10, "W020", null));
		pnl_vett.get("pnl_lotsigla").add(Box.createHorizontalStrut(20));
		cmb_vett.put("macspecie_lotsiglapos", new MyComboBox(pnl_vett.get("pnl_lotsigla"), 15, GlobsMac.LOTMACSIGLAPOS_ITEMS));

		// ============================
		// Gestione Lotto di Sezionamento
		// ============================
		baseform.panel_corpo.add(Box.createVerticalStrut(15));
		MyPanel panel_geslottsez = new MyPanel(baseform.panel_corpo, null,
				"Gestione Lotto di Sezionamento per Specie (è possibile gestirlo per singola categoria nella relativa gestione)");
		panel_geslottsez.setLayout(new BoxLayout(panel_geslottsez, BoxLayout.PAGE_AXIS));

		// Usa stesso lotto di macellazione
		MyPanel panel_lotmacsez = new MyPanel(panel_geslottsez, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		// Stored as a boolean column, and it sits alongside the sectioning lot-mode settings in
		// the same panel. The packaging section below repeats this layout with its own keys.
		chk_vett.put("macspecie_lotmacsez", new MyCheckBox(panel_lotmacsez, 1, 0,
						"Utilizza lo Stesso Lotto di Macellazione", false));

		// Modo di impostare il Lotto Sezionamento
		MyPanel panel_lotsezmode = new MyPanel(panel_geslottsez, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_lotsezmode, 1, 30, "Metodo di Impostazione Lotto", null, null);
		cmb_vett.put("macspecie_lotsezmode", new MyComboBox(panel_lotsezmode, 48, GlobsMac.LOTMACMODE_ITEMS));

		// Codice da inserire per la personalizzazione di modalita per codice
		pnl_vett.put("pnl_lotsezperscode", new MyPanel(panel_geslottsez, new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		new MyLabel(pnl_vett.get("pnl_lotsezperscode"), 1, 30, "Codice Personalizzazione", null, null);
		txt_vett.put("macspecie_lotsezperscode", new MyTextField(pnl_vett.get("pnl_lotsezperscode"), 28, "W040", null));

		// Sigla da abbinare
		pnl_vett.put("pnl_lotsezsigla", new MyPanel(panel_geslottsez, new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		new MyLabel(pnl_vett.get("pnl_lotsezsigla"), 1, 30, "Eventuale Sigla da Abbinare", null, null);
		txt_vett.put("macspecie_lotsezsigla", new MyTextField(pnl_vett.get("pnl_lotsezsigla"), 10, "W020", null));
		pnl_vett.get("pnl_lotsezsigla").add(Box.createHorizontalStrut(20));
		cmb_vett.put("macspecie_lotsezsiglapos", new MyComboBox(pnl_vett.get("pnl_lotsezsigla"), 15, GlobsMac.LOTMACSIGLAPOS_ITEMS));

		// ========================
		// Gestione Lotto di Confezionamento
		// ========================
		baseform.panel_corpo.add(Box.createVerticalStrut(15));
		MyPanel panel_geslottcnf = new MyPanel(baseform.panel_corpo, null,
				"Gestione Lotto di Confezionamento per Specie (è possibile gestirlo per singola categoria nella relativa gestione)");
		panel_geslottcnf.setLayout(new BoxLayout(panel_geslottcnf, BoxLayout.PAGE_AXIS));

		// Usa stesso lotto di macellazione
		MyPanel panel_lotmaccnf = new MyPanel(panel_geslottcnf, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		chk_vett.put("macspecie_lotmaccnf", new MyCheckBox(panel_lotmaccnf, 1, 0,
						"Utilizza lo Stesso Lotto di Macellazione", false));

		// Modo di impostare il Lotto Confezionamento
		MyPanel panel_lotcnfmode = new MyPanel(panel_geslottcnf, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_lotcnfmode, 1, 30, "Metodo di Impostazione Lotto", null, null);
		cmb_vett.put("macspecie_lotcnfmode", new MyComboBox(panel_lotcnfmode, 48, GlobsMac.LOTMACMODE_ITEMS));

		// Codice da inserire per la personalizzazione di modalita per codice
		pnl_vett.put("pnl_lotcnfperscode", new MyPanel(panel_geslottcnf, new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		new MyLabel(pnl_vett.get("pnl_lotcnfperscode"), 1, 30, "Codice Personalizzazione", null, null);
		txt_vett.put("macspecie_lotcnfperscode", new MyTextField(pnl_vett.get("pnl_lotcnfperscode"), 28, "W040", null));

		// Sigla da abbinare
		pnl_vett.put("pnl_lotcnfsigla", new MyPanel(panel_geslottcnf, new FlowLayout(FlowLayout.LEFT, 5, 5), null));
		new MyLabel(pnl_vett.get("pnl_lotcnfsigla"), 1, 30, "Eventuale Sigla da Abbinare", null, null);
		txt_vett.put("macspecie_lotcnfsigla", new MyTextField(pnl_vett.get("pnl_lotcnfsigla"), 10, "W020", null));
		pnl_vett.get("pnl_lotcnfsigla").add(Box.createHorizontalStrut(20));
		cmb_vett.put("macspecie_lotcnfsiglapos", new MyComboBox(pnl_vett.get("pnl_lotcnfsigla"), 15, GlobsMac.LOTMACSIGLAPOS_ITEMS));
		
		// ========================
		// Dati proposti in fase di caricamento dei capi
		// ========================
		baseform.panel_corpo.add(Box.createVerticalStrut(15));
		MyPanel panel_daticapi = new MyPanel(baseform.panel_corpo, null, "Dati proposti in fase di caricamento dei capi");
		panel_daticapi.setLayout(new BoxLayout(panel_daticapi, BoxLayout.PAGE_AXIS));
		
		// Sesso predefinito
		MyPanel panel_defsesso = new MyPanel(panel_daticapi, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_defsesso, 1, 30, "Sesso predefinito", null, null);
		cmb_vett.put("macspecie_defsesso", new MyComboBox(panel_defsesso, 15, GlobsMac.SESSO_ITEMS));

		// Impostazione dei diversi costi in fase di aggiunta capo
		MyPanel panel_costorit = new MyPanel(panel_daticapi, new FlowLayout(FlowLayout.LEFT, 5, 2), null);
		new MyLabel(panel_costorit, 1, 30, "Costo di Ritiro", null, null);
		txt_vett.put("macspecie_costorit", new MyTextField(panel_costorit, 10, "N006.N004", null));
		new MyLabel(panel_costorit, 1, 30, "Costo di Macellazione",
				SwingConstants.RIGHT, null);
		txt_vett.put("macspecie_costomac", new MyTextField(panel_costorit, 10, "N006.N004", null));

		MyPanel panel_costoalim = new MyPanel(panel_daticapi, new FlowLayout(FlowLayout.LEFT, 5, 2), null);
		new MyLabel(panel_costoalim, 1, 30, "Costo Alimentazione Giornaliera (Maschi)",
				Font.ITALIC, null);
		txt_vett.put("macspecie_costoalim", new MyTextField(panel_costoalim, 10, "N006.N002", null));
		new MyLabel(panel_costoalim, 1, 30, "Costo Alimentazione Giornaliera (Femmine)",
				SwingConstants.RIGHT, null);
		txt_vett.put("macspecie_costoalim_f", new MyTextField(panel_costoalim, 10, "N006.N002", null));
		
		MyPanel panel_costofarm = new MyPanel(panel_daticapi, new FlowLayout(FlowLayout.LEFT, 5, 2), null);
		new MyLabel(panel_costofarm, 1, 30, "Costo Trattamento Farmaceutico", null, null);
		txt_vett.put("macspecie_costofarm", new MyTextField(panel_costofarm, 10, "N006.N004", null));

		MyPanel panel_costodipe = new MyPanel(panel_daticapi, new FlowLayout(FlowLayout.LEFT, 5, 2), null);
		new MyLabel(panel_costodipe, 1, 30, "Costo Giornaliero Personale Dipendente", null, null);
		txt_vett.put("macspecie_costodipe", new MyTextField(panel_costodipe, 10, "N006.N004", null));
		new MyLabel(panel_costodipe, 1, 30, "Costo Trasporto Giornaliero Liquame", SwingConstants.RIGHT, null);
		txt_vett.put("macspecie_costoliqu", new MyTextField(panel_costodipe, 10, "N006.N004", null));

		MyPanel panel_costomort = new MyPanel(panel_daticapi, new FlowLayout(FlowLayout.LEFT, 5, 2), null);
		new MyLabel(panel_costomort, 1, 30, "Costo Mortalità", null, null);
		txt_vett.put("macspecie_costomort", new MyTextField(panel_costomort, 10, "N006.N004", null));
		new MyLabel(panel_costomort, 1, 30, "Costi Vari", SwingConstants.RIGHT, null);
		txt_vett.put("macspecie_costovari", new MyTextField(panel_costomort, 10, "N006.N004", null));
		
		// ============================
		// Abilitazione controlli dei dati in fase di inserimento o modifica anagrafica capi
		// ============================
		baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0, 15)));
		MyPanel panel_ctrl_dati = new MyPanel(baseform.panel_corpo, null,
				"Abilitazione controlli in fase di Inserimento o Modifica dell'anagrafica capi");
		panel_ctrl_dati.setLayout(new BoxLayout(panel_ctrl_dati, BoxLayout.PAGE_AXIS));

		MyPanel panel_ctrldati_1 = new MyPanel(panel_ctrl_dati, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		chk_vett.put("macspecie_checknumreg", new MyCheckBox(panel_ctrldati_1, 1, 55,
						"Controllo Numero di Posizione in Registro Carico/Scarico", false));
		
		chk_vett.put("macspecie_checknummac", new MyCheckBox(panel_ctrldati_1, 1, 55,
						"Controllo Numerazione protocollo di Macellazione", false));

		MyPanel panel_ctrldati_2 = new MyPanel(panel_ctrl_dati, new FlowLayout(FlowLayout.LEFT, 5, 5), null);
		new MyLabel(panel_ctrldati_2, 2, 35, "<html>Segnala se i giorni di differenza " +
				"tra la data di applicazione marca e la data di nascita del capo sono maggiori di:</html>", null, null);
		// A three-digit numeric field. scriviDB stores its content as an integer through getInt.
		txt_vett.put("macspecie_ggdtaurnasc", new MyTextField(panel_ctrldati_2, 5, "N003", null));
		panel_ctrldati_2.add(Box.createHorizontalStrut(30));
		new MyLabel(panel_ctrldati_2, 2, 35, "<html>Segnala se i giorni di differenza " + 
				"tra la data di inserimento del capo e la data di nascita sono maggiori di:</html>", null, null);
		txt_vett.put("macspecie_ggdtaurcurr", new MyTextField(panel_ctrldati_2, 5, "N003", null));
		
		// ============================
		// Parametri per stampe
		// ============================
		baseform.panel_corpo.add(Box.createRigidArea(new Dimension(0, 15)));
		MyPanel panel_stampe = new MyPanel(baseform.panel_corpo, null, "Parametri per Stampe");
		panel_stampe.setLayout(new BoxLayout(panel_stampe, BoxLayout.PAGE_AXIS));

		// layout certificato
		MyPanel panel_layoutcert = new MyPanel(panel_stampe, new FlowLayout(FlowLayout.LEFT, 5, 2), null);
		new MyLabel(panel_layoutcert, 1, 30, "Layout per Certificato", null, null);
		txt_vett.put("macspecie_layoutcert", new MyTextField(panel_layoutcert, 10, "W040", null));
		btn_vett.put("macspecie_layoutcert", new MyButton(panel_layoutcert, 0, 0, null, null, "Lista Layout dei Documenti", 0));
		lbl_vett.put("macspecie_layoutcert", new MyLabel(panel_layoutcert, 1, 40, "", null, Globs.LBL_BORD_1));
		
		// Regione e nazione di nascita nel certificato
		MyPanel panel_certstaregnas = new MyPanel(panel_stampe, new FlowLayout(FlowLayout.LEFT, 5, 2), null);
		new MyLabel(panel_certstaregnas, 2, 30, "<html>Non stampare la regione di nascita e di<BR>allevamento nel certificato se diversa da</html>", null, null);
		txt_vett.put("macspecie_certstaregnas", new MyTextField(panel_certstaregnas, 10, "W040", null));
		new MyLabel(panel_certstaregnas, 2, 33, "<html>Non stampare la nazione di nascita e di<BR>allevamento nel certificato se diversa da</html>", SwingConstants.RIGHT, null);
		txt_vett.put("macspecie_certstanaznas", new MyTextField(panel_certstaregnas, 10, "W040", null));
		
		// ============================
		// Note
		// ============================
		baseform.panel_corpo.add(Box.createVerticalStrut(15));
		MyPanel panel_note = new MyPanel(baseform.panel_corpo, new FlowLayout(FlowLayout.CENTER, 5, 5), "Annotazioni");
		txa_vett.put("macspecie_note", new MyTextArea(panel_note, 60, 4, 255, ""));
		
		// Sets the key field as the form's first focus target.
		baseform.setFirstKeyFocus(txt_vett.get("macspecie_code"));

	}

	/**
	 * Tears the form down only while the toolbar's exit button is enabled. A form hosted in a
	 * JDialog disposes that dialog, and otherwise its panel is removed from the main tab set. The
	 * database connection is then released and baseform is finalized.
	 */
	@Override
	public void finalize () {

	if (baseform.getToolBar().btntb_exit.isEnabled()) {
		if (context.getTopLevelAncestor().getClass() == JDialog.class)
			((JDialog)context.getTopLevelAncestor()).dispose();
		else
			Main.tabprog.remove(context);
		System.out.println("Uscita " + gl.applic);
		// The connection opened in the constructor is closed here and nowhere else in the class.
		Globs.DB.disconnetti(conn, false);
		if (baseform != null) baseform.finalize();
	}
	
	}
	
}
