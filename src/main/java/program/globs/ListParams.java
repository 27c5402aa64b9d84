package program.globs;

/**
 * Parametri di una lista o di una query su tabella (Popup_Lista, Popup_ListaVett, Gest_Table,
 * tabelle di input). Le clausole SQL si scrivono intere (" ORDER BY ...", " LEFT JOIN ...");
 * le condizioni di WHERE e DB_FILTRO si scrivono " @AND condizione". Gli array delle colonne
 * (LARGCOLS, NAME_COLS, DB_COLS, DATA_COLS, ORDER_COLS, ABIL_COLS) sono paralleli.
 */
public class ListParams {
	//== IDENTIFICAZIONE DELLA LISTA =======================================
	public String TITOLO = "";						// titolo della finestra
	public String PRG_NAME = "";					// programma chiamante (parametri salvati in parliste)
	public String TAB_NAME = null;					// tabella della lista
	public String LISTNAME = Globs.DEF_STRING;		// nome della lista quando il programma ne ha piu' di una
	public String TAB_KEY1 = null;					// chiavi dei parametri in parliste
	public String TAB_KEY2 = null;

	//== COLONNE ===========================================================
	public Integer LARGCOLS[] = null;				// larghezza
	public String NAME_COLS[] = null;				// intestazione
	public String DB_COLS[] = null;					// colonna del database (anche per la ricerca)
	public String DATA_COLS[] = null;				// chiave del valore nella riga (tabelle su vettore)
	public Boolean ORDER_COLS[] = null;				// colonna ordinabile
	public Boolean ABIL_COLS[] = null;				// colonna modificabile

	//== QUERY =============================================================
	public String QUERY_COLS = "*";					// colonne della SELECT
	public String WHERE = "";
	public String DB_FILTRO = "";					// filtro aggiunto solo alla prima ricerca
	public String JOIN = "";
	public String GROUPBY = "";
	public String ORDERBY = "";
	public String QUERYUNION = "";
	public String QUERYPERS = "";					// query scritta per intero

	//== RICERCA E RIGHE ===================================================
	public int RICTYPE = 0;							// tipo di ricerca
	public String RICINIZ = "";						// testo iniziale della ricerca
	public int ROW_LIMIT = 0;
	public int ROW_TOTAL = -1;						// righe lette per volta (-1 = tutte)
	public int ROW_POSITION = 0;					// prima riga letta
	public int LARGFORM = 0;						// larghezza della finestra (0 = somma delle colonne)

	public ListParams(String tabname) {
		TAB_NAME = tabname;
	}
}
