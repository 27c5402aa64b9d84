package program.globs;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import program.db.generali.Lang;
import program.globs.componenti.MyPanel;

/**
 * Form di stampa di un programma: i filtri in panel_corpo (o nei tab creati con creapaneltabs),
 * i pulsanti di stampa/esportazione e il layout di stampa nella barra degli strumenti.
 */
public class Lis_Form extends Pers_Form {

	public ArrayList<MyPanel> panel_tabs = new ArrayList<MyPanel>();
	public JTabbedPane tabbedpane = null;
	/** Campi abilitati (false durante la stampa). */
	public boolean stato_dati = true;

	public Lis_Form(Connection conn, String progname, Application app, ActionListener tblistener, Gest_Lancio gl) {
		super(app, conn, progname, app, tblistener, gl, true);
	}

	/**
	 * MODE_PRINT (stampa in corso) e MODE_VIS_NULL disabilitano campi e pulsanti, gli altri modi
	 * li abilitano. Ritorna settaval (true = ricaricare i campi).
	 */
	public boolean setOpenMode(int mode, boolean settaval) {
		stato_dati = mode != Globs.MODE_PRINT && mode != Globs.MODE_VIS_NULL;
		getToolBar().setStato(stato_dati);
		return settaval;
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
}
