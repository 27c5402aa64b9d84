package program.globs;

import java.util.HashMap;

import javax.swing.JDialog;

/**
 * Dialog of the record layout of a telematic file: the program fills vettdf with the values of the
 * layout's fixed records and vettdc with those of its cyclic records, by parameter name.
 */
public class Popup_Flussi extends JDialog {
	private static final long serialVersionUID = 1L;

	public HashMap<String, String> vettdf = new HashMap<String, String>();
	public HashMap<String, String> vettdc = new HashMap<String, String>();
}
