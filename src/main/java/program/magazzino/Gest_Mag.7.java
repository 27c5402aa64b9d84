package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import program.base.GlobsBase;
import program.db.DatabaseActions;
import program.db.aziendali.Pardoc;
import program.db.aziendali.Tabdoc;
import program.db.generali.Lang;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.vari.Main;

public class Gest_Mag
{
	/**
	 * The static methods declare their own pardoc and tabdoc locals and do not use these fields.
	 */
	public MyHashMap pardoc = null;
	public MyHashMap tabdoc = null;

	//################### CALCOLO ESPOSIZIONE FINANZIARIA ##########################

	/**
	 * aggiornamento del rischio clientefornitore
	 */
	public static boolean scrivi_rischioclifor(Connection conn, Component context, String progname,
	String doccode, String docdate, Integer docnum, String docgroup, Integer clifortype, Integer cliforcode, boolean inverso)
	{
		boolean ret = true;
		String chiavelock = Globs.DEF_STRING;
		ResultSet tesdoc = null;
		ResultSet clifor = null;

		try
		{
			DatabaseActions tab_tesdoc = new DatabaseActions(context,conn,"tesdoc",progname);
			tab_tesdoc.where.put("tesdoc_code",doccode);
			tab_tesdoc.where.put("tesdoc_date",docdate);
			tab_tesdoc.where.put("tesdoc_num",docnum);
			tab_tesdoc.where.put("tesdoc_group",docgroup);
			tab_tesdoc.where.put("tesdoc_typesogg",clifortype);
			tab_tesdoc.where.put("tesdoc_cliforcode",cliforcode);
			tesdoc = tab_tesdoc.select();
			if (tesdoc != null)
			{
				//solo per le entrate e le uscite
				if (tesdoc.getInt("tesdoc_typesogg") != 2 && tesdoc.getInt("tesdoc_raggrddt") != 2)
				{
					chiavelock = "clifor"+tesdoc.getInt("tesdoc_typesogg")+tesdoc.getInt("tesdoc_cliforcode");
					MyHashMap lock = Globs.DB.isLockDB(conn,chiavelock);
					// lock
					while (lock != null)
					{
						String strsogg = "cliente";
						if (tesdoc.getInt("tesdoc_typesogg") == 1)
						{
							strsogg = "fornitore";
						}

						if (Globs.UTENTE.getString("utenti_name").equalsIgnoreCase(lock.getString("lockrec_utente")) == false)
						{
							//record in lock da altro utente
							String mex = Lang.traduci("Il "+strsogg)+" "+tesdoc.getInt("tesdoc_cliforcode")+
									" - "+tesdoc.getString("tesdoc_clifordesc")+"\n"+
									Lang.traduci(" è occupato dal seguente operatore:")+lock.getString("lockrec_mexinfo")+"\n\n";

							Object[] btn = {Lang.traduci("    Riprova    ")};
							int retmsg = Globs.optbox(context,Lang.traduci("Attenzione"),mex,JOptionPane.WARNING_MESSAGE,0,null,btn,btn[0],false);

							if (retmsg == 0)
							{
								lock = Globs.DB.isLockDB(conn,chiavelock);
							}
							else
							{
								return false;
							}
						}
						else
						{
							String mex = Lang.traduci("Il "+strsogg)+" "+tesdoc.getInt("tesdoc_cliforcode")+
									" - "+tesdoc.getString("tesdoc_clifordesc")+"\n"+
									Lang.traduci(
									" è occupato dall'utente corrente in un' applicazione attualmente in esecuzione.\n\n"+
									"Al termine di questa operazione è opportuno ritornare nell'applicazione e ripristinare\n"+
									"i dati del record sopraccitato anzichè salvarli."+lock.getString("lockrec_mexinfo")+"\n\n")+"";

							Globs.mexbox(context,Lang.traduci("Attenzione"),mex,JOptionPane.WARNING_MESSAGE,false);

							// ** PROCEDI CON L'OPERAZIONE **
							break;
						}
					}
					// The lock is taken even when the current user already held it. The finally
					// block releases it on every exit, including the early returns.
					Globs.DB.setLockDB(conn,progname,chiavelock);


					// carica cliente/fornitore

					DatabaseActions tab_clifor = new DatabaseActions(context,conn,"clifor",progname,true,false,false);
					tab_clifor.where.put("clifor_codetype",tesdoc.getInt("tesdoc_typesogg"));
					tab_clifor.where.put("clifor_code",tesdoc.getInt("tesdoc_cliforcode"));
					clifor = tab_clifor.select();
					if (clifor != null)
					{
						//Caricamento parametri
						MyHashMap pardoc = null;
						MyHashMap tabdoc = DatabaseActions.getMyHashMapFromRS(Tabdoc.findrecord(conn,doccode));

						if (tabdoc != null)
						{
							// legge il parametro di utilitiÃ  di gruppo
							pardoc = Pardoc.findrecordutigrp(conn,doccode);
							// pardoc is looked up first by doccode. If that finds nothing, it
							// falls back to the default code for the subject type and document
							// type.
							if (pardoc == null)
							{
								//cerca il parametro default in base alla tabella doc
								String pardoc_code = GlobsBase.getPardocDefaultCode(tesdoc.getInt("tesdoc_typesogg"),tabdoc.getInt("tabdoc_typedoc"));
								if (pardoc_code != null)
								{
									//legge il parametro default in base alla tabella doc
									pardoc = Pardoc.findrecordutigrp(conn,pardoc_code);
								}
							}
						}


						// A missing tabdoc or pardoc is shown to the user and returns false
						// without updating clifor.
						if (tabdoc == null)
						{
							Globs.mexbox(context,"Errore","Errore nella scrittura del rischio finanziario del soggetto!\n\n"+
									"Codice documento inesistente nella tabella tabdoc.",JOptionPane.ERROR_MESSAGE);
							Globs.DB.freeLockDB(conn,chiavelock);
							return false;
						}
						else if (pardoc == null)
						{
							Globs.mexbox(context,"Errore","Errore nella scrittura del rischio finanziario del soggetto!\n\n"+
									"Codice parametro inesistente nella tabella pardoc.",JOptionPane.ERROR_MESSAGE);
							Globs.DB.freeLockDB(conn,chiavelock);
							return false;
						}
						else
						{
							// For tabdoc_typedoc other than 1, the order exposure follows the
							// evaded order total from getEvasOrd. For type 1 it follows the header
							// total directly.
							if (tabdoc.getInt("tabdoc_typedoc") != 1) //se documento di entrata o uscita
							{
								//calcola importo di tutti gli ordini di qualsiasi data
								MyHashMap totevaso = getEvasOrd(conn,context,progname,pardoc,
								doccode,docdate,docnum,docgroup,clifortype,cliforcode,null,inverso,false);

								// With no evaded total, clifor_espord is left out of the update
								// and keeps its stored value. Only clifor_espddt and clifor_dtesp
								// change.
								if (totevaso == null ||
									totevaso.getDouble("movmag_impolordiva").equals(Globs.DEF_DOUBLE))
								{
									//non calcola un bel niente...esce regolarmente
								}
								else
								{
									//in pratica se l'ordine evaso è lievemente più elevato del documento ordine
									//lo rettifica con l'importo registrato nel doc-tes
									//in modo da non avere variazioni nel rischio finanziario
									Double diff = Math.abs(tesdoc.getDouble("tesdoc_impdoc") - totevaso.getDouble("movmag_impolordiva"));
									// A gap under 1 between the header total and the evaded order
									// total counts as rounding, and the header total is posted
									// instead. Example: tesdoc_impdoc 100.40 against evaded 100.90
									// differs by 0.50, so 100.40 is posted. Against 102.00 the gap
									// is 1.60, so 102.00 is posted.
									if (diff.compareTo(new Double(1)) < 0)
									{
										tab_clifor.values.put("clifor_espord",
										calcola_rischioclifor(pardoc.getInt("pardoc_espord"),clifor.getDouble("clifor_espord"),tesdoc.getDouble("tesdoc_impdoc"),tesdoc.getDouble("tesdoc_imppag"),inverso));
									}
									else
									{
										tab_clifor.values.put("clifor_espord",
										calcola_rischioclifor(pardoc.getInt("pardoc_espord"),clifor.getDouble("clifor_espord"),totevaso.getDouble("movmag_impolordiva"),tesdoc.getDouble("tesdoc_imppag"),inverso));
									}
								}
							}
							else
							{
								tab_clifor.values.put("clifor_espord",
								calcola_rischioclifor(pardoc.getInt("pardoc_espord"),clifor.getDouble("clifor_espord"),tesdoc.getDouble("tesdoc_impdoc"),tesdoc.getDouble("tesdoc_imppag"),inverso));
							}
							// The delivery-note exposure and the exposure date are written
							// whichever branch ran above.
							tab_clifor.values.put("clifor_espddt",
							calcola_rischioclifor(pardoc.getInt("pardoc_espddt"),clifor.getDouble("clifor_espddt"),tesdoc.getDouble("tesdoc_impdoc"),tesdoc.getDouble("tesdoc_imppag"),inverso));
							tab_clifor.values.put("clifor_dtesp",Globs.getCurrDateTime(Globs.DATE_DBS,Globs.TYPE_DATE,false));

							ret = tab_clifor.update();
						}
					}
				}
			}
		}
		catch (SQLException e)
		{
			// An SQL error is shown and returns false; the lock is still released in finally.
			Globs.mexbox(context,"Errore","Errore nella scrittura del rischio finanziario del soggetto!",JOptionPane.ERROR_MESSAGE);
			ret = false;
		}
		finally
		{
			Globs.DB.freeLockDB(conn,chiavelock);

			try
            {
                if (tesdoc != null)  tesdoc.close();
				if (clifor != null)  clifor.close();
			}
            catch (SQLException e)
            {
                e.printStackTrace();
            }
		}

		return ret;
	}

