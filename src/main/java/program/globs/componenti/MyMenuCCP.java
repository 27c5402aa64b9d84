package program.globs.componenti;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

import program.db.generali.Lang;

/**
 * Menu a comparsa Taglia / Copia / Incolla del campo di testo, aperto con il tasto destro.
 */
public class MyMenuCCP extends JPopupMenu {
	private static final long serialVersionUID = 1L;
	private JTextComponent comp = null;
	private JMenuItem mnu_cut = new JMenuItem(Lang.traduci("Taglia"));
	private JMenuItem mnu_copy = new JMenuItem(Lang.traduci("Copia"));
	private JMenuItem mnu_paste = new JMenuItem(Lang.traduci("Incolla"));

	public MyMenuCCP(JTextComponent comp) {
		this.comp = comp;
		add(mnu_cut);
		add(mnu_copy);
		add(mnu_paste);
		ActionListener act = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == mnu_cut)
					MyMenuCCP.this.comp.cut();
				else if (e.getSource() == mnu_copy)
					MyMenuCCP.this.comp.copy();
				else
					MyMenuCCP.this.comp.paste();
			}
		};
		mnu_cut.addActionListener(act);
		mnu_copy.addActionListener(act);
		mnu_paste.addActionListener(act);
		// Items are enabled on opening: cut and copy need a selection, cut and paste an editable field.
		addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				boolean sel = MyMenuCCP.this.comp.getSelectionStart() != MyMenuCCP.this.comp.getSelectionEnd();
				boolean edit = MyMenuCCP.this.comp.isEditable() && MyMenuCCP.this.comp.isEnabled();
				mnu_cut.setEnabled(sel && edit);
				mnu_copy.setEnabled(sel);
				mnu_paste.setEnabled(edit);
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		// The component opens the menu itself, so no mouse listener is added (MyTextField.setFormat
		// replaces the first mouse listener of the field).
		comp.setComponentPopupMenu(this);
	}
}
