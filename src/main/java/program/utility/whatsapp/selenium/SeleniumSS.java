package program.utility.whatsapp.selenium;

import java.awt.Component;

import javax.swing.JOptionPane;

import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * The WhatsApp Web session driven through a browser (Globs.selwa). No browser session can be run
 * here, so none is ever started and opening a chat only tells the user that it is not available.
 */
public class SeleniumSS {
	private MyHashMap account = null;

	/**
	 * The whatsappacc row of the session.
	 */
	public MyHashMap getAccount() {
		return account;
	}

	/**
	 * Opens the chat with the number inside the session window.
	 */
	public void showChat(String number) {
		nonDisponibile(Globs.MENUFRAME, number);
	}

	/**
	 * values holds the name ("destdes") and number ("destnum") of the chat to open; applic is the
	 * calling application and account the WhatsApp account to use.
	 */
	public static void showDialog(Component parent, String applic, MyHashMap account, MyHashMap values) {
		nonDisponibile(parent, values.getString("destdes") + " (" + values.getString("destnum") + ")");
	}

	private static void nonDisponibile(Component parent, String dest) {
		Globs.mexbox(parent, "Attenzione", "Sessione WhatsApp Web non disponibile: impossibile aprire la chat con " + dest + ".",
				JOptionPane.WARNING_MESSAGE, false);
	}
}
