package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Map;
import program.db.DatabaseActions;
import program.db.aziendali.Promocamp;
import program.db.aziendali.Promofiltri;
import program.db.aziendali.Tabdoc;
import program.db.aziendali.Tabprot;
import program.globs.Application;
import program.globs.Globs;
import program.globs.MyHashMap;

public class Gest_Mag {

    private Connection conn = null;
    private Component context = null;
    // promozioni in corso
    public MyHashMap promo = null;

    // verifica documento per i protocolli
    public static boolean check_docprot(Connection conn,Application context,String progprovenienza,MyHashMap keys) {
        boolean ret = false;
        ResultSet tabprot = null;
        ResultSet tesdoc = null;

        try {

            // dati del tipo documento
            tabprot = Tabdoc.findrecord(conn,keys.getString("tesdoc_code"));
            if (tabprot == null) {
                Globs.mexbox(context,"Errore","Errore ricerca su tabella documenti!",0);
                return ret;
            }
            if (tabprot.getString("tabdoc_codeprot").isEmpty()) {
                Globs.mexbox(context,"Errore","Codice protocollo non valido nella tabella documenti!",0);
                return ret;
            }
            MyHashMap tabprotMap = Tabprot.getLastCurrProt(context,conn,progprovenienza,tabprot.getString("tabdoc_codeprot"),
                    Globs.getCampoData(1,keys.getDateDB("tesdoc_date")),keys.getString("tesdoc_code"));
            if (tabprotMap == null) {
                Globs.mexbox(context,"Errore","Codice protocollo non valido nella tabella documenti!",0);
                return ret;
            }

            String dateiniz = Globs.getCampoData(1,keys.getDateDB("tesdoc_date"))+"-01-01";
            String datefine = Globs.getCampoData(1,keys.getDateDB("tesdoc_date"))+"-12-31";
            String query_sel = "SELECT * " +
                    "FROM tesdoc " +
                    "LEFT JOIN tabdoc ON tesdoc_code = tabdoc_code " +
                    "WHERE tabdoc_codeprot = '"+tabprotMap.getString("tabprot_code")+"'" +
                    " AND tesdoc_date >= '"+dateiniz+"'" +
                    " AND tesdoc_date <= '"+datefine+"'" +
                    " AND tesdoc_num = "+keys.getInt("tesdoc_num");
            if (tabprotMap.getInt("tabprot_typenum").equals(2)) {
                query_sel += " AND tesdoc_group = '"+keys.getString("tesdoc_group")+"'";
                if (keys.getInt("tesdoc_typesogg").equals(1)) {
                    query_sel += " AND tesdoc_typesogg = "+keys.getInt("tesdoc_typesogg")+
                            " AND tesdoc_cliforcode = "+keys.getInt("tesdoc_cliforcode");
                }
            }
            DatabaseActions tab_tesdoc = new DatabaseActions(context,conn,"tesdoc",progprovenienza,true,false,false);
            tesdoc = tab_tesdoc.selectQuery(query_sel);
            if (tesdoc != null) {
                ret = true;
            }

        } catch (SQLException e) {
            Globs.gest_errore(context,e,true,false);
        } finally {
            try {
                if (tabprot != null) {
                    tabprot.close();
                }
                if (tesdoc != null) {
                    tesdoc.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    // verifica documento per la fatturazione
    public static boolean check_docfatt(Connection conn,Application context,String progprovenienza,MyHashMap keys,boolean mex) {
        boolean ret = false;
        DatabaseActions tab_tesdoc = new DatabaseActions(context,conn,"tesdoc",progprovenienza,true,false,
                false);

        String where = Globs.DEF_STRING;
        where = where.concat(" @AND tesdoc_code = '"+keys.getString("tesdoc_code")+"'");
        where = where.concat(" @AND tesdoc_date = '"+keys.getDateDB("tesdoc_date")+"'");
        where = where.concat(" @AND tesdoc_num = "+keys.getInt("tesdoc_num"));
        where = where.concat(" @AND tesdoc_group = '"+keys.getString("tesdoc_group")+"'");
        where = where.concat(" @AND tesdoc_typesogg = "+keys.getInt("tesdoc_typesogg"));
        where = where.concat(" @AND tesdoc_cliforcode = "+keys.getInt("tesdoc_cliforcode"));
        where = where.replaceFirst("@AND","WHERE");
        where = where.replaceAll("@AND","AND");

        ResultSet tesdoc = null;
        try {
            tesdoc = tab_tesdoc.selectQuery("SELECT * FROM tesdoc"+where);
            if (tesdoc != null && !tesdoc.getString("tesdoc_gendoccode").isEmpty()) {
                ret = true;
                if (mex) {
                    String estremi = "\n\nDocumento "+tesdoc.getString("tesdoc_code")
                            +" del "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,tesdoc.getString("tesdoc_date"))
                            +" numero "+Globs.getDocNum(tesdoc.getInt("tesdoc_num"),tesdoc.getString("tesdoc_group"),tesdoc.getInt("tesdoc_cliforcode"));
                    Globs.mexbox(context,"Attenzione","Sono presenti fatture generate da questo documento pertanto la modifica non \u00e8 consentita!"+estremi,2);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            try {
                if (tesdoc != null) {
                    tesdoc.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    // verifica documento per la generazione automatica
    public static boolean check_docgenaut(Connection conn,Application context,String progprovenienza,MyHashMap keys,boolean mex) {
        boolean ret = false;
        DatabaseActions tab_tesdoc = new DatabaseActions(context,conn,"tesdoc",progprovenienza,
                true,false,false);
        String where = Globs.DEF_STRING;
        where = where.concat(" @AND tesdoc_typesogg = "+keys.getInt("tesdoc_typesogg"));
        where = where.concat(" @AND tesdoc_cliforcode = "+keys.getInt("tesdoc_cliforcode"));
        where = where.concat(" @AND tesdoc_gendoccode = '"+keys.getString("tesdoc_code")+"'");
        where = where.concat(" @AND tesdoc_gendocdate = '"+keys.getDateDB("tesdoc_date")+"'");
        where = where.concat(" @AND tesdoc_gendocnum = "+keys.getInt("tesdoc_num"));
        where = where.concat(" @AND tesdoc_gendocgroup = '"+keys.getString("tesdoc_group")+"'");
        where = where.replaceFirst("@AND","WHERE");
        where = where.replaceAll("@AND","AND");

        String estremi1 = Globs.DEF_STRING;
        String estremi2 = Globs.DEF_STRING;
        estremi1 = keys.getString("tesdoc_code")+" del "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,keys.getString("tesdoc_date"))
                +" numero "+keys.getInt("tesdoc_num");
        if (!keys.getString("tesdoc_group").isEmpty()) { estremi1 = estremi1.concat(" / "+keys.getString("tesdoc_group")); }

        String query = "SELECT tesdoc_code,tesdoc_date,tesdoc_num,tesdoc_group" +
                " FROM tesdoc"+where+" LIMIT 1";
        ResultSet tesdoc = tab_tesdoc.selectQuery(query);
        try {
            if (tesdoc != null) {
                estremi2 = tesdoc.getString("tesdoc_code")+" del "+Globs.convdate(Globs.DATE_VIS,Globs.TYPE_DATE,tesdoc.getString("tesdoc_date"))
                        +" numero "+tesdoc.getInt("tesdoc_num");
                if (!tesdoc.getString("tesdoc_group").isEmpty()) { estremi2 = estremi2.concat(" / "+tesdoc.getString("tesdoc_group")); }
                if (mex) {
                    Globs.mexbox(context,"Attenzione","Il documento "+estremi1+" \u00e8 stato generato automaticamente da: \n\n"
                            +estremi2+"\n\n pertanto non sar\u00e0 possibile modificare l'intestatario.",2);
                }
                ret = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            try {
                if (tesdoc != null) {
                    tesdoc.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /******************************* automatismi *******************************/

    // conferma/rifiuto dei valori impostati di default per la scadenza
    // se viene restituito NULL significa che non viene trovato nulla di precedente e quindi l'utente può procedere con la scadenza
    public static MyHashMap check_scadprec(Connection conn,Component context,String progprovenienza,MyHashMap values) {
        MyHashMap ultscad = null;

        Calendar tmp = Globs.chartocalendar(values.getString("movmag_date"));
        if (tmp == null) { return ultscad; }
        tmp.add(Calendar.YEAR,-1);

        DatabaseActions tab = new DatabaseActions(context,conn,"movmag",progprovenienza,
                true,false,false);
        String col = "CONCAT(movmag_code,movmag_date,movmag_num,movmag_group)";
        String query = "SELECT * FROM movmag WHERE "+col+" <> '"+values.getString("movmag_code")+values.getDateDB("movmag_date")
                +values.getString("movmag_num")+values.getString("movmag_group")+"'"
                +" AND movmag_date >= '"+Globs.calendartochar(tmp,Globs.DATE_DBS,Globs.TYPE_DATE)+"'"
                +" AND movmag_date <= '"+values.getDateDB("movmag_date")+"'"
                +" AND movmag_typesogg = "+values.getInt("movmag_typesogg")
                +" AND movmag_cliforcode = "+values.getInt("movmag_cliforcode")
                +" AND movmag_typemov = "+0
                +" AND movmag_codepro = '"+values.getString("movmag_codepro")+"'"
                +" AND movmag_dtscadenza > '"+values.getDateDB("movmag_dtscadenza")+"'"
                +" ORDER BY movmag_dtscadenza DESC";
        ultscad = DatabaseActions.getMyHashMapFromRS(tab.selectQuery(query));
        if (ultscad != null && Globs.checkNullEmptyDate(ultscad.getString("movmag_dtscadenza"))) {
            ultscad = null;
        }

        return ultscad;
    }

    /******************************* all'apertura dei dati di riga *******************************/

    // verifica promozione
    public boolean setPromo(String codepromo,String doccode,String docdate) {
        boolean ret = false;
        promo = null;
        if (Globs.checkNullEmpty(codepromo) && Globs.checkNullEmpty(doccode) && Globs.checkNullEmptyDate(docdate)) {
            return ret;
        }
        ResultSet promocamp = null;
        ResultSet promofiltri = null;
        try {
            // riga promo
            promocamp = Promocamp.findrecord(conn,codepromo,docdate);
            if (promocamp != null) {
                // scorre le promozioni fino alla prima abilitata
                while (!promocamp.isAfterLast()) {

                    // verifica giorni
                    boolean abilpromo = true;
                    if (Globs.checkNullEmpty(codepromo) && !Globs.checkNullEmptyDate(docdate)) {

                        // promozione sospesa
                        if (promocamp.getBoolean("promocamp_flagsospesa")) {
                            abilpromo = false;
                        }

                        if (abilpromo) {
                            Calendar c = Globs.chartocalendar(docdate);
                            if (c != null) {
                                String colday = Globs.DEF_STRING;
                                if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                                    colday = "promocamp_flagval_lun";
                                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                                    colday = "promocamp_flagval_mar";
                                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                                    colday = "promocamp_flagval_mer";
                                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                                    colday = "promocamp_flagval_gio";
                                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                                    colday = "promocamp_flagval_ven";
                                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                                    colday = "promocamp_flagval_sab";
                                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                                    colday = "promocamp_flagval_dom";
                                }
                                if (colday.isEmpty() || !promocamp.getBoolean(colday)) {
                                    abilpromo = false;
                                }
                            }
                        }

                    }

                    // verifica tipo documento
                    MyHashMap docsabil = null;
                    if (!Globs.checkNullEmptyDate(doccode) && abilpromo) {

                        // elaborazione vettore: ogni elemento è codice documento seguito da un segno
                        String[] vett_docsabil = promocamp.getString("promocamp_docsabil").split("~",-2);
                        if (vett_docsabil.length > 0 && !Globs.checkNullEmpty(vett_docsabil[0])) {

                            // map
                            docsabil = new MyHashMap();
                            for (int x=0; x<vett_docsabil.length; x++) {
                                String code = vett_docsabil[x].substring(0,(vett_docsabil[x].length() - 1));
                                String sign = vett_docsabil[x].substring((vett_docsabil[x].length() - 1));
                                if (!Globs.checkNullEmpty(code) && !Globs.checkNullEmpty(sign)) {
                                    docsabil.put(code,sign);
                                }
                            }

                            // verifica documento
                            boolean check_doc = false;
                            for (Map.Entry<String,Object> entry : docsabil.entrySet()) {
                                if (entry.getKey().equalsIgnoreCase(doccode)) {
                                    check_doc = true;
                                    break;
                                }
                            }
                            if (!check_doc) {
                                abilpromo = false;
                            }

                        } else {
                            // nessun documento abilitato
                            abilpromo = false;
                        }

                    }

                    // se tutto è abilitato mappo l'oggetto e lo esco
                    if (abilpromo) {

                        promo = new MyHashMap();
                        promo.putRowRS(promocamp,true);
                        promo.put("docsabil",docsabil);

                        // filtri
                        promofiltri = Promofiltri.findrecord(conn,promocamp.getString("promocamp_promocode"));
                        if (promofiltri != null) {
                            promo.put("vett_filtri",DatabaseActions.getArrayListFromRS(promofiltri,null,true));
                        }

                        break;
                    }

                    promocamp.next();
                }
            }

            // verifica
            if (!(promo == null || promo.isEmpty())) {
                ret = true;
            }

        } catch (SQLException e) {
            Globs.gest_errore(context,e,true,false);
        } finally {
            try {
                if (promocamp != null) {
                    promocamp.close();
                }
                if (promofiltri != null) {
                    promofiltri.close();
                }
            } catch (SQLException e1) {
                Globs.gest_errore(context,e1,true,false);
            }
        }

        return ret;
    }
}
