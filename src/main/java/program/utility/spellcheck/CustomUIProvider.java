package program.utility.spellcheck;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

/**
 * Interfaccia da implementare per fornire
 * i componenti UI del dialogo di spellcheck.
 **/
public interface CustomUIProvider {
	/**
	 * Restituisce il pulsante desiderato
	 * 
	 * @param name nome del pulsante desiderato.
	 **/
	JButton getButton(String name);
	
	JTextField getTextField();
	
	/**
	 * Like getButton, the label is chosen by name; the text field and list take none.
	 */
	JLabel getLabel(String name);
	
	JList getList();
}
