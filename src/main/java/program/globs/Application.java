package program.globs;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyPassField;
import program.globs.componenti.MyRadioButton;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;

/**
 * Base di ogni programma: il pannello che MyClassLoader apre in un tab o in un dialog. I
 * componenti del programma stanno nelle mappe *_vett con il nome del campo (di solito la colonna
 * del database) come chiave.
 */
public abstract class Application extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Il componente del programma (il programma stesso). */
	public Application context = this;
	public Gest_Lancio gl = null;
	public Gest_Color gc = null;
	public Gest_Table gest_table = null;

	public HashMap<String, MyLabel> lbl_vett = new LinkedHashMap<String, MyLabel>();
	public HashMap<String, MyTextField> txt_vett = new LinkedHashMap<String, MyTextField>();
	public HashMap<String, MyTextArea> txa_vett = new LinkedHashMap<String, MyTextArea>();
	public HashMap<String, MyButton> btn_vett = new LinkedHashMap<String, MyButton>();
	public HashMap<String, MyComboBox> cmb_vett = new LinkedHashMap<String, MyComboBox>();
	public HashMap<String, MyCheckBox> chk_vett = new LinkedHashMap<String, MyCheckBox>();
	public HashMap<String, MyRadioButton> rad_vett = new LinkedHashMap<String, MyRadioButton>();
	public HashMap<String, MyPanel> pnl_vett = new LinkedHashMap<String, MyPanel>();
	public HashMap<String, MyPassField> txp_vett = new LinkedHashMap<String, MyPassField>();

	// ultimo campo che ha avuto il fuoco
	private Component compFocus = null;

	/** Richiamata al cambio di fuoco di un campo (null = tutti i campi). */
	public abstract void settaText(Component comp);

	/** Abilita i componenti secondo lo stato del form. */
	public abstract void settaStato();

	/** Porta il form nel modo openmode; con settaval carica i campi dalla riga della lista. */
	public abstract void settacampi(int openmode, boolean settaval);

	public abstract Boolean checkChiavi();

	public abstract Boolean checkDati();

	/** Scrive i dati del form nel database. */
	public Boolean scriviDB() {
		return false;
	}

	/** Stampa o esporta verso la destinazione (Print_Export.EXP_*). */
	public Boolean stampa(String destin) {
		return false;
	}

	/** Valori iniziali dei campi. */
	public void settaPredef() {
	}

	public abstract void settaeventi();

	public abstract void initialize();

	/** Chiude il programma. */
	public abstract void finalize();

	/** Il campo che aveva il fuoco prima del pulsante premuto. */
	public Component getCompFocus() {
		return compFocus;
	}

	/**
	 * Tutti i campi registrano il fuoco per getCompFocus; quelli fuori da keys (i campi dati)
	 * ricevono anche il listener fl.
	 */
	void setDatiFocus(FocusListener fl, Container keys) {
		FocusListener rec = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				compFocus = e.getComponent();
			}
		};
		for (Map<String, ? extends Component> vett : Arrays.<Map<String, ? extends Component>>asList(txt_vett, txa_vett, cmb_vett, chk_vett, rad_vett, txp_vett)) {
			for (Component comp : vett.values()) {
				comp.addFocusListener(rec);
				if (keys == null || !SwingUtilities.isDescendingFrom(comp, keys)) comp.addFocusListener(fl);
			}
		}
	}
}
