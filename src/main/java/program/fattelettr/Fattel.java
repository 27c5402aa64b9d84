package program.fattelettr;

import java.awt.Component;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.xml.transform.stream.StreamSource;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import program.fattelettr.classi.fattura.FatturaElettronicaType;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyProgressPanel;

/**
 * Fattura elettronica: lettura dei file XML e invio al Sistema di Interscambio (SdI). Il report
 * dell'ultimo invio conta i documenti selezionati (docnum), inviati (docimp) e con errori (docerr).
 */
public class Fattel {

	private static final String MEX_NOSDI = "Invio al Sistema di Interscambio (SdI) non disponibile: il canale di trasmissione non e' configurabile in questo programma.";

	private Component context = null;
	private MyHashMap report = new MyHashMap();

	public Fattel(Component context, Connection conn, Gest_Lancio gl) {
		this.context = context;
	}

	public MyHashMap getReport() {
		return report;
	}

	/**
	 * La fattura del file XML (radice FatturaElettronica, con o senza namespace), null se il file
	 * non e' una fattura leggibile (es. firmato .p7m).
	 */
	public Object unmarshallXml(File xmlfile) {
		try {
			return JAXBContext.newInstance(FatturaElettronicaType.class).createUnmarshaller()
					.unmarshal(new StreamSource(xmlfile), FatturaElettronicaType.class).getValue();
		} catch (JAXBException e) {
			Globs.gest_errore(context, e, false, true);
			return null;
		}
	}

	/**
	 * Invio tramite PEC: non disponibile, tutti i documenti risultano con errori.
	 */
	public boolean invio_SDIPec(ArrayList<MyHashMap> vettsel, MyProgressPanel progress) {
		return invioNonDisponibile(vettsel);
	}

	/**
	 * Invio tramite web service: non disponibile, tutti i documenti risultano con errori.
	 */
	public boolean invio_SDI_ws(ArrayList<MyHashMap> vettsel, MyProgressPanel progress) {
		return invioNonDisponibile(vettsel);
	}

	private boolean invioNonDisponibile(ArrayList<MyHashMap> vettsel) {
		report.put("docnum", vettsel.size());
		report.put("docimp", Globs.DEF_INT);
		report.put("docerr", vettsel.size());
		report.put("mex", MEX_NOSDI);
		Globs.mexbox(context, "Attenzione", MEX_NOSDI, JOptionPane.WARNING_MESSAGE);
		return false;
	}
}
