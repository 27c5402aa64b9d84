package program.macellazione;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import javax.swing.JOptionPane;
import program.db.aziendali.Clifor;
import program.db.aziendali.Maccatspe;
import program.db.aziendali.Macfarmmov;
import program.db.aziendali.Maclocstaz;
import program.db.aziendali.Macparti;
import program.db.aziendali.Macrazze;
import program.db.aziendali.Macspecie;
import program.db.aziendali.Macstorcapi;
import program.db.aziendali.Tabmat;
import program.globs.Application;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyClassLoader;
import program.globs.MyHashMap;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;

/**
 * Form screen for the anacap record. settaeventi wires its handlers to the buttons, text fields
 * and combos in btn_vett, txt_vett and cmb_vett, all looked up by field name.
 */
public class mac0100 extends Application
{
	public Connection conn = null;
	private MyFocusListener focusListener = new MyFocusListener();
	private MyLabel lbl_locstaz_des, lbl_catspec_des, lbl_razza_des,
					lbl_macell_des, lbl_matmac_des, lbl_matsez_des, lbl_matlav_des, lbl_clivivo_des; 
	public Gest_Form baseform = null;

	public void settaeventi()
	{
		// The same listener instance is also added to the codcapo, anno and numint fields below,
		// so focus loss anywhere runs one shared routine.
		baseform.setDatiFocus(focusListener);
		btn_vett.get("btn_anacapdett").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// The number of animals must be set before the detail popup opens. Globs.DEF_INT marks
			// the field as unset, and in that case nothing is opened.
			if (((MyTextField) txt_vett.get("anacap_numcapi")).getInt().equals(Globs.DEF_INT)) {
				Globs.mexbox(context, "Attenzione", "Dichiarare il numero dei capi prima di aggiungere i capi alla partita!", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// These params are a snapshot of the current key fields and header values taken when
			// the button is pressed. Edits made later are not seen by the open popup.
			MyHashMap params = new MyHashMap();
			params.put("anacap_specie", ((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem().toString());
			params.put("anacap_codcapo", ((MyTextField) txt_vett.get("anacap_codcapo")).getText());
			params.put("anacap_anno", ((MyTextField) txt_vett.get("anacap_anno")).getText());
			params.put("anacap_numint", ((MyTextField) txt_vett.get("anacap_numint")).getInt());
			params.put("anacap_mod4car", ((MyTextField) txt_vett.get("anacap_mod4car")).getText());
			params.put("anacap_dtmod4car", ((MyTextField) txt_vett.get("anacap_dtmod4car")).getText());
			params.put("anacap_numcapi", ((MyTextField) txt_vett.get("anacap_numcapi")).getInt());
			params.put("anacap_propr", ((MyTextField) txt_vett.get("anacap_propr")).getInt());
			// The popup always opens in TYPE_MOD with the values gathered above.
			Popup_Capidett.showDialog(conn, gl, null, Popup_Capidett.TYPE_MOD, params);
		}
		});
		
		
		btn_vett.get("anacap_allevnasc").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_allevnasc")).requestFocusInWindow();
			ListParams lp = new ListParams("clifor");
			// LARGCOLS, NAME_COLS and DB_COLS are read by position, seven entries each. Entry i of
			// each array describes the same column, so all three must stay the same length and
			// order.
			lp.LARGCOLS = new Integer[]{60,400,120,180,120,100,140 };
			lp.NAME_COLS = new String[]{"Codice", "Ragione Sociale", "Codice Aziendale", "Indirizzo", "Città", "Partita IVA", "Codice Fiscale"};
			lp.DB_COLS = new String[]{"clifor_code", "clifor_ragsoc","clifor_macazi","clifor_ragind","clifor_ragcom","clifor_ragpiva","clifor_ragcf"};
			lp.ORDERBY = " ORDER BY clifor_code";
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista allevamenti di nascita", Clifor.TYPE_FOR, lp );
			// An empty map means the list was closed without a choice, and the field keeps its
			// value.
			if (valoresel.size()!=0){
				((MyTextField) txt_vett.get("anacap_allevnasc")).setMyText(valoresel.get("clifor_code"));
				// This runs the same refresh that focus loss triggers, so a pick from the list
				// updates the screen as if the user had typed the code.
				settaText((Component) txt_vett.get("anacap_allevnasc"));
			}
		}
		});
		
		
		
		btn_vett.get("anacap_allevingr").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_allevingr")).requestFocusInWindow();
			ListParams lp = new ListParams("clifor");
			lp.LARGCOLS = new Integer[]{60,400,120,180,120,100,140 };
			lp.NAME_COLS = new String[]{"Codice", "Ragione Sociale", "Codice Aziendale", "Indirizzo", "Città", "Partita IVA", "Codice Fiscale"};
			lp.DB_COLS = new String[]{"clifor_code", "clifor_ragsoc","clifor_macazi","clifor_ragind","clifor_ragcom","clifor_ragpiva","clifor_ragcf"};
			lp.ORDERBY = " ORDER BY clifor_code";
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista allevamenti di ingrasso", Clifor.TYPE_FOR, lp );
			if (valoresel.size()!=0){
				((MyTextField) txt_vett.get("anacap_allevingr")).setMyText(valoresel.get("clifor_code"));
				settaText((Component) txt_vett.get("anacap_allevingr"));
			}
		}
		});
		
		
		
		btn_vett.get("anacap_propr").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_propr")).requestFocusInWindow();
			ListParams lp = new ListParams("clifor");
			lp.LARGCOLS = new Integer[]{60,400,120,180,120,100,140 };
			lp.NAME_COLS = new String[]{"Codice", "Ragione Sociale", "Codice Aziendale", "Indirizzo", "Città", "Partita IVA", "Codice Fiscale"};
			lp.DB_COLS = new String[]{"clifor_code", "clifor_ragsoc","clifor_macazi","clifor_ragind","clifor_ragcom","clifor_ragpiva","clifor_ragcf"};
			lp.ORDERBY = " ORDER BY clifor_code";
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista proprietari", Clifor.TYPE_FOR, lp );
			if (valoresel.size()!=0){
				((MyTextField) txt_vett.get("anacap_propr")).setMyText(valoresel.get("clifor_code"));
				settaText((Component) txt_vett.get("anacap_propr"));
			}
		}
		});
		
		
		
		btn_vett.get("anacap_rifsogg").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_rifsogg")).requestFocusInWindow();
			ListParams lp = new ListParams("clifor");
			lp.LARGCOLS = new Integer[]{60,400,120,180,120,100,140 };
			lp.NAME_COLS = new String[]{"Codice", "Ragione Sociale", "Codice Aziendale", "Indirizzo", "Città", "Partita IVA", "Codice Fiscale"};
			lp.DB_COLS = new String[]{"clifor_code", "clifor_ragsoc","clifor_macazi","clifor_ragind","clifor_ragcom","clifor_ragpiva","clifor_ragcf"};
			lp.ORDERBY = " ORDER BY clifor_code";
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista Soggetti Riferimento", Clifor.TYPE_FOR, lp );
			if (valoresel.size()!=0){
				((MyTextField) txt_vett.get("anacap_rifsogg")).setMyText(valoresel.get("clifor_code"));
				settaText((Component) txt_vett.get("anacap_rifsogg"));
			}
		}
		});
		
		
		
		btn_vett.get("anacap_fiera").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_fiera")).requestFocusInWindow();
			ListParams lp = new ListParams("clifor");
			lp.LARGCOLS = new Integer[]{60,400,120,180,120,100,140 };
			lp.NAME_COLS = new String[]{"Codice", "Ragione Sociale", "Codice Aziendale", "Indirizzo", "Città", "Partita IVA", "Codice Fiscale"};
			lp.DB_COLS = new String[]{"clifor_code", "clifor_ragsoc","clifor_macazi","clifor_ragind","clifor_ragcom","clifor_ragpiva","clifor_ragcf"};
			lp.ORDERBY = " ORDER BY clifor_code";
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista Fiere o Mercati", Clifor.TYPE_FOR, lp );
			if (valoresel.size()!=0){
				((MyTextField) txt_vett.get("anacap_fiera")).setMyText(valoresel.get("clifor_code"));
				settaText((Component) txt_vett.get("anacap_fiera"));
			}
		}
		});
		
		
		
		
		btn_vett.get("anacap_locstaz").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_locstaz")).requestFocusInWindow();
			HashMap<String, String> valoresel = Maclocstaz.lista(conn, gl.applic, null, null);
			if (valoresel.size()!=0){
				// A row with an empty code is ignored, so the field and its description label
				// change only together.
				if (!valoresel.get("maclocstaz_code").isEmpty()){
					((MyTextField) txt_vett.get("anacap_locstaz")).setText(valoresel.get("maclocstaz_code"));
					lbl_locstaz_des.setText(valoresel.get("maclocstaz_descript"));
				}
			}
		}
		});
		
		
		
		
		btn_vett.get("anacap_locstaz_stor").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_locstaz")).requestFocusInWindow();
			ListParams lp = new ListParams("macstorcapi");
			lp.LARGCOLS = new Integer[]{70,160,160,250};
			lp.NAME_COLS = new String[]{"Specie", "Codice Capo", "Data ingresso", "Localita stazionamento"};
			lp.DB_COLS = new String[]{"macstorcapi_specie", "macstorcapi_codcapo","macstorcapi_dtmodif","maclocstaz_descript"};
			// LEFT JOIN keeps history rows whose station code has no match in maclocstaz. Those
			// rows show an empty description.
			lp.JOIN = " LEFT JOIN maclocstaz ON macstorcapi_locstaz = maclocstaz_code";
			HashMap<String, String> valoresel = Macstorcapi.lista(conn, gl.applic, null,  
					((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem().toString(),
					((MyTextField) txt_vett.get("anacap_codcapo")).getText(),
					((MyTextField) txt_vett.get("anacap_anno")).getText(),
					((MyTextField) txt_vett.get("anacap_numint")).getInt(),
					lp);
			if (valoresel.size()!=0){
				if (!valoresel.get("macstorcapi_codcapo").isEmpty()){
				}
			}
		}
		});
		
		
		
		
		btn_vett.get("anacap_catspec").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_catspec")).requestFocusInWindow();
			// The category list is filtered by the species currently selected in the combo.
			HashMap<String, String> valoresel = Maccatspe.lista(conn, gl.applic, null, 
					((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem().toString(), null);
			if (valoresel.size()!=0){
				if (!valoresel.get("maccatspe_codecatspe").isEmpty()){
					((MyTextField) txt_vett.get("anacap_catspec")).setText(valoresel.get("maccatspe_codecatspe"));
					lbl_catspec_des.setText(valoresel.get("maccatspe_descript"));
				}
			}
		}
		});
		
		
		
		
		btn_vett.get("anacap_razza").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_razza")).requestFocusInWindow();
			// The breed list is filtered by the selected species, the same way as the category
			// list.
			HashMap<String, String> valoresel = Macrazze.lista(conn, gl.applic, null, 
					((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem().toString(), null);
			if (valoresel.size()!=0){
				if (!valoresel.get("macrazze_coderazza").isEmpty()){
					((MyTextField) txt_vett.get("anacap_razza")).setText(valoresel.get("macrazze_coderazza"));
					lbl_razza_des.setText(valoresel.get("macrazze_descript"));
				}
			}
		}
		});
		
		
		
		
		cmb_vett.get("anacap_sesso").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Only in modify mode. In other modes a change of sex leaves the feeding cost as it
			// is.
			if (baseform.getOpenMode() != Globs.MODE_MOD)		//>> solo in modo modifica
				return;
			((MyComboBox) cmb_vett.get("anacap_sesso")).hidePopup();
			// The default button is opt[1] ("No"). Only index 0 ("Si") goes on to overwrite the
			// cost.
			Object[] opt = {"    Si    ", "    No    "};
			int retmsg = Globs.optbox(context, "Attenzione",  
				"Si desidera aggiornare il costo di alimentazione giornaliera dalla tabella specie animali?",  
				JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
			if (retmsg != 0)
				return;
			ResultSet macspecie = Macspecie.findrecord(conn, 
					((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem().toString());
			// A null result set leaves the cost field unchanged.
			if (macspecie != null) {
				try {
					// Index 0 takes macspecie_costoalim and index 1 takes macspecie_costoalim_f.
					// Any other index, including -1 for no selection, writes nothing.
					if (((MyComboBox) cmb_vett.get("anacap_sesso")).getSelectedIndex() == 0) {
						((MyTextField) txt_vett.get("anacap_costoalim")).setMyText(macspecie.getString("macspecie_costoalim"));
					} else if (((MyComboBox) cmb_vett.get("anacap_sesso")).getSelectedIndex() == 1) {
						((MyTextField) txt_vett.get("anacap_costoalim")).setMyText(macspecie.getString("macspecie_costoalim_f"));
					}
				} catch (SQLException err) {
					// Read errors are reported to the user. The finally block still closes the
					// result set.
					Globs.gest_errore(context, err, true, false);
				}
				finally {
					try {
						macspecie.close();
					} catch (SQLException err) {
						// A failure to close is only printed, and the user is not told.
						err.printStackTrace();
					}
				}
			}
		}
		});
		
		
		
		
		btn_vett.get("anacap_dtparto").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_dtparto")).requestFocusInWindow();
			HashMap<String, String> valoresel = Macparti.lista(conn, gl.applic, null, 
					((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem().toString(),
					((MyTextField) txt_vett.get("anacap_codcapo")).getText(),
					((MyTextField) txt_vett.get("anacap_anno")).getText(),
					((MyTextField) txt_vett.get("anacap_numint")).getInt(),
					null);
			if (valoresel.size()!=0){
				if (!valoresel.get("macparti_codcapo").isEmpty()){
					// The six key=value pairs joined by '~' identify one birth record. For
					// example, specie S, codcapo C and numprogr 1 give
					// "macparti_specie=S~macparti_codcapo=C~...~macparti_numprogr=1".
					String PAR_FIXKEYS =  "macparti_specie"+"="+valoresel.get("macparti_specie")+"~"+
					"macparti_codcapo"+"="+valoresel.get("macparti_codcapo")+"~"+
					"macparti_anno"+"="+valoresel.get("macparti_anno")+"~"+
					"macparti_numint"+"="+valoresel.get("macparti_numint")+"~"+
					"macparti_dtparto"+"="+valoresel.get("macparti_dtparto")+"~"+
					"macparti_numprogr"+"="+valoresel.get("macparti_numprogr");
					// mac0500 opens as a dialog on exactly the record chosen from the list.
					MyClassLoader.execPrg(context, "mac0500", Gest_Lancio.PAR_FIXKEYS + "=" + PAR_FIXKEYS, Gest_Lancio.VISMODE_DLG);
				}
			}
		}
		});
		
		
		
		
		btn_vett.get("anacap_dtfarm").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_dtparto")).requestFocusInWindow();
			// The selection returned by this list is not used, so the list is only for viewing
			// movements.
			Macfarmmov.lista(conn, gl.applic, null, 
					((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem().toString(),
					((MyTextField) txt_vett.get("anacap_codcapo")).getText(),
					((MyTextField) txt_vett.get("anacap_anno")).getText(),
					((MyTextField) txt_vett.get("anacap_numint")).getInt(),
					null);
		}
		});
		
		
		
		btn_vett.get("anacap_macell").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_macell")).requestFocusInWindow();
			// Slaughterers are picked from the TYPE_FOR list with default columns. Here the label
			// is filled directly from clifor_ragsoc instead of through settaText.
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista macellatori", Clifor.TYPE_FOR, null );
			if (valoresel.size()!=0){
				((MyTextField) txt_vett.get("anacap_macell")).setText(valoresel.get("clifor_code"));
				lbl_macell_des.setText(valoresel.get("clifor_ragsoc"));
			}
		}
		});
		
		
		
		btn_vett.get("anacap_matmac").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_matmac")).requestFocusInWindow();
			// The three mattatoi fields share the same list, and each writes only its own field
			// and label.
			HashMap<String, String> valoresel = Tabmat.lista(conn, gl.applic, "Lista mattatoi", null );
			if (valoresel.size()!=0){
				if (!valoresel.get("tabmat_code").isEmpty()){
					((MyTextField) txt_vett.get("anacap_matmac")).setText(valoresel.get("tabmat_code"));
					lbl_matmac_des.setText(valoresel.get("tabmat_ragsoc"));
				}
			}
		}
		});
		
		
		btn_vett.get("anacap_matsez").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_matsez")).requestFocusInWindow();
			HashMap<String, String> valoresel = Tabmat.lista(conn, gl.applic, "Lista mattatoi", null );
			if (valoresel.size()!=0){
				if (!valoresel.get("tabmat_code").isEmpty()){
					((MyTextField) txt_vett.get("anacap_matsez")).setText(valoresel.get("tabmat_code"));
					lbl_matsez_des.setText(valoresel.get("tabmat_ragsoc"));
				}
			}
		}
		});
		
		
		
		btn_vett.get("anacap_matlav").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_matlav")).requestFocusInWindow();
			HashMap<String, String> valoresel = Tabmat.lista(conn, gl.applic, "Lista mattatoi", null );
			if (valoresel.size()!=0){
				if (!valoresel.get("tabmat_code").isEmpty()){
					((MyTextField) txt_vett.get("anacap_matlav")).setText(valoresel.get("tabmat_code"));
					lbl_matlav_des.setText(valoresel.get("tabmat_ragsoc"));
				}
			}
		}
		});
		
		
		
		btn_vett.get("anacap_clivivo").addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			((MyTextField) txt_vett.get("anacap_clivivo")).requestFocusInWindow();
			// Unlike the other clifor lookups, this one lists customers (TYPE_CLI).
			HashMap<String, String> valoresel = Clifor.lista(conn, gl.applic, "Lista Clienti", Clifor.TYPE_CLI, null );
			if (valoresel.size()!=0){
				((MyTextField) txt_vett.get("anacap_clivivo")).setText(valoresel.get("clifor_code"));
				lbl_clivivo_des.setText(valoresel.get("clifor_ragsoc"));
			}
		}
		});
		
		
		
		
		// The handler fires on every selection change. Only while creating or duplicating is
		// numint recomputed for the new species, so an existing record's key is never altered
		// here.
		cmb_vett.get("anacap_specie").addActionListener(new ActionListener() {	//>> scatta al cambiare del valore del combo
		public void actionPerformed(ActionEvent evt) {
			if ((baseform.getOpenMode() == Globs.MODE_NEW) || (baseform.getOpenMode() == Globs.MODE_DUP)) {
				aggiorna_numint();
			} 
		}
		});
		
		// Enter moves through the key fields in order: specie, codcapo, anno, numint. On the last
		// one, checkChiavi runs.
		cmb_vett.get("anacap_specie").addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				((MyTextField) txt_vett.get("anacap_codcapo")).requestFocusInWindow();
			}
		}
		public void keyTyped(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {}
		});
		
		txt_vett.get("anacap_codcapo").addFocusListener(focusListener);

		txt_vett.get("anacap_codcapo").addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				((MyTextField) txt_vett.get("anacap_anno")).requestFocusInWindow();
			}
		}
		public void keyTyped(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {}
		});
		
		txt_vett.get("anacap_anno").addFocusListener(focusListener);
		
		txt_vett.get("anacap_anno").addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				// When numint is disabled, Enter on anno checks the key at once, so it is never
				// skipped.
				if (((MyTextField) txt_vett.get("anacap_numint")).isEnabled()) {
				  ((MyTextField) txt_vett.get("anacap_numint")).requestFocusInWindow();
				} else {
				  checkChiavi();
				}
			}
		}
		public void keyTyped(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {}
		});
		
		txt_vett.get("anacap_numint").addFocusListener(focusListener);

		txt_vett.get("anacap_numint").addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				checkChiavi();
			}
		}
		public void keyTyped(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {}
		});

		// Each lookup field is paired with its list button and the toolbar's btntb_progext. Every
		// field with a list button above needs a line here.
		Globs.gest_event(txt_vett.get("anacap_allevnasc"), btn_vett.get("anacap_allevnasc"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_allevingr"), btn_vett.get("anacap_allevingr"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_propr"), btn_vett.get("anacap_propr"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_rifsogg"), btn_vett.get("anacap_rifsogg"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_fiera"), btn_vett.get("anacap_fiera"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_locstaz"), btn_vett.get("anacap_locstaz"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_catspec"), btn_vett.get("anacap_catspec"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_razza"), btn_vett.get("anacap_razza"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_dtparto"), btn_vett.get("anacap_dtparto"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_macell"), btn_vett.get("anacap_macell"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_matmac"), btn_vett.get("anacap_matmac"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_matsez"), btn_vett.get("anacap_matsez"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_matlav"), btn_vett.get("anacap_matlav"), baseform.getToolBar().btntb_progext);
		Globs.gest_event(txt_vett.get("anacap_clivivo"), btn_vett.get("anacap_clivivo"), baseform.getToolBar().btntb_progext);
	}

	/**
	 * Shared focus handler. On focus loss, settaStato runs only for the anacap_dtmac field,
	 * matched by identity with ==. settaText runs for every component.
	 */
	class MyFocusListener implements FocusListener {
	public void focusGained(FocusEvent event) {}
	public void focusLost(FocusEvent event) {
		MyTextField obj = null;
		// Sources that are not a MyTextField skip the settaStato check but still reach settaText.
		if (event.getSource() instanceof MyTextField) {
			obj = (MyTextField) event.getSource();
		}
		if ((obj != null) && (obj == txt_vett.get("anacap_dtmac"))) {
			settaStato();
		}
		settaText(event.getComponent());
	}
	}
}
