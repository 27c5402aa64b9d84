package program;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;

import program.globs.Application;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyClassLoader;
import program.vari.Main;

/**
 * Base of the tests: starts the program as Main does (settings, database, user admin, company,
 * main window) and answers the message and option dialogs the program shows, recording their
 * texts.
 */
public abstract class ProgramTest {
	/** Texts of the dialogs shown, in order. */
	protected static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());
	/** Buttons to press in the next option dialogs, in order; with none left a dialog is closed. */
	protected static final ConcurrentLinkedDeque<String> ANSWERS = new ConcurrentLinkedDeque<String>();

	@BeforeAll
	static void start() throws Exception {
		if (Globs.MENUFRAME != null) return;
		assertTrue(Main.init("program.properties"));
		assertNull(Main.login("admin", "admin"));
		SwingUtilities.invokeAndWait(Main::creaFinestra);
		Thread watcher = new Thread(ProgramTest::answerDialogs);
		watcher.setDaemon(true);
		watcher.start();
	}

	private static void answerDialogs() {
		while (true) {
			try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class) : null;
				if (pane == null || pane.getValue() != JOptionPane.UNINITIALIZED_VALUE) continue;
				MESSAGES.add(String.valueOf(pane.getMessage()));
				Object value = JOptionPane.CLOSED_OPTION;
				String answer = ANSWERS.poll();
				// "Button|text": types text into the dialog's first text field, then presses Button
				final String typed = answer != null && answer.contains("|") ? answer.substring(answer.indexOf('|') + 1) : null;
				if (typed != null) answer = answer.substring(0, answer.indexOf('|'));
				if (answer != null && pane.getOptions() != null)
					for (Object opt : pane.getOptions()) if (opt.toString().trim().equals(answer)) value = opt;
				if (answer != null && pane.getOptions() == null) value = JOptionPane.OK_OPTION;
				final Object chosen = value;
				SwingUtilities.invokeLater(() -> { if (typed != null) find(pane, JTextField.class).setText(typed); pane.setValue(chosen); });
			}
		}
	}

	/** The first component of that class inside c, or null. */
	public static <T> T find(Component c, Class<T> cls) {
		if (cls.isInstance(c)) return cls.cast(c);
		if (c instanceof Container) for (Component child : ((Container) c).getComponents()) {
			T found = find(child, cls);
			if (found != null) return found;
		}
		return null;
	}

	/** Every component of that class inside c, added to list. */
	public static <T> List<T> all(Component c, Class<T> cls, List<T> list) {
		if (cls.isInstance(c)) list.add(cls.cast(c));
		if (c instanceof Container) for (Component child : ((Container) c).getComponents()) all(child, cls, list);
		return list;
	}

	/** Opens a program in a tab of the main window, as its menu item does, and returns it. */
	protected static Application open(String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> MyClassLoader.execPrg(Main.tabprog, name, "", Gest_Lancio.VISMODE_TAB));
		return (Application) Main.tabprog.getSelectedComponent();
	}

	/** Closes the program's tab with the close button on the tab, as the user does. */
	protected static void closeTab(Component app) throws Exception {
		edt(() -> find(Main.tabprog.getTabComponentAt(Main.tabprog.indexOfComponent(app)), JButton.class).doClick());
	}

	/** Runs on the event thread and waits for it. */
	protected static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
