package program.globs;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import program.db.generali.Lang;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyProgressPanel;
import program.globs.componenti.MyTextField;

/**
 * Form di gestione di una tabella: barra degli strumenti, pannello delle chiavi (panel_keys),
 * pannello dei dati (panel_corpo, o i tab creati con creapaneltabs) e sotto la lista dei record.
 */
public class Gest_Form {

	public MyPanel panel_keys = null;
	public MyPanel panel_dati = null;
	public MyPanel panel_corpo = null;
	public JScrollPane scrollpane_dati = null;
	public ArrayList<MyPanel> panel_tabs = new ArrayList<MyPanel>();
	public JTabbedPane tabbedpane = null;
	public MyProgressPanel progress = null;
	public Gest_Table gest_table = null;

	// stato dei campi chiave, dei campi dati e della lista; puli = campi da pulire
	public boolean stato_keys = false;
	public boolean stato_dati = false;
	public boolean stato_lista = false;
	public boolean puli = false;

	// nuovo/duplica: chiave gia' verificata
	boolean keyok = false;
	Component firstkey = null;
	private int openmode = Globs.MODE_VIS;
	private Application app = null;
	private Gest_Lancio gl = null;
	private Gest_ToolBar toolbar = null;

	public Gest_Form(Component context, Connection conn, ActionListener tblistener, Gest_Table gest_table, Gest_Lancio gl) {
		app = (Application) context;
		this.gest_table = gest_table;
		this.gl = gl;
		toolbar = new Gest_ToolBar(this, tblistener);
		panel_keys = new MyPanel(null, null, null);
		panel_keys.setLayout(new BoxLayout(panel_keys, BoxLayout.PAGE_AXIS));
		panel_corpo = new MyPanel(null, null, null);
		panel_corpo.setLayout(new BoxLayout(panel_corpo, BoxLayout.PAGE_AXIS));
		// panel_corpo resta alla sua larghezza, al centro
		MyPanel panel_centro = new MyPanel(null, new FlowLayout(FlowLayout.CENTER, 0, 0), null);
		panel_centro.add(panel_corpo);
		scrollpane_dati = new JScrollPane(panel_centro);
		scrollpane_dati.getVerticalScrollBar().setUnitIncrement(16);
		// un pannello aggiunto senza vincolo (il cruscotto di ges0400) va sopra i dati o i tab
		panel_dati = new MyPanel(null, new BorderLayout() {
			private static final long serialVersionUID = 1L;

			public void addLayoutComponent(Component comp, Object constraints) {
				super.addLayoutComponent(comp, constraints == null ? BorderLayout.NORTH : constraints);
			}
		}, null);
		panel_dati.add(scrollpane_dati, BorderLayout.CENTER);
		MyPanel panel_form = new MyPanel(null, new BorderLayout(), null);
		panel_form.add(panel_keys, BorderLayout.NORTH);
		panel_form.add(panel_dati, BorderLayout.CENTER);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel_form, new JScrollPane(gest_table.getTable()));
		split.setResizeWeight(0.7);
		progress = new MyProgressPanel(null);
		app.setLayout(new BorderLayout());
		app.add(toolbar, BorderLayout.NORTH);
		app.add(split, BorderLayout.CENTER);
		app.add(progress, BorderLayout.SOUTH);
		Toolkit.getDefaultToolkit().addAWTEventListener(modifica, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
	}

	/**
	 * Il record mostrato passa in modifica al primo tasto scritto in un suo campo o al primo clic
	 * su una sua casella, combo o tabella (nei dati o nei tab, non nel cruscotto).
	 */
	private AWTEventListener modifica = new AWTEventListener() {
		public void eventDispatched(AWTEvent e) {
			Component comp = (Component) e.getSource();
			boolean tasto = e.getID() == KeyEvent.KEY_TYPED && "\n\t\u001b".indexOf(((KeyEvent) e).getKeyChar()) < 0;
			boolean clic = e.getID() == MouseEvent.MOUSE_PRESSED && (comp instanceof JToggleButton || comp instanceof JTable || comp instanceof JComboBox || comp.getParent() instanceof JComboBox);
			if (openmode == Globs.MODE_VIS && gl.modifica && gest_table.getTable().getSelectedRow() >= 0 && comp.isEnabled() && (tasto || clic)
					&& (SwingUtilities.isDescendingFrom(comp, scrollpane_dati) || tabbedpane != null && SwingUtilities.isDescendingFrom(comp, tabbedpane)))
				app.settacampi(Globs.MODE_MOD, false);
		}
	};

