package program.globs.componenti;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Pannello di avanzamento di un'elaborazione: tre righe di messaggio (0, 1, 2), la barra e il
 * pulsante Annulla. Resta nascosto fino a init() e si nasconde con finish(). Il pulsante, salvo
 * listener diversi messi dal chiamante, alza il flag di annullamento letto con isCancel().
 */
public class MyProgressPanel extends MyPanel {
	private static final long serialVersionUID = 1L;
	private JLabel[] mex = new JLabel[3];
	private JProgressBar bar = new JProgressBar();
	public MyButton btn_annulla = null;
	private volatile boolean cancel = false;

	public MyProgressPanel(JComponent parent) {
		super(parent, null, null);
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		for (int x = 0; x < mex.length; x++) {
			MyPanel pnl = new MyPanel(this, new FlowLayout(FlowLayout.CENTER, 5, 2), null);
			mex[x] = new JLabel(" ");
			pnl.add(mex[x]);
			// The bar and the button sit between the first message and the other two.
			if (x == 0) {
				MyPanel pnl_bar = new MyPanel(this, new BorderLayout(5, 0), null);
				pnl_bar.add(bar, BorderLayout.CENTER);
				btn_annulla = new MyButton(null, 1, 10, "no.png", "Annulla", "Annulla l'elaborazione", 0);
				btn_annulla.setDimFromFont(btn_annulla.getFont());
				pnl_bar.add(btn_annulla, BorderLayout.EAST);
			}
		}
		btn_annulla.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCancel(true);
			}
		});
		setVisible(false);
	}

	/**
	 * Prepara e mostra il pannello: limiti e valore della barra, barra indeterminata (senza
	 * percentuale) e flag di annullamento azzerato. Lo stato di setCancelEnabled resta com'e'.
	 */
	public void init(int min, int max, int value, boolean indeterminate) {
		cancel = false;
		bar.setMinimum(min);
		bar.setMaximum(max);
		bar.setValue(value);
		bar.setIndeterminate(indeterminate);
		bar.setStringPainted(!indeterminate);
		for (JLabel lbl : mex)
			lbl.setText(" ");
		setVisible(true);
		revalidate();
	}

	/**
	 * Testo della riga di messaggio num (0, 1 o 2).
	 */
	public void setmex(int num, String text) {
		mex[num].setText(text == null || text.isEmpty() ? " " : text);
	}

	public void setval(int value) {
		bar.setValue(value);
	}

	public void setval(Integer value) {
		bar.setValue(value);
	}

	/**
	 * Fine elaborazione: ferma la barra e nasconde il pannello.
	 */
	public void finish() {
		bar.setIndeterminate(false);
		setVisible(false);
		revalidate();
	}

	/**
	 * Segnala l'annullamento all'elaborazione in corso.
	 */
	public void cancel() {
		setCancel(true);
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancelEnabled(boolean enabled) {
		btn_annulla.setEnabled(enabled);
	}
}
