package program.globs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.text.JTextComponent;

import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;

/**
 * Colori e font delle maschere di un'applicazione (quelli predefiniti: nessuna tabella dei colori
 * e' descritta da questo codice).
 */
public class Gest_Color {

	/** Colore di un valore positivo / corretto (es. peso stabile). */
	public static final Color DEFCOL_VALPOS = new Color(0, 160, 0);
	/** Colore di un valore negativo / errato (es. bilancia non collegata). */
	public static final Color DEFCOL_VALNEG = new Color(220, 0, 0);

	public VettCol vettcol = new VettCol();

	public Gest_Color(String applic) {
		vettcol.put("tabcol_colbg_form", new Color(238, 238, 238));
		vettcol.put("tabcol_colbg_label", new Color(238, 238, 238));
		vettcol.put("tabcol_colbg_field", Color.WHITE);
		vettcol.put("tabcol_colbg_fieldfocus", new Color(255, 255, 200));
		vettcol.put("tabcol_colbg_grid", Color.WHITE);
		vettcol.put("tabcol_colfg_grid", Color.BLACK);
		vettcol.put("tabcol_colbg_gridfocus", new Color(184, 207, 229));
		vettcol.put("tabcol_colfg_gridfocus", Color.BLACK);
		vettcol.put("tabcol_colbg_gridcellfocus", new Color(255, 255, 200));
		vettcol.put("tabcol_colfg_gridcellfocus", Color.BLACK);
		vettcol.put("tabcol_colbd_gridcellfocus", new Color(99, 130, 191));
		vettcol.put("tabcol_colbg_tbar", new Color(220, 228, 238));
		vettcol.put("tabcol_fontname_tbar", new Font(Font.DIALOG, Font.BOLD, 12));
	}

	/**
	 * Colora il contenitore e tutti i componenti che contiene (pannelli, etichette con bordo, campi,
	 * combo, tabelle, barre strumenti).
	 */
	public void setComponents(Container cont) {
		setColors(cont);
		for (Component comp : cont.getComponents()) {
			if (comp instanceof Container)
				setComponents((Container) comp);
			else
				setColors(comp);
		}
	}

	private void setColors(Component comp) {
		// i campi prendono la dimensione dal font, per righe e colonne
		if (comp instanceof MyTextField) ((MyTextField) comp).setDimFromFont(comp.getFont());
		if (comp instanceof MyTextArea) ((MyTextArea) comp).setDimFromFont(comp.getFont());
		if (comp instanceof JToolBar)
			comp.setBackground(vettcol.getColor("tabcol_colbg_tbar"));
		else if (comp instanceof JPanel)
			comp.setBackground(vettcol.getColor("tabcol_colbg_form"));
		else if (comp instanceof JLabel && ((JLabel) comp).isOpaque())
			comp.setBackground(vettcol.getColor("tabcol_colbg_label"));
		else if (comp instanceof JTextComponent && ((JTextComponent) comp).isEditable() || comp instanceof JComboBox)
			comp.setBackground(vettcol.getColor("tabcol_colbg_field"));
		else if (comp instanceof AbstractButton && !(comp instanceof JButton))
			comp.setBackground(vettcol.getColor("tabcol_colbg_form"));
		else if (comp instanceof JTable) {
			JTable table = (JTable) comp;
			table.setBackground(vettcol.getColor("tabcol_colbg_grid"));
			table.setForeground(vettcol.getColor("tabcol_colfg_grid"));
			table.setSelectionBackground(vettcol.getColor("tabcol_colbg_gridfocus"));
			table.setSelectionForeground(vettcol.getColor("tabcol_colfg_gridfocus"));
		}
	}

	/**
	 * Colori (chiavi tabcol_col...) e font (chiavi tabcol_fontname...) per nome di colonna.
	 */
	public static class VettCol extends HashMap<String, Object> {
		private static final long serialVersionUID = 1L;

		public Color getColor(String key) {
			return (Color) get(key);
		}

		public Font getFont(String key) {
			return (Font) get(key);
		}
	}
}