	public Gest_ToolBar getToolBar() {
		return toolbar;
	}

	/**
	 * Imposta lo stato del form per il modo (Globs.MODE_*): in visualizzazione i dati della riga
	 * selezionata si possono cambiare (al primo cambiamento si passa in modifica), in nuovo/duplica
	 * prima si inserisce la chiave e poi i dati, in modifica la lista e' bloccata. Ritorna settaval
	 * (true = caricare i campi).
	 */
	public boolean setOpenMode(int mode, boolean settaval) {
		openmode = mode;
		boolean nuovo = mode == Globs.MODE_NEW || mode == Globs.MODE_DUP;
		if (!nuovo) keyok = false;
		stato_lista = mode == Globs.MODE_VIS || mode == Globs.MODE_VIS_PULI;
		boolean sel = gest_table.getTable().getSelectedRow() >= 0;
		stato_keys = nuovo && !keyok;
		stato_dati = (nuovo && keyok) || mode == Globs.MODE_MOD || (stato_lista && sel);
		puli = mode == Globs.MODE_VIS_PULI || (mode == Globs.MODE_NEW && !keyok);
		toolbar.check_nuovo = mode == Globs.MODE_NEW;
		toolbar.check_duplica = mode == Globs.MODE_DUP;
		gest_table.getTable().setEnabled(stato_lista);
		toolbar.btntb_nuovo.setEnabled(stato_lista && gl.inserimento);
		toolbar.btntb_duplica.setEnabled(stato_lista && sel && gl.inserimento);
		toolbar.btntb_salva.setEnabled(nuovo ? gl.inserimento : stato_dati && gl.modifica);
		toolbar.btntb_delete.setEnabled(stato_lista && sel && gl.cancellazione);
		toolbar.btntb_findlist.setEnabled(stato_lista);
		toolbar.btntb_first.setEnabled(stato_lista);
		toolbar.btntb_prev.setEnabled(stato_lista);
		toolbar.btntb_next.setEnabled(stato_lista);
		toolbar.btntb_last.setEnabled(stato_lista);
		toolbar.btntb_print.setEnabled(stato_lista);
		toolbar.btntb_lista.setEnabled(mode != Globs.MODE_VIS_NULL);
		return settaval;
	}

	public int getOpenMode() {
		return openmode;
	}

	/** Listener di fuoco dei campi dati (quelli fuori da panel_keys). */
	public void setDatiFocus(FocusListener fl) {
		app.setDatiFocus(fl, panel_keys);
	}

	/** Campo chiave che riceve il fuoco all'avvio e in nuovo/duplica. */
	public void setFirstKeyFocus(Component comp) {
		firstkey = comp;
		setFocus(comp);
	}

	public void setFocus(final Component comp) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				comp.requestFocusInWindow();
			}
		});
	}

	// fuoco al primo campo dati abilitato
	void setDatiFocus() {
		for (MyTextField txt : app.txt_vett.values()) {
			if (txt.isEnabled() && SwingUtilities.isDescendingFrom(txt, panel_dati)) {
				setFocus(txt);
				return;
			}
		}
	}

	/**
	 * Crea il tab numero index (con icona e titolo) nel tabbedpane del programma e il suo pannello
	 * in panel_tabs; panel_corpo resta sopra i tab.
	 */
	public void creapaneltabs(int index, Icon icon, String title) {
		if (scrollpane_dati.getParent() == panel_dati) panel_dati.add(scrollpane_dati, BorderLayout.NORTH);
		MyPanel panel = new MyPanel(null, null, null);
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel_tabs.add(index, panel);
		JScrollPane scroll = new JScrollPane(panel);
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		tabbedpane.insertTab(Lang.traduci(title), icon, scroll, null, index);
	}

	public void finalize() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(modifica);
		gest_table.finalize();
		toolbar.finalize();
	}
}
