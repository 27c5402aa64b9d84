package program.macellazione;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import program.db.DatabaseActions;
import program.db.aziendali.Anacap;
import program.db.aziendali.Maccatspe;
import program.db.aziendali.Macparti;
import program.globs.Globs;
import program.globs.MyHashMap;

public class GlobsMac
{
    /**
     * Species codes are compared case-sensitively against this value, while category codes ignore
     * case.
     */
    public static String SPEC_BOV = "BOVINA";


    /**
     * Reloads the animal record named by keys and corrects it in place. For species BOVINA with a
     * category BOV1 to BOV9 it resets the species and slaughter categories by age. It also fills
     * the discharge document date and the entry farm when they are missing. Any other species or
     * category only gets those last two fixes.
     */
    public static void aggiorna_daticapo(Connection conn, Component context, String progname, 
    		                             MyHashMap keys, boolean abilmex)
    {
    	//============================================================
    	// correzione categoria specie e di macellazione
    	//============================================================
    	String anno = null;
    	Integer numint = null;
    	String mex = null;
    	if (keys.containsKey("anacap_anno")) anno = keys.getString("anacap_anno");
    	if (keys.containsKey("anacap_numint")) numint = keys.getInt("anacap_numint");
    	// keys must carry anacap_specie and anacap_codcapo. Year and internal number are optional
    	// and are passed as null when absent.
    	MyHashMap anacap = DatabaseActions.getMyHashMapFromRS(
    			Anacap.findrecord(conn, 
    					          keys.getString("anacap_specie"), 
    					          keys.getString("anacap_codcapo"),
    							  anno, numint));
    	// An unknown animal leaves the database unchanged.
    	if (anacap==null) return;
        DatabaseActions tab = new DatabaseActions(context, conn, "anacap", progname);
        tab.where.put("anacap_specie", anacap.getString("anacap_specie"));
        tab.where.put("anacap_codcapo", anacap.getString("anacap_codcapo"));
        tab.where.put("anacap_anno", anacap.getString("anacap_anno"));
        tab.where.put("anacap_numint", anacap.getInt("anacap_numint"));
        if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtnasc")))
        {
        	String dtcurr = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false);
        	String type = "odierna";
        	// Age is counted to today unless an end date exists. The end dates are tried in the
        	// order slaughter, death, stable exit. For example, birth 2023-01-10 with slaughter
        	// 2023-11-10 gives about 10 months "di macellazione".
        	int diff_mesi = Globs.getEtaMesi(anacap.getDateDB("anacap_dtnasc"), dtcurr);
        	if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac")))
        	{
        		type = "di macellazione";
        		diff_mesi = Globs.getEtaMesi(anacap.getDateDB("anacap_dtnasc"), anacap.getDateDB("anacap_dtmac"));
        	}
        	else
        	if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmorte")))
        	{
        		type = "di morte";
        		diff_mesi = Globs.getEtaMesi(anacap.getDateDB("anacap_dtnasc"), anacap.getDateDB("anacap_dtmorte"));
        	}
        	else
           	if (!Globs.checkNullEmptyDate(anacap.getString("anacap_dtuscsta")))
           	{
           		type = "di uscita da stalla";
           		diff_mesi = Globs.getEtaMesi(anacap.getString("anacap_dtnasc"), anacap.getString("anacap_dtuscsta"));
           	}
        	
        	// The two %s are filled per branch by String.format: first the new species category
        	// label, then the slaughter category label.
        	mex = "Capo: "+anacap.getString("anacap_specie")+" - "+anacap.getString("anacap_codcapo")+" - "+
  	               anacap.getString("anacap_anno")+" - "+anacap.getInt("anacap_numint")+"\n\n"+
        	       "Sono passati "+diff_mesi+" mesi dalla data di nascita alla data "+type+".\n\n"+
		           " - Imposto la categoria della specie su: \"%s\"\n"+
		           " - Imposto la categoria di macellazione su \"%s\"" +"\n\n"+
		           "Confermi la variazione?";
		    Object[] opt = { "    Si    ", "    No    " };
		    int retmsg = 0;
		    
        	// SE BOVINO
        	if (anacap.getString("anacap_specie").equals(SPEC_BOV) && 
        			   (anacap.getString("anacap_catspec").equalsIgnoreCase("BOV1") ||
        			    anacap.getString("anacap_catspec").equalsIgnoreCase("BOV2") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV3") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV4") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV5") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV6") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV7") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV8") ||
                        anacap.getString("anacap_catspec").equalsIgnoreCase("BOV9")))
        	{
        		// capo macellato
            	if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac")))
            	{
            		// Slaughtered cattle are graded by age. Under 8 months, males (sesso 0) become
            		// BOV5 and females (sesso 1) become BOV6, both with catmac 6; any other sesso
            		// is left as it is. From 8 to 11 months the category is BOV3 with catmac 7.
            		// From 12 months up it is BOV9 or BOV4, with catmac 0.
            		if (diff_mesi < 8)
            		{
            			if (anacap.getInt("anacap_sesso").equals(0) && !anacap.getString("anacap_catspec").equalsIgnoreCase("BOV5"))
            			{
            				// Only one branch runs per call, so retmsg is still 0 when abilmex is
            				// false and the change is applied without asking. The CATMAC_ITEMS
            				// index shown in the message always equals the catmac stored below (6,
            				// 7 or 0), so keep the two in step.
            				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitello",CATMAC_ITEMS[6]), 
                 					   2, 0, null, opt, opt[1]);
            				if (retmsg==0)
            				{
            				   tab.values.put("anacap_catspec", "BOV5");
            				   tab.values.put("anacap_catmac", 6);
            				}
            			}
            			else
            			if (anacap.getInt("anacap_sesso").equals(1) && !anacap.getString("anacap_catspec").equalsIgnoreCase("BOV6"))
            			{
            				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitella",CATMAC_ITEMS[6]), 
                 					   2, 0, null, opt, opt[1]);
            				if (retmsg==0)
            				{
            				   tab.values.put("anacap_catspec", "BOV6");
            				   tab.values.put("anacap_catmac", 6);
            				}
            			}
            		}
            		else
            		if (diff_mesi >= 8 && diff_mesi < 12)
            		{
            			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV3"))
            			{
            				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitellone",CATMAC_ITEMS[7]), 
                 					   2, 0, null, opt, opt[1]);
            				if (retmsg==0)
            				{
            				   tab.values.put("anacap_catspec", "BOV3");
            				   tab.values.put("anacap_catmac", 7);
            				}
            			}
            		}
            		else
            		if (diff_mesi >= 12)
            		{
            			// A female under 24 months with no calving date counts as a scottona.
            			// Every other adult slaughtered animal becomes BOV4.
            			if (diff_mesi < 24 && anacap.getInt("anacap_sesso").equals(1) && 
            				Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtparto")))
                		{
            				// adulto scottona
            				ResultSet rs = Maccatspe.findrecord(conn, SPEC_BOV, "BOV9"); 
            				// The BOV9 lookup only tests whether the category exists. The result
            				// set is closed at once, and without that row the animal falls back to
            				// BOV4.
            				if (rs!=null)
            				{
            					try { rs.close(); } catch (SQLException e) { e.printStackTrace(); }
                    			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV9"))
                    			{
                    				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"bovino adulto scottona",CATMAC_ITEMS[0]), 
                         					       2, 0, null, opt, opt[1]);
                    				if (retmsg==0)
                    				{
                    					tab.values.put("anacap_catspec", "BOV9");
                           				tab.values.put("anacap_catmac", 0);
                    				}
                    			}
                    			
            				}
            				else 
            				{
	            				if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV4"))
	                			{
	                				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"bovino adulto",CATMAC_ITEMS[0]), 
	                     					       2, 0, null, opt, opt[1]);
	                				if (retmsg==0)
	                				{
	                	 			   tab.values.put("anacap_catspec", "BOV4");
	                   			       tab.values.put("anacap_catmac", 0);
	                				}
	                			}
            				}
                		}
            			else
            			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV4"))
            			{
            				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"bovino adulto",CATMAC_ITEMS[0]), 
                 					   2, 0, null, opt, opt[1]);
            				if (retmsg==0)
            				{
            				   tab.values.put("anacap_catspec", "BOV4");
            				   tab.values.put("anacap_catmac", 0);
            				}
            			}
            		}
            	}
            	// capo non macellato
            	else
            	{
            		// maschi
            		if (anacap.getInt("anacap_sesso").equals(0))
            		{
            			// Cattle not yet slaughtered are graded by sex and age alone, and catmac
            			// is not recomputed here. Males are BOV5 under 8 months, BOV3 from 8 to 23
            			// and BOV1 (toro) from 24.
            			if (diff_mesi < 8)
                		{
            				if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV5"))
                			{
                				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitello",CATMAC_ITEMS[6]), 
                     					   2, 0, null, opt, opt[1]);
                				if (retmsg==0)
                				{
                				   tab.values.put("anacap_catspec", "BOV5");
                				   if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
                				}
                			}
                		}
            			else
            			if (diff_mesi >= 8 && diff_mesi < 24)
                		{
                			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV3"))
                			{
                				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitellone",CATMAC_ITEMS[7]), 
                     					   2, 0, null, opt, opt[1]);
                				if (retmsg==0)
                				{
                				   tab.values.put("anacap_catspec", "BOV3");
                				   if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
                				}
                			}
                		}
            			else
            			if (diff_mesi >= 24)
            			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV1"))
            			{
            				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"toro",CATMAC_ITEMS[0]), 
                 					   2, 0, null, opt, opt[1]);
            				if (retmsg==0)
            				{
            				   tab.values.put("anacap_catspec", "BOV1");
            				   if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
            				}
            			}
            		}
            		else
            		// femmine
            		if (anacap.getInt("anacap_sesso").equals(1))
            		{
            			// Females are BOV6 under 8 months and BOV3 from 8 to 11. From 12 to 35
            			// months they are BOV2 if a calving date exists, otherwise BOV7. From 36
            			// months they are always BOV2, calved or not.
            			if (diff_mesi < 8)
                		{
            				if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV6"))
                			{
                				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitella",CATMAC_ITEMS[6]), 
                     					   2, 0, null, opt, opt[1]);
                				if (retmsg==0)
                				{
                				  tab.values.put("anacap_catspec", "BOV6");
                				  if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
                				}
                			}
                		}
            			else
            			if (diff_mesi >= 8 && diff_mesi < 12)
                		{
                			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV3"))
                			{
                				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vitellone",CATMAC_ITEMS[7]), 
                     					   2, 0, null, opt, opt[1]);
                				if (retmsg==0)
                				{
                				   tab.values.put("anacap_catspec", "BOV3");
                				   if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
                				}
                			}
                		}
            			else
                		if (diff_mesi >= 12)
                		{
            				if (diff_mesi < 36)
                    		{
            					if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtparto")))
                                {
            						if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV2")) 
                    				{
                    					if (abilmex) retmsg = Globs.optbox(context, "Attenzione", 
                    							                           String.format(mex,"vacca",CATMAC_ITEMS[0]), 
                         					                               2, 0, null, opt, opt[1]);
                       				    if (retmsg==0)
                       				    {
                       				       tab.values.put("anacap_catspec", "BOV2");
                       				       if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
                       				    }
                             			
                          	        }
                                }
            					else
            					{
	            					if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV7")) 
	                				{
	                					if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"manza",CATMAC_ITEMS[0]), 
	                     					                               2, 0, null, opt, opt[1]);
	                				    if (retmsg==0)
	                	 			    {
	                	 				    tab.values.put("anacap_catspec", "BOV7");
	                 				        if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
	                				    }
	                      				
	                 	    	    }
            					}
                    		}
            				else
                    		if (diff_mesi >= 36)
                    		{
                    			if (!anacap.getString("anacap_catspec").equalsIgnoreCase("BOV2"))
                    			{
                    				if (abilmex) retmsg = Globs.optbox(context, "Attenzione", String.format(mex,"vacca",CATMAC_ITEMS[0]), 
                         					   2, 0, null, opt, opt[1]);
                    				if (retmsg==0)
                    				{
                    				   tab.values.put("anacap_catspec", "BOV2");
                    				   if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmac"))) tab.values.put("anacap_catmac", 0);
                    				}
                    			}
                    		}
                		}
            		}
            	}
            }
        }
    	// data del mod4 di scarico
		if (!anacap.getString("anacap_mod4scar").isEmpty())
		{
			// A discharge document number without its date gets one filled in. The slaughter date
			// is used first, then the stable exit date, then today.
			if (Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtmod4scar")))
			{
				if (!anacap.getDateDB("anacap_dtmac").equals(Globs.DEF_DATE))
				   tab.values.put("anacap_dtmod4scar", anacap.getDateDB("anacap_dtmac"));
				else 
				    if (!anacap.getDateDB("anacap_dtuscsta").equals(Globs.DEF_DATE))
				       tab.values.put("anacap_dtmod4scar", anacap.getDateDB("anacap_dtuscsta"));
				    else
				       tab.values.put("anacap_dtmod4scar", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false));
				    	
			}
		}
		// allevamento di ingresso
		if (anacap.getInt("anacap_allevingr").equals(0))
		{
			// allevingr 0 means not set, so the birth farm is the default. It is replaced by the
			// owner when more than 3 months separate stable entry from slaughter or, lacking that,
			// from stable exit.
			tab.values.put("anacap_allevingr", anacap.getInt("anacap_allevnasc"));
			if (!Globs.checkNullEmptyDate(anacap.getDateDB("anacap_dtingsta")))
			{
		    	if (!anacap.getDateDB("anacap_dtmac").equals(Globs.DEF_DATE))
		    	{
		    		int diff_mesi = Globs.getEtaMesi(anacap.getDateDB("anacap_dtmac"), anacap.getDateDB("anacap_dtingsta"));
		    		if (diff_mesi > 3)
		        	tab.values.put("anacap_allevingr", anacap.getInt("anacap_propr"));
		    	}
		    	else
		    	if (!anacap.getDateDB("anacap_dtuscsta").equals(Globs.DEF_DATE))
		    	{
		    		int diff_mesi = Globs.getEtaMesi(anacap.getDateDB("anacap_dtuscsta"), anacap.getDateDB("anacap_dtingsta"));
		    		if (diff_mesi > 3)
		        	tab.values.put("anacap_allevingr", anacap.getInt("anacap_propr"));
		    	}
			}
		}
    	// Nothing is written unless at least one field was queued. A record already in the right
    	// category, or a prompt answered with anything but 0, leaves the row untouched.
    	if (tab.values!=null && !tab.values.isEmpty()) tab.update();
    	return;
    }

    
    /**
     * Records a calving for the animal on the date in keys, only if no macparti row already exists
     * for that animal and date. Calling it twice with the same date adds one row.
     */
    public static void aggiorna_macparti(Connection conn, Component context, String progname, 
    		                             MyHashMap keys, boolean abilmex, boolean mexcheckparto)
    {
    	if (keys==null || keys.isEmpty()) return;
    	String anno = null;
    	Integer numint = null;
    	if (keys.containsKey("anacap_anno")) anno = keys.getString("anacap_anno");
    	if (keys.containsKey("anacap_numint")) numint = keys.getInt("anacap_numint");
    	// Without a calving date there is nothing to record, so the database is not read.
    	if (Globs.checkNullEmptyDate(keys.getString("anacap_dtparto"))) return;
    	MyHashMap anacap = DatabaseActions.getMyHashMapFromRS(
    			Anacap.findrecord(conn, 
    					          keys.getString("anacap_specie"), 
    					          keys.getString("anacap_codcapo"),
    							  anno, numint));
    	if (anacap==null) return;
        DatabaseActions tab = new DatabaseActions(context, conn, "macparti", progname);
        tab.where.put("macparti_specie", anacap.getString("anacap_specie"));
        tab.where.put("macparti_codcapo", anacap.getString("anacap_codcapo"));
        tab.where.put("macparti_anno", anacap.getString("anacap_anno"));
        tab.where.put("macparti_numint", anacap.getInt("anacap_numint"));
        tab.where.put("macparti_dtparto", keys.getDateDB("anacap_dtparto"));
        ResultSet macparti = tab.select();
        // A null select result is taken as no existing calving on this date.
        if (macparti == null)
        {
        	boolean check = Macparti.checkDataParto(conn, context, 
        			                                anacap.getString("anacap_specie"),
        			                                anacap.getString("anacap_codcapo"),
        			                                anacap.getString("anacap_anno"),
        			                                anacap.getInt("anacap_numint"),
        			                                keys.getDateDB("anacap_dtparto"), 
        			                                mexcheckparto);
        	// checkDataParto can reject the date, with a message only when mexcheckparto is set,
        	// and then nothing is inserted.
        	if (!check) return;
        	int maxnumprogr = Macparti.getLastNumProgr(conn, 
        			                                   anacap.getString("anacap_specie"),
		                                               anacap.getString("anacap_codcapo"),
		                                               anacap.getString("anacap_anno"),
		                                               anacap.getInt("anacap_numint"));
        	tab.values.put("macparti_specie", anacap.getString("anacap_specie"));
            tab.values.put("macparti_codcapo", anacap.getString("anacap_codcapo"));
            tab.values.put("macparti_anno", anacap.getString("anacap_anno"));
            tab.values.put("macparti_numint", anacap.getInt("anacap_numint"));
            tab.values.put("macparti_dtparto", keys.getDateDB("anacap_dtparto"));
            // Progressive numbers continue per animal. If the last one is 2, the new row gets 3,
            // with one calf born.
            tab.values.put("macparti_numprogr", maxnumprogr+1);
            tab.values.put("macparti_numnati", 1);
            tab.insert(Globs.DB_INS);
        }
    	return;
    }

    
    /**
     * Writes one history row for the animal, keyed by species, code, year, internal number,
     * today's date and the default progressive. Both maps must be non-empty or nothing happens.
     */
    public static void aggiorna_storcapi(Connection conn, Component context, String progname, 
    		                             MyHashMap daticapo, MyHashMap datistor, boolean abilmex)
    {
    	if (daticapo==null || daticapo.isEmpty()) return;
    	if (datistor==null || datistor.isEmpty()) return;
    	DatabaseActions tab = new DatabaseActions(context, conn, "macstorcapi", progname,
    	        abilmex, false, false);
        tab.values.put("macstorcapi_specie", daticapo.getString("anacap_specie"));
        tab.values.put("macstorcapi_codcapo", daticapo.getString("anacap_codcapo"));
        tab.values.put("macstorcapi_anno", daticapo.getString("anacap_anno"));
        tab.values.put("macstorcapi_numint", daticapo.getInt("anacap_numint"));
        tab.values.put("macstorcapi_dtmodif", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false));
        tab.values.put("macstorcapi_numprogr", Globs.DEF_INT);
        // This runs after the key fields, so datistor entries with the same column names take
        // their place.
        tab.values.putAll(datistor);
        tab.where.put("macstorcapi_specie", daticapo.getString("anacap_specie"));
        tab.where.put("macstorcapi_codcapo", daticapo.getString("anacap_codcapo"));
        tab.where.put("macstorcapi_anno", daticapo.getString("anacap_anno"));
        tab.where.put("macstorcapi_numint", daticapo.getInt("anacap_numint"));
        // The where clause mirrors the key values above. Keep the two sets identical when adding
        // key columns.
        tab.where.put("macstorcapi_dtmodif", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false));
        tab.where.put("macstorcapi_numprogr", Globs.DEF_INT);
        tab.insert(Globs.DB_ALL);
    	return;
    }
}
