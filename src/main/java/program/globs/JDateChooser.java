package program.globs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;

import program.db.generali.Lang;

/**
 * Finestra di scelta di una data (calendario del mese), di un'ora o di data e ora. mode: Globs.TYPE_DATE,
 * TYPE_TIME o TYPE_DATETIME. Il testo iniziale del campo, se valido, e' la scelta proposta.
 */
public class JDateChooser extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final String[] FMT_VIS = { "dd/MM/yyyy", "HH:mm", "dd/MM/yyyy HH:mm:ss" };
	private int mode = Globs.TYPE_DATE;
	private Calendar cal = Calendar.getInstance();
	private boolean textset = false;
	private boolean ok = false;
	private JLabel lbl_mese = new JLabel("", SwingConstants.CENTER);
	private JPanel pnl_days = new JPanel(new GridLayout(0, 7, 2, 2));
	private JSpinner spn_time = new JSpinner(new SpinnerDateModel());

	public JDateChooser(Window owner, String title, boolean modal, int mode, String text) {
		super(owner, Lang.traduci(title), modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
		this.mode = mode;
		SimpleDateFormat sdf = new SimpleDateFormat(mode == Globs.TYPE_TIME && text != null && text.length() == 8 ? "HH:mm:ss" : FMT_VIS[mode]);
		sdf.setLenient(false);
		try {
			if (text != null && !text.isEmpty()) {
				cal.setTime(sdf.parse(text));
				textset = true;
			}
		} catch (ParseException e) {
		}
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		if (mode != Globs.TYPE_TIME) {
			JPanel pnl_nav = new JPanel(new BorderLayout());
			pnl_nav.add(navButton("<", -1), BorderLayout.WEST);
			pnl_nav.add(lbl_mese, BorderLayout.CENTER);
			pnl_nav.add(navButton(">", 1), BorderLayout.EAST);
			panel.add(pnl_nav, BorderLayout.NORTH);
			panel.add(pnl_days, BorderLayout.CENTER);
		}
		if (mode != Globs.TYPE_DATE) {
			spn_time.setEditor(new JSpinner.DateEditor(spn_time, mode == Globs.TYPE_TIME ? "HH:mm" : "HH:mm:ss"));
			panel.add(spn_time, mode == Globs.TYPE_TIME ? BorderLayout.CENTER : BorderLayout.SOUTH);
		}
		JPanel pnl_btn = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		JButton btn_ok = new JButton(Lang.traduci("Conferma"));
		JButton btn_annulla = new JButton(Lang.traduci("Annulla"));
		btn_ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});
		btn_annulla.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		pnl_btn.add(btn_ok);
		pnl_btn.add(btn_annulla);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(pnl_btn, BorderLayout.SOUTH);
		spn_time.setValue(cal.getTime());
		refresh();
		getRootPane().setDefaultButton(btn_ok);
	}

	// Pulsante che sposta il calendario di step mesi.
	private JButton navButton(String text, final int step) {
		JButton btn = new JButton(text);
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cal.add(Calendar.MONTH, step);
				refresh();
			}
		});
		return btn;
	}

	/**
	 * Ridisegna il mese di cal: intestazione dei giorni da lunedi', un pulsante per giorno con il
	 * giorno scelto disabilitato. Un clic sceglie il giorno; con la sola data conferma subito.
	 */
	private void refresh() {
		if (mode == Globs.TYPE_TIME) {
			pack();
			return;
		}
		lbl_mese.setText(new SimpleDateFormat("MMMM yyyy").format(cal.getTime()));
		pnl_days.removeAll();
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int x = 0; x < 7; x++)
			pnl_days.add(new JLabel(names[(x + 1) % 7 + 1], SwingConstants.CENTER));
		Calendar first = (Calendar) cal.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Blank cells before day 1: Monday is the first column.
		for (int x = 0; x < (first.get(Calendar.DAY_OF_WEEK) + 5) % 7; x++)
			pnl_days.add(new JLabel());
		for (int day = 1; day <= cal.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			final int sel = day;
			JButton btn = new JButton(String.valueOf(day));
			btn.setMargin(new Insets(1, 1, 1, 1));
			btn.setEnabled(day != cal.get(Calendar.DAY_OF_MONTH));
			btn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cal.set(Calendar.DAY_OF_MONTH, sel);
					if (JDateChooser.this.mode == Globs.TYPE_DATE)
						confirm();
					else
						refresh();
				}
			});
			pnl_days.add(btn);
		}
		pnl_days.revalidate();
		pack();
	}

	// Conferma: prende l'ora dallo spinner e chiude la finestra.
	private void confirm() {
		if (mode != Globs.TYPE_DATE) {
			Calendar time = Calendar.getInstance();
			time.setTime((Date) spn_time.getValue());
			for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND })
				cal.set(field, time.get(field));
		}
		ok = true;
		dispose();
	}

	/**
	 * Scelta proposta all'apertura, quando il testo del campo non ne da' una valida.
	 */
	public void setCalendar(Calendar calendar) {
		if (textset || calendar == null)
			return;
		cal = (Calendar) calendar.clone();
		spn_time.setValue(cal.getTime());
		refresh();
	}

	public void setVisible(boolean visible) {
		if (visible)
			setLocationRelativeTo(getOwner());
		super.setVisible(visible);
	}

	public boolean isOkPressed() {
		return ok;
	}

	/**
	 * La scelta come testo per MyTextField.setMyText: data "gg/mm/aaaa", ora "hh:mm", data e ora
	 * nel formato del database "aaaa-mm-gg hh:mm:ss".
	 */
	public String getDate() {
		return new SimpleDateFormat(mode == Globs.TYPE_DATE ? FMT_VIS[0] : mode == Globs.TYPE_TIME ? FMT_VIS[1] : "yyyy-MM-dd HH:mm:ss").format(cal.getTime());
	}
}
