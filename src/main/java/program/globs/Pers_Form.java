package program.globs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.sql.Connection;

import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import program.globs.componenti.MyPanel;
import program.globs.componenti.MyProgressPanel;

/**
 * Form libero di un programma: barra degli strumenti (Lis_Toolbar, con i pulsanti di stampa se
 * print), il pannello dei dati panel_corpo e la barra di avanzamento delle elaborazioni.
 */
public class Pers_Form {

	public MyPanel panel_dati = null;
	public MyPanel panel_corpo = null;
	public JScrollPane scrollpane_dati = null;
	public MyProgressPanel progress = null;

	protected Application app = null;
	private Lis_Toolbar toolbar = null;

	public Pers_Form(Component context, Connection conn, String progname, Application app, ActionListener tblistener, Gest_Lancio gl, boolean print) {
		this.app = app;
		toolbar = new Lis_Toolbar(conn, progname, tblistener, print);
		panel_corpo = new MyPanel(null, null, null);
		panel_corpo.setLayout(new BoxLayout(panel_corpo, BoxLayout.PAGE_AXIS));
		// panel_corpo resta alla sua larghezza, al centro
		MyPanel panel_centro = new MyPanel(null, new FlowLayout(FlowLayout.CENTER, 0, 0), null);
		panel_centro.add(panel_corpo);
		scrollpane_dati = new JScrollPane(panel_centro);
		scrollpane_dati.getVerticalScrollBar().setUnitIncrement(16);
		panel_dati = new MyPanel(null, new BorderLayout(), null);
		panel_dati.add(scrollpane_dati, BorderLayout.CENTER);
		progress = new MyProgressPanel(null);
		Container cont = (Container) context;
		cont.setLayout(new BorderLayout());
		cont.add(toolbar, BorderLayout.NORTH);
		cont.add(panel_dati, BorderLayout.CENTER);
		cont.add(progress, BorderLayout.SOUTH);
	}

	public Lis_Toolbar getToolBar() {
		return toolbar;
	}

	/** Listener di fuoco dei campi del programma. */
	public void setDatiFocus(FocusListener fl) {
		app.setDatiFocus(fl, null);
	}

	public void setFocus(final Component comp) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				comp.requestFocusInWindow();
			}
		});
	}
}
