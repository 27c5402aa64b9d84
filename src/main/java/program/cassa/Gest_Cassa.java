package program.cassa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import program.db.DatabaseActions;
import program.db.generali.Opercassa;
import program.globs.Globs;
import program.globs.MyHashMap;

/**
 * Registratore di cassa dell'operatore (tabella opercassa): apre il cassetto e scrive sul display
 * cliente con i comandi ESC/POS, inviati alla porta del registratore.
 */
public class Gest_Cassa {

	private static final int DISPLAY_COLS = 20;	// caratteri per riga del display cliente

	public MyHashMap opercassa = null;

	public Gest_Cassa(String opercode) {
		opercassa = DatabaseActions.getMyHashMapFromRS(Opercassa.findrecord(opercode));
	}

	/**
	 * Vero se l'operatore ha un modello di registratore impostato.
	 */
	public boolean isActive() {
		return opercassa != null && !opercassa.getInt(Opercassa.REGMODEL).equals(Opercassa.REGMODEL_NULL);
	}

	public void apriCassetto() {
		invia(new byte[] {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA});	// ESC p: impulso al cassetto
	}

	/**
	 * Scrive le due righe del display (tagliate o completate a 20 caratteri); una riga null resta
	 * com'e'.
	 */
	public void scriviDisplay(String riga1, String riga2) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] righe = {riga1, riga2};
		for (int x = 0; x < righe.length; x++) {
			if (righe[x] == null)
				continue;
			out.writeBytes(new byte[] {0x1F, 0x24, 1, (byte) (x + 1)});	// US $: cursore a inizio riga
			out.writeBytes(String.format("%-" + DISPLAY_COLS + "." + DISPLAY_COLS + "s", righe[x]).getBytes(StandardCharsets.ISO_8859_1));
		}
		invia(out.toByteArray());
	}

	private void invia(byte[] data) {
		if (!isActive() || data.length == 0)
			return;
		try {
			PortaCassa.scrivi(opercassa.getString(Opercassa.PORTNAME), data);
		} catch (IOException e) {
			Globs.gest_errore(null, e, true, false);
		}
	}
}
