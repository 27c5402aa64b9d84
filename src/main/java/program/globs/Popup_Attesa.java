/*
 * Shows a waiting dialog while a background job runs, with two message labels, an indeterminate
 * bar and an Annulla button. The caller builds it, calls start, lets the job read isCancel, and
 * disposes it when the job ends.
 */
package program.globs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;
import javax.swing.SwingConstants;

import program.db.generali.Lang;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;

/**
 * Finestra di attesa di un'elaborazione in background: due righe di messaggio, una barra
 * indeterminata e il pulsante Annulla, che alza isCancel. La chiude chi l'ha aperta (dispose).
 */
public class Popup_Attesa extends JDialog {
	private static final long serialVersionUID = 1L;
	public MyLabel up_label = null;
	public MyLabel dw_label = null;
	public MyButton btn_annulla = null;
	/**
	 * Volatile because the button sets it on the event thread while the background job reads it
	 * from another thread.
	 */
	public volatile boolean isCancel = false;

	public Popup_Attesa(Connection conn, String applic, String title) {
		setTitle(Lang.traduci(title == null ? "Attendere" : title));
		// The window's X does nothing, so the dialog cannot vanish while the job is still running.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		MyPanel panel = new MyPanel(null, new BorderLayout(5, 5), null);
		MyPanel pnl_mex = new MyPanel(panel, BorderLayout.NORTH, null, null);
		pnl_mex.setLayout(new BoxLayout(pnl_mex, BoxLayout.PAGE_AXIS));
		up_label = new MyLabel(new MyPanel(pnl_mex, new FlowLayout(FlowLayout.CENTER, 5, 5), null), 1, 50, "", SwingConstants.CENTER, null);
		dw_label = new MyLabel(new MyPanel(pnl_mex, new FlowLayout(FlowLayout.CENTER, 5, 5), null), 1, 50, "", SwingConstants.CENTER, null);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		panel.add(bar, BorderLayout.CENTER);
		btn_annulla = new MyButton(new MyPanel(panel, BorderLayout.SOUTH, new FlowLayout(FlowLayout.CENTER, 5, 5), null), 1, 12, "no.png", "Annulla", null, 0);
		btn_annulla.setDimFromFont(btn_annulla.getFont());
		btn_annulla.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Annulla only raises the flag and leaves the dialog open; the job must check it
				// and stop itself.
				isCancel = true;
			}
		});
		getContentPane().add(panel);
		new Gest_Color(applic).setComponents(this);
		pack();
		// With a null argument the dialog is centred on the screen.
		setLocationRelativeTo(null);
	}

	/**
	 * Mostra la finestra; modal la rende modale, cosi' la chiamata attende la sua chiusura.
	 */
	public void start(boolean modal) {
		// When modal, setVisible blocks the calling thread until dispose, so the job must run on
		// another thread; when modeless it returns at once.
		setModalityType(modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
		setVisible(true);
	}
}