	/**
	 * somma diminuisce i totali dell esposizione finanziaria
	 */
	public static Double calcola_rischioclifor(int oper, Double value, Double totdoc, Double imppag, boolean inverso)
	{
		// inverso undoes an earlier posting by reversing the sign. Going forward, oper 1 adds
		// totdoc and subtracts imppag, and oper 2 does the opposite. Example: value 1000, totdoc
		// 250, imppag 50 gives 1200 with oper 1, and 800 with oper 1 and inverso.
		if (inverso == true) //annulla operazione precedente
		{
			if (oper == 1) //sottrae
			{
				value -= totdoc;
				value += imppag;
			}
			else if (oper == 2) //somma
			{
				value += totdoc;
				value -= imppag;
			}
		}
		else
		{
			if (oper == 1) //somma
			{
				value += totdoc;
				value -= imppag;
			}
			else if (oper == 2) //sottrae
			{
				value -= totdoc;
				value += imppag;
			}
		}

		// Only an oper other than 1 or 2 lets a null value reach here. Such an oper returns value
		// unrounded-changed only by rounding. With oper 1 or 2, a null value, totdoc or imppag
		// throws NullPointerException on unboxing.
		if (value != null)
		{
			value = Globs.DoubleRound(value,Main.gv.decconto);
		}

		return value;
	}

