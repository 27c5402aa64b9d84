package program.globs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import program.vari.Main;

/**
 * Lancio dei programmi per nome: la classe con quel nome nei package program.* viene creata con
 * (Gest_Lancio, argomenti) e aperta in un tab di Main.tabprog o in un dialog modale.
 */
public class MyClassLoader {

	// nome semplice -> nome completo delle classi dei package program.*
	private static HashMap<String, String> classi = null;

	/**
	 * Apre il programma name con gli argomenti di lancio args (vedi Gest_Lancio) nel modo vismode
	 * (Gest_Lancio.VISMODE_TAB o VISMODE_DLG); context e' il componente chiamante.
	 */
	public static void execPrg(Component context, String name, String args, int vismode) {
		Class<?> cls = null;
		try {
			if (getClassi().containsKey(name)) cls = Class.forName(getClassi().get(name));
		} catch (ClassNotFoundException | IOException | URISyntaxException e) {
			Globs.gest_errore(context, e, false, true);
		}
		if (cls == null || !Application.class.isAssignableFrom(cls)) {
			Globs.mexbox(context, "Attenzione", "Il programma " + name + " non e' disponibile.", JOptionPane.WARNING_MESSAGE);
			return;
		}
		Gest_Lancio gl = new Gest_Lancio(name, args);
		final Application app;
		try {
			app = (Application) cls.getConstructor(Gest_Lancio.class, String.class).newInstance(gl, args);
		} catch (ReflectiveOperationException e) {
			Globs.gest_errore(context, e.getCause() != null ? e.getCause() : e, true, true);
			return;
		}
		if (vismode == Gest_Lancio.VISMODE_DLG) {
			Window owner = context instanceof Window ? (Window) context : context != null ? SwingUtilities.getWindowAncestor(context) : Globs.MENUFRAME;
			// il programma si chiude da se' (finalize), con la X come con il pulsante di uscita
			final JDialog dlg = new JDialog(owner, gl.titolo, Dialog.ModalityType.APPLICATION_MODAL);
			dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			dlg.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					try {
						app.finalize();
					} catch (RuntimeException ex) {
						// programma senza form (costruttore interrotto): si chiude il dialog
						dlg.dispose();
					}
				}
			});
			dlg.getContentPane().add(app);
			dlg.pack();
			dlg.setLocationRelativeTo(owner);
			dlg.setVisible(true);
		} else {
			Main.tabprog.addTab(gl.titolo, app);
			// il tab si chiude con la x come con il pulsante di uscita (finalize)
			JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
			tab.setOpaque(false);
			tab.add(new JLabel(gl.titolo));
			JButton chiudi = new JButton("x");
			chiudi.setMargin(new Insets(0, 2, 0, 2));
			chiudi.addActionListener(e -> {
				try {
					app.finalize();
				} catch (RuntimeException ex) {
					// programma senza form (costruttore interrotto): si chiude il tab
					Main.tabprog.remove(app);
				}
			});
			tab.add(chiudi);
			Main.tabprog.setTabComponentAt(Main.tabprog.indexOfComponent(app), tab);
			Main.tabprog.setSelectedComponent(app);
		}
	}

	// cerca le classi nelle cartelle o nei jar del package program
	private static HashMap<String, String> getClassi() throws IOException, URISyntaxException {
		if (classi != null) return classi;
		final HashMap<String, String> trovate = new HashMap<String, String>();
		for (URL url : Collections.list(MyClassLoader.class.getClassLoader().getResources("program"))) {
			URI uri = url.toURI();
			Path root = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Collections.emptyMap()).getPath("program") : Paths.get(uri);
			try (Stream<Path> files = Files.walk(root)) {
				files.forEach(file -> {
					String fname = file.getFileName().toString();
					if (fname.endsWith(".class") && fname.indexOf('$') < 0) {
						String cname = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
						trovate.put(fname.substring(0, fname.length() - 6), "program." + cname.substring(0, cname.length() - 6));
					}
				});
			}
		}
		classi = trovate;
		return classi;
	}
}