	/**
	 * For an order document, points each evasion row that refers to the order back at the order
	 * row with the same product code. Returns true when there is nothing to do. Otherwise ret
	 * holds the outcome of the last update attempted.
	 */
	public static boolean ripristinoRifOrdEvas(Connection conn, Component context, String progname,
	String code, String date, Integer num, String group, Integer clifortype, Integer cliforcode)
	{
		boolean ret = true;
		ResultSet rs_order;
		ResultSet rs_evasi;

		// A missing code, date or number, an unknown document code, a type other than 1, or no
		// order rows all return true without changes.
		if (Globs.checkNullEmpty(code) || Globs.checkNullEmptyDate(date) || num == null)
        {
            return ret;
        }

		try
		{
			ResultSet tabdoc = Tabdoc.findrecord(conn,code);
			if (tabdoc == null) return ret;
			int typedoc = tabdoc.getInt("tabdoc_typedoc");
			tabdoc.close();
			if (typedoc != 1) return ret;

			DatabaseActions tab = new DatabaseActions(context,conn,"movmag",null,true,false,false);
			tab.where.put("movmag_code",code);
			tab.where.put("movmag_date",date);
			tab.where.put("movmag_num",num);
			tab.where.put("movmag_group",group);
			tab.where.put("movmag_typesogg",clifortype);
			tab.where.put("movmag_cliforcode",cliforcode);
			rs_order = tab.select();
			if (rs_order == null) return ret;

			// Evasion rows are dated on or after the order, carry the order's code, date, number
			// and group, and belong to the same subject. Only statusorder above 1 counts.
			String queryevas = "SELECT * "+
			"FROM movmag FORCE INDEX (movmag_riforder) "+
			"WHERE movmag_date >= ?"+
			" AND movmag_typesogg = ?"+
			" AND movmag_cliforcode = ?"+
			" AND movmag_codedocorder = ?"+
			" AND movmag_dtdocorder = ?"+
			" AND movmag_numdocorder = ?"+
			" AND movmag_groupdocorder = ?"+
			" AND movmag_statusorder > 1";

			// Scroll-insensitive so rs_evasi can be rewound with first() for every order row.
			PreparedStatement ps_evasi = conn.prepareStatement(queryevas,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			ps_evasi.setString(1,rs_order.getString("movmag_date"));
			ps_evasi.setInt(2,rs_order.getInt("movmag_typesogg"));
			ps_evasi.setInt(3,rs_order.getInt("movmag_cliforcode"));
			ps_evasi.setString(4,rs_order.getString("movmag_code"));
			ps_evasi.setString(5,rs_order.getString("movmag_date"));
			ps_evasi.setInt(6,rs_order.getInt("movmag_num"));
			ps_evasi.setString(7,rs_order.getString("movmag_group"));
			rs_evasi = ps_evasi.executeQuery();
			if (!rs_evasi.first())
			{
				rs_evasi.close();
				ps_evasi.close();
				rs_order.close();
				return ret;
			}

			// rs_order is read from the row select left it on. Each order row is compared against
			// every evasion row.
			while (rs_order.isAfterLast() == false)
			{
				rs_evasi.first();
				while (rs_evasi.isAfterLast() == false)
				{
					// If a product appears on several order rows, a matching evasion row is
					// rewritten for each of them and keeps the last row number.
					if (rs_order.getString("movmag_codepro").equals(rs_evasi.getString("movmag_codepro")))
                    {
                        if (rs_evasi.getInt("movmag_statusorder") != 0 && rs_evasi.getInt("movmag_statusorder") != 1)
                        {

                            if (rs_order.getInt("movmag_riga") != rs_evasi.getInt("movmag_rigadocorder"))
                            {

                                // A failed update is reported for the order, and the scan
                                // continues.
                                ret = aggiornaRigaDocOrder(conn,rs_order.getInt("movmag_riga"),rs_evasi);
                                if (ret == false)
                                {
                                    String strord = "Ordine ("+rs_order.getString("movmag_code")+")"+" del "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,rs_order.getString("movmag_date"))+
                                    " num. "+rs_order.getInt("movmag_num");
                                    if (!rs_order.getString("movmag_group").isEmpty())
                                    {
                                        strord += " / "+rs_order.getString("movmag_group");
                                    }

                                    Globs.mexbox(context,"Errore","Errore ripristino riferimenti.\n\n"+strord,JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    }
					rs_evasi.next();
				}
				rs_order.next();
			}

			rs_order.close();
			rs_evasi.close();
			ps_evasi.close();
		}
		catch (SQLException e)
		{
			// On an SQL error ret keeps its last value, so it can still be true.
			Globs.gest_errore(context,e,true,false);
		}

		return ret;
	}

	/**
	 * Sets movmag_rigadocorder on the one evasion row identified by its full key and subject.
	 * Returns false on an SQL error without a message; the caller reports it.
	 */
	private static boolean aggiornaRigaDocOrder(Connection conn, int riga, ResultSet rs_evasi)
	{
		String updevas = " UPDATE movmag SET movmag_rigadocorder = ?"+
		" WHERE movmag_code = ? AND movmag_date = ? AND movmag_num = ? AND movmag_group = ?"+
		" AND movmag_riga = ? AND movmag_typesogg = ? AND movmag_cliforcode = ?";
		PreparedStatement ps = null;
		try
		{
			ps = conn.prepareStatement(updevas);
			ps.setInt(1,riga);
			ps.setString(2,rs_evasi.getString("movmag_code"));
			ps.setString(3,rs_evasi.getString("movmag_date"));
			ps.setInt(4,rs_evasi.getInt("movmag_num"));
			ps.setString(5,rs_evasi.getString("movmag_group"));
			ps.setInt(6,rs_evasi.getInt("movmag_riga"));
			ps.setInt(7,rs_evasi.getInt("movmag_typesogg"));
			ps.setInt(8,rs_evasi.getInt("movmag_cliforcode"));
			ps.executeUpdate();
			return true;
		}
		catch (SQLException e)
		{
			return false;
		}
		finally
		{
			try
			{
				if (ps != null) ps.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

}
