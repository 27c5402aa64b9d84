package program.magazzino;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import program.base.GlobsBase;
import program.db.DatabaseActions;
import program.db.aziendali.Clifor;
import program.db.aziendali.Pardoc;
import program.db.aziendali.Tabage;
import program.db.aziendali.Tabdoc;
import program.db.aziendali.Varind;
import program.db.generali.Utenti;
import program.db.generali.Whatsappacc;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.utility.sendemail.SendEmail;
import program.utility.sms.SmsAPI;
import program.utility.whatsapp.WhatsAppSend;

public class Gest_Mag
{

  public MyHashMap pardoc = null;
  public MyHashMap tabdoc = null;



  /**
   * Sends the notifications set in the document parameters for a document that was created (oper
   * 0), modified (oper 1) or deleted (oper 2). Any other oper value is worded as a new document.
   * Three independent groups are handled in turn: the customer or supplier, then the agent and
   * area manager, then the generic recipients listed in the parameters. It always returns true,
   * also when nothing is sent.
   */
  public static boolean sendNotification (final Component context, final Connection conn, Gest_Lancio gl, final int oper, final MyHashMap tesdoc)
  // segnala un documento creato/modificato/cancellato a seconda dei parametri del documento
  {
    boolean ret = true;

    // A missing or empty document header sends nothing and still returns true.
    if (tesdoc == null || tesdoc.isEmpty())
    {
      return ret;
    }

    // Tipo documento
    MyHashMap tabdoc = DatabaseActions.getMyHashMapFromRS (Tabdoc.findrecord (conn, tesdoc.getString ("tesdoc_code")));
    // Without a document type neither the default parameters nor the e-mail routing can be
    // resolved, so nothing is sent.
    if (tabdoc == null)
    {
      return ret;
    }

    // parametri
    MyHashMap pardoc = Pardoc.findrecordutigrp (conn, tesdoc.getString ("tesdoc_code"));
    // Parameters are looked up first by the document code. If none exist, the default parameter
    // code for the subject type and document type is tried. Without any parameters nothing is
    // sent.
    if (pardoc == null)
    {
      String pardoc_code = GlobsBase.getPardocDefaultCode (tesdoc.getInt ("tesdoc_typesogg"), tabdoc.getInt ("tabdoc_typedoc"));  // recupera il codice dei parametri di default
      if (pardoc_code != null)
      {
        pardoc = Pardoc.findrecordutigrp (conn, pardoc_code);
      }
    }
    if (pardoc == null)
    {
      return ret;
    }

    // mittente
    MyHashMap utente = Globs.UTENTE; // indicato il mittente di default come l'utente user
    if (!Globs.checkNullEmpty (pardoc.getString ("pardoc_notif_usermitt")))
    {
      utente = DatabaseActions.getMyHashMapFromRS (Utenti.findrecord (pardoc.getString ("pardoc_notif_usermitt")));
    }

    // destinazione
    String strdestin = Globs.DEF_STRING;
    // Subject type 2 is the "Multiplo" customer/supplier code. For the other types with a
    // destination code, the address is read from the alternate address table. The lookup uses type
    // 1 when the subject type is 1 and type 0 otherwise. In every other case the free-text
    // destination description is used, if present.
    if (!tesdoc.getInt ("tesdoc_typesogg").equals (2) && !Globs.checkNullEmpty (tesdoc.getString ("tesdoc_coddes_1")))
    {
      Integer varind_type = 0;
      if (tesdoc.getInt ("tesdoc_typesogg").equals (1))
      {
        varind_type = 1;
      }
      ResultSet varind = Varind.findrecord (conn, varind_type, tesdoc.getInt ("tesdoc_cliforcode"), tesdoc.getString ("tesdoc_coddes_1"));
      if (varind != null)
      {
        try
        {
          strdestin = "\nDestinazione: " + varind.getString ("varind_ragsoc");
          if (!varind.getString ("varind_ragind").isEmpty ())
          {
            strdestin = strdestin.concat ("\n");
            strdestin = strdestin.concat (varind.getString ("varind_ragind"));
            // The street number is appended only if the address does not already end with it. For
            // example, "Via Roma 5" with number "5" stays as is instead of becoming "Via Roma 5,
            // 5".
            if (!varind.getString ("varind_ragnum").isEmpty () && !strdestin.endsWith (varind.getString ("varind_ragnum")))
            {
              strdestin = strdestin.concat (", " + varind.getString ("varind_ragnum"));
            }
          }
          if (!varind.getString ("varind_ragcom").isEmpty ())
          {
            strdestin = strdestin.concat ("\n");
            if (!varind.getString ("varind_ragcap").isEmpty ())
            {
              strdestin = strdestin.concat (varind.getString ("varind_ragcap") + " ");
            }
            strdestin = strdestin.concat (varind.getString ("varind_ragcom"));
            if (!varind.getString ("varind_ragprv").isEmpty ())
            {
              strdestin = strdestin.concat (" (" + varind.getString ("varind_ragprv") + ")");
            }
          }
          varind.close ();
        }
        catch (SQLException e)
        {
          e.printStackTrace ();
        }
      }
    }
    else if (!Globs.checkNullEmpty (tesdoc.getString ("tesdoc_descdes_1")))
    {
      strdestin = "\nDestinazione: " + tesdoc.getString ("tesdoc_descdes_1");
    }

    // testo della notifica
    String stroper = "Nuovo";
    if (oper == 1)
    {
      stroper = "Modifica";
    }
    else if (oper == 2)
    {
      stroper = "Cancellazione";
    }
    String text_std = stroper + " documento: " + // testo
      "\n" + Globs.getDocDesc (tesdoc.getString ("tesdoc_code"), tesdoc.getDateDB ("tesdoc_date"), tesdoc.getInt ("tesdoc_num"), tesdoc.getString ("tesdoc_group"), tesdoc.getInt ("tesdoc_cliforcode")) +
      "\nIntestatario: " + tesdoc.getString ("tesdoc_clifordesc") +
      strdestin +
      "\nTotale: " + tesdoc.getDouble ("tesdoc_impdoc") +
      "\n\nSaluti, " + Globs.AZIENDA.getString ("azienda_ragsoc");
    // Same text as text_std but without the destination block, so the SMS carries only the
    // document, holder, total and greeting.
    String text_sms = stroper + " documento: " + // testo senza destinazione
      "\n" + Globs.getDocDesc (tesdoc.getString ("tesdoc_code"), tesdoc.getDateDB ("tesdoc_date"), tesdoc.getInt ("tesdoc_num"), tesdoc.getString ("tesdoc_group"), tesdoc.getInt ("tesdoc_cliforcode")) +
      "\nIntestatario: " + tesdoc.getString ("tesdoc_clifordesc") +
      "\nTotale: " + tesdoc.getDouble ("tesdoc_impdoc") +
      "\n\nSaluti, " + Globs.AZIENDA.getString ("azienda_ragsoc");

    // invio della notifica su abilitazione e se non e' un codice clifor "Multiplo"
    if (!tesdoc.getInt ("tesdoc_typesogg").equals (2) &&
        // invio notifica per richiesta notifica cliente/forn
        ((oper == 0 && pardoc.getBoolean ("pardoc_notifclf_docnew")) ||
         (oper == 1 && pardoc.getBoolean ("pardoc_notifclf_docmod")) ||
         (oper == 2 && pardoc.getBoolean ("pardoc_notifclf_docdel"))))
    {
      MyHashMap clifor = DatabaseActions.getMyHashMapFromRS (Clifor.findrecord (conn, tesdoc.getInt ("tesdoc_typesogg"), tesdoc.getInt ("tesdoc_cliforcode")));
      if (clifor != null && !clifor.isEmpty ())
      {
        // notifica mail
        if (pardoc.getBoolean ("pardoc_notifclf_mail"))
        {
          String dest = Globs.DEF_STRING;
          if (tabdoc != null)
          {
            // The e-mail address depends on the document type. Types 4, 7 and 8 use the billing
            // address; types 1, 2 and 3 use the order address; type 0 uses clifor_email_prv. Any
            // other type, or an empty specific address, falls back to the general address.
            if (tabdoc.getInt ("tabdoc_typedoc").equals (4) ||
                tabdoc.getInt ("tabdoc_typedoc").equals (7) ||
                tabdoc.getInt ("tabdoc_typedoc").equals (8))
            {
              dest = clifor.getString ("clifor_email_fat");
            }
            else if (tabdoc.getInt ("tabdoc_typedoc").equals (1) || tabdoc.getInt ("tabdoc_typedoc").equals (3) || tabdoc.getInt ("tabdoc_typedoc").equals (2))
            {
              dest = clifor.getString ("clifor_email_ord");
            }
            else if (tabdoc.getInt ("tabdoc_typedoc").equals (0))
            {
              dest = clifor.getString ("clifor_email_prv");
            }
          }
          if (Globs.checkNullEmpty (dest)) // se rimane vuoto
          {
            dest = clifor.getString ("clifor_email_gen");
          }
          if (!dest.isEmpty ())
          {
            SendEmail sm = new SendEmail (gl);
            // Mail is sent only when SendEmail has loaded its values with a non-empty account.
            // Otherwise the e-mail is skipped without any message.
            if (sm.mailvalues != null && !sm.mailvalues.getString (SendEmail.ACCOUNT).isEmpty ())
            {
              sm.mailvalues.put (SendEmail.DESTIN_A,  new String [] { dest } );
              sm.mailvalues.put (SendEmail.OGGETTO, "Nuovo Documento");
              if (oper == 1)
              {
                sm.mailvalues.put (SendEmail.OGGETTO, "Modifica Documento");
              }
              else if (oper == 2)
              {
                sm.mailvalues.put (SendEmail.OGGETTO, "Cancellazione Documento");
              }
              sm.mailvalues.put (SendEmail.TESTO, text_std);
              sm.mailvalues.put (SendEmail.CLIFORTYPE, tesdoc.getInt ("tesdoc_typesogg"));
              sm.mailvalues.put (SendEmail.CLIFORCODE, tesdoc.getInt ("tesdoc_cliforcode"));
              sm.sendMessage ();
            }
          }
        }
        // notifica sms
        if (pardoc.getBoolean ("pardoc_notifclf_sms"))
        {
          String dest = Globs.DEF_STRING;
          if (clifor != null)
          {
            // The number in clifor_telefono_3 is preferred; clifor_telefono_4 is used only when it
            // is empty.
            if (!clifor.getString ("clifor_telefono_3").isEmpty ()) // recupera il cell oppure il telefono
            {
              dest = clifor.getString ("clifor_telefono_3");
            }
            else if (!clifor.getString ("clifor_telefono_4").isEmpty ())
            {
              dest = clifor.getString ("clifor_telefono_4");
            }
          }
          if (!dest.isEmpty ())
          {
            // Numbers without a leading "+" get the "+39" prefix, so "0123" becomes "+390123".
            // This applies only to customer/supplier SMS; agent and generic SMS numbers are passed
            // as stored.
            if (!dest.startsWith ("+"))
            {
              dest = "+39" + dest;
            }
            SmsAPI sms = new SmsAPI (context, conn, utente); // mittente
            String errmex = sms.invio (dest, text_sms, null);
            // A null result means the send failed with no message. "OK", in any letter case, means
            // success. Any other text is the error returned by the send and is shown to the user
            // as is.
            if (errmex == null)
            {
              Globs.mexbox (context, "Attenzione", "Si sono verificati errori durante l'invio dell' SMS di notifica!", 1);
            }
            else if (!errmex.equalsIgnoreCase ("OK"))
            {
              Globs.mexbox (context, "Attenzione", errmex, 2); // messaggio di errore restituito dall'invio
            }
            sms.finalize ();
          }
        }
        // notifica whatsapp
        if (pardoc.getBoolean ("pardoc_notifclf_wa"))
        {
          MyHashMap waccount = null;
          // Only the first account in the user's "~"-separated list is used. split always returns
          // at least one element, so index 0 exists even when the field is empty.
          String [] vettaccounts = utente.getString ("utenti_whatsapp").split ("~", -1);
          if (vettaccounts != null && vettaccounts.length > 0)
          {
            waccount = DatabaseActions.getMyHashMapFromRS (Whatsappacc.findrecord (vettaccounts [0])); // recupera il primo account whatsapp
          }
          if (waccount != null)
          {
            WhatsAppSend ws = new WhatsAppSend (gl, utente, waccount); // mittente
            if (tesdoc.getInt ("tesdoc_typesogg").equals (0)) // descrizione cliente/fornitore
            {
              ws.wavalues.put ("KEY_CLIFORDESC", "Cliente " + tesdoc.getInt ("tesdoc_cliforcode") + " - " + tesdoc.getString ("tesdoc_clifordesc"));
            }
            else if (tesdoc.getInt ("tesdoc_typesogg").equals (1))
            {
              ws.wavalues.put ("KEY_CLIFORDESC", "Fornitore " + tesdoc.getInt ("tesdoc_cliforcode") + " - " + tesdoc.getString ("tesdoc_clifordesc"));
            }
            String dest = clifor.getString ("clifor_telefono_3"); // recupera il cell oppure il telefono
            if (Globs.checkNullEmpty (dest))
            {
              dest = clifor.getString ("clifor_telefono_4");
            }
            // WhatsApp numbers are checked and formatted through checkNumberSMS and
            // formatNumberSMS instead of the "+39" rule used for SMS. An invalid or missing number
            // is reported together with the customer/supplier description set above.
            if (!Globs.checkNullEmpty (dest) && Globs.checkNumberSMS (dest))
            {
              dest = Globs.formatNumberSMS (dest);
              ArrayList<String> vett_dest = new ArrayList<> ();
              vett_dest.add (dest);
              ws.wavalues.put ("whatsapparc_clifortype", tesdoc.getInt ("tesdoc_typesogg"));
              ws.wavalues.put ("whatsapparc_cliforcode", tesdoc.getInt ("tesdoc_cliforcode"));
              ws.wavalues.put ("whatsapparc_numdest", vett_dest);              
              ws.wavalues.put ("whatsapparc_testo", text_std);
              ws.sendMessage ();
            }
            else
            {
              Globs.mexbox (context, "Attenzione", ws.wavalues.getString ("KEY_CLIFORDESC") + "\n\nNumero di telefono per notifica non valido! " + "(" + dest + ")", 2);
            }
          }
        }
      }
    }
    // invio della notifica agli agenti su abilitazione
    if ((oper == 0 && pardoc.getBoolean ("pardoc_notifage_docnew")) ||
        (oper == 1 && pardoc.getBoolean ("pardoc_notifage_docmod")) ||
        (oper == 2 && pardoc.getBoolean ("pardoc_notifage_docdel")))
    {
      MyHashMap agente = DatabaseActions.getMyHashMapFromRS (Tabage.findrecord (conn, tesdoc.getString ("tesdoc_codage")));
      if (agente != null && !agente.isEmpty ())
      {
        // This runs two passes over the same recipient logic. Pass 1 targets the agent when
        // pardoc_notifage_type is 0 or 2. Pass 2 targets the area manager found through
        // tabage_capoarea when the type is 1 or 2. With type 2 both receive the message. A pass
        // whose type does not match leaves dest empty, so nothing is sent in that pass.
        for (int giro = 1; giro <= 2; giro ++)
        {
          // destinatario
          String dest = Globs.DEF_STRING;
          if (giro == 1 && (pardoc.getInt ("pardoc_notifage_type").equals (0) || pardoc.getInt ("pardoc_notifage_type").equals (2))) // in prima battuta l'agente
          {
            if (pardoc.getBoolean ("pardoc_notifage_mail")) // recupera prima la mail 1 e poi la mail 2
            {
              if (!agente.getString ("tabage_email_1").isEmpty ())
              {
                dest = agente.getString ("tabage_email_1");
              }
              else if (!agente.getString ("tabage_email_2").isEmpty ())
              {
                dest = agente.getString ("tabage_email_2");
              }
            }
            if (pardoc.getBoolean ("pardoc_notifage_sms") || pardoc.getBoolean ("pardoc_notifage_wa")) // recupera il cell oppure il telefono
            {
              if (!agente.getString ("tabage_telefono_3").isEmpty ())
              {
                dest = agente.getString ("tabage_telefono_3");
              }
              else if (!agente.getString ("tabage_telefono_4").isEmpty ())
              {
                dest = agente.getString ("tabage_telefono_4");
              }
            }
          }
          if (giro == 2 && (pardoc.getInt ("pardoc_notifage_type").equals (1) || pardoc.getInt ("pardoc_notifage_type").equals (2))) // in seconda battuta il capoarea
          {
            MyHashMap capoarea = DatabaseActions.getMyHashMapFromRS (Tabage.findrecord (conn, agente.getString ("tabage_capoarea")));
            if (capoarea != null && !capoarea.isEmpty ())
            {
              if (pardoc.getBoolean ("pardoc_notifage_mail")) // recupera prima la mail 1 e poi la mail 2
              {
                if (!capoarea.getString ("tabage_email_1").isEmpty ())
                {
                  dest = capoarea.getString ("tabage_email_1");
                }
                else if (!capoarea.getString ("tabage_email_2").isEmpty ())
                {
                  dest = capoarea.getString ("tabage_email_2");
                }
              }
              if (pardoc.getBoolean ("pardoc_notifage_sms") || pardoc.getBoolean ("pardoc_notifage_wa")) // recupera il cell oppure il telefono
              {
                if (!capoarea.getString ("tabage_telefono_3").isEmpty ())
                {
                  dest = capoarea.getString ("tabage_telefono_3");
                }
                else if (!capoarea.getString ("tabage_telefono_4").isEmpty ())
                {
                  dest = capoarea.getString ("tabage_telefono_4");
                }
              }
            }
          }
          // notifica mail
          if (pardoc.getBoolean ("pardoc_notifage_mail") && !dest.isEmpty ())
          {
            SendEmail sm = new SendEmail (gl);
            if (sm.mailvalues != null && !sm.mailvalues.getString (SendEmail.ACCOUNT).isEmpty ())
            {
              sm.mailvalues.put ("nofindaddress", true);
              sm.mailvalues.put (SendEmail.DESTIN_A,  new String [] { dest } );
              sm.mailvalues.put (SendEmail.OGGETTO, "Nuovo Documento");
              if (oper == 1)
              {
                sm.mailvalues.put (SendEmail.OGGETTO, "Modifica Documento");
              }
              else if (oper == 2)
              {
                sm.mailvalues.put (SendEmail.OGGETTO, "Cancellazione Documento");
              }
              sm.mailvalues.put (SendEmail.TESTO, text_std);
              // The customer/supplier reference is attached only for real subjects, not for the
              // "Multiplo" code.
              if (!tesdoc.getInt ("tesdoc_typesogg").equals (2)) // non considera il multiplo
              {
                sm.mailvalues.put (SendEmail.CLIFORTYPE, tesdoc.getInt ("tesdoc_typesogg"));
                sm.mailvalues.put (SendEmail.CLIFORCODE, tesdoc.getInt ("tesdoc_cliforcode"));
              }
              sm.sendMessage ();
            }
          }
          // notifica sms
          if (pardoc.getBoolean ("pardoc_notifage_sms") && !dest.isEmpty ())
          {
            SmsAPI sms = new SmsAPI (context, conn, utente); // mittente
            String errmex = sms.invio (dest, text_sms, null);
            if (errmex == null)
            {
              Globs.mexbox (context, "Attenzione", "Si sono verificati errori durante l'invio dell' SMS di notifica!", 1);
            }
            else if (!errmex.equalsIgnoreCase ("OK"))
            {
              Globs.mexbox (context, "Attenzione", errmex, 2); // messaggio di errore restituito dall'invio
            }
            sms.finalize ();
          }
          // notifica whatsapp
          if (pardoc.getBoolean ("pardoc_notifage_wa") && !dest.isEmpty ())
          {
            MyHashMap waccount = null;
            String [] vettaccounts = utente.getString ("utenti_whatsapp").split ("~", -1);
            if (vettaccounts != null && vettaccounts.length > 0)
            {
              waccount = DatabaseActions.getMyHashMapFromRS (Whatsappacc.findrecord (vettaccounts [0])); // recupera il primo account whatsapp
            }
            if (waccount != null)
            {
              WhatsAppSend ws = new WhatsAppSend (gl, utente, waccount); // mittente
              if (!tesdoc.getInt ("tesdoc_typesogg").equals (2)) // non considera il multiplo
              {
                ws.wavalues.put ("whatsapparc_clifortype", tesdoc.getInt ("tesdoc_typesogg"));
                ws.wavalues.put ("whatsapparc_cliforcode", tesdoc.getInt ("tesdoc_cliforcode"));
                if (tesdoc.getInt ("tesdoc_typesogg").equals (0))
                {
                  ws.wavalues.put ("KEY_CLIFORDESC", "Cliente " + tesdoc.getInt ("tesdoc_cliforcode") + " - " + tesdoc.getString ("tesdoc_clifordesc"));
                }
                else if (tesdoc.getInt ("tesdoc_typesogg").equals (1))
                {
                  ws.wavalues.put ("KEY_CLIFORDESC", "Fornitore " + tesdoc.getInt ("tesdoc_cliforcode") + " - " + tesdoc.getString ("tesdoc_clifordesc"));
                }
              }
              ws.wavalues.put ("whatsapparc_numdest", Arrays.asList (dest));
              ws.wavalues.put ("whatsapparc_testo", text_std);
              ws.sendMessage ();
            }
          }
        }
      }
    }
    // invio della notifica generica su abilitazione
    if ((oper == 0 && pardoc.getBoolean ("pardoc_notifgen_docnew")) ||
        (oper == 1 && pardoc.getBoolean ("pardoc_notifgen_docmod")) ||
        (oper == 2 && pardoc.getBoolean ("pardoc_notifgen_docdel")))
    {
      // notifica mail
      if (!Globs.checkNullEmpty (pardoc.getString ("pardoc_notifgen_mail")))
      {
        String [] dest = pardoc.getString ("pardoc_notifgen_mail").split (",", -2);
        if (dest != null && dest.length > 0)
        {
          SendEmail sm = new SendEmail (gl);
          if (sm.mailvalues != null && !sm.mailvalues.getString (SendEmail.ACCOUNT).isEmpty ())
          {
            sm.mailvalues.put (SendEmail.DESTIN_A,  dest); // multidestinatario
            sm.mailvalues.put (SendEmail.OGGETTO, "Nuovo Documento");
            if (oper == 1)
            {
              sm.mailvalues.put (SendEmail.OGGETTO, "Modifica Documento");
            }
            else if (oper == 2)
            {
              sm.mailvalues.put (SendEmail.OGGETTO, "Cancellazione Documento");
            }
            sm.mailvalues.put (SendEmail.TESTO, text_std);
            if (!tesdoc.getInt ("tesdoc_typesogg").equals (2)) // non considera il multiplo
            {
              sm.mailvalues.put (SendEmail.CLIFORTYPE, tesdoc.getInt ("tesdoc_typesogg"));
              sm.mailvalues.put (SendEmail.CLIFORCODE, tesdoc.getInt ("tesdoc_cliforcode"));
            }
            sm.sendMessage ();
          }
        }
      }
      // notifica sms
      if (!Globs.checkNullEmpty (pardoc.getString ("pardoc_notifgen_sms")))
      {
        String dest = pardoc.getString ("pardoc_notifgen_sms");
        if (!dest.isEmpty ())
        {
          SmsAPI sms = new SmsAPI (context, conn, utente); // mittente
          String errmex = sms.invio (dest, text_sms, null);
          if (errmex == null)
          {
            Globs.mexbox (context, "Attenzione", "Si sono verificati errori durante l'invio dell' SMS di notifica!", 1);
          }
          else if (!errmex.equalsIgnoreCase ("OK"))
          {
            Globs.mexbox (context, "Attenzione", errmex, 2); // messaggio di errore restituito dall'invio
          }
          sms.finalize ();
        }
      }
      // notifica whatsapp
      if (!Globs.checkNullEmpty (pardoc.getString ("pardoc_notifgen_wa")))
      {
        MyHashMap waccount = null;
        String [] vettaccounts = utente.getString ("utenti_whatsapp").split ("~", -1);
        if (vettaccounts != null && vettaccounts.length > 0)
        {
          waccount = DatabaseActions.getMyHashMapFromRS (Whatsappacc.findrecord (vettaccounts [0])); // recupera il primo account whatsapp
        }
        if (waccount != null)
        {
          String [] dest = pardoc.getString ("pardoc_notifgen_wa").split (",", -2);
          if (dest != null && dest.length > 0)
          {
            WhatsAppSend ws = new WhatsAppSend (gl, utente, waccount); // mittente
            if (!tesdoc.getInt ("tesdoc_typesogg").equals (2)) // non considera il multiplo
            {
              ws.wavalues.put ("whatsapparc_clifortype", tesdoc.getInt ("tesdoc_typesogg"));
              ws.wavalues.put ("whatsapparc_cliforcode", tesdoc.getInt ("tesdoc_cliforcode"));
              if (tesdoc.getInt ("tesdoc_typesogg").equals (0))
              {
                ws.wavalues.put ("KEY_CLIFORDESC", "Cliente " + tesdoc.getInt ("tesdoc_cliforcode") + " - " + tesdoc.getString ("tesdoc_clifordesc"));
              }
              else if (tesdoc.getInt ("tesdoc_typesogg").equals (1))
              {
                ws.wavalues.put ("KEY_CLIFORDESC", "Fornitore " + tesdoc.getInt ("tesdoc_cliforcode") + " - " + tesdoc.getString ("tesdoc_clifordesc"));
              }
            }
            ws.wavalues.put ("whatsapparc_numdest", Arrays.asList (dest));
            ws.wavalues.put ("whatsapparc_testo", text_std);
            ws.sendMessage ();
          }
          else
          {
            Globs.mexbox (context, "Attenzione", "Numero di telefono per notifica non specificato!", 2);
          }
        }
      }
      // notifica chat
      if (!Globs.checkNullEmpty (pardoc.getString ("pardoc_notifgen_chat")))
      {
        String [] dest = pardoc.getString ("pardoc_notifgen_chat").split (",", -2);
        if (dest != null && dest.length > 0)
        {
          // Chat messages are written to the "chat" table of the general database, one row per
          // comma-separated user name, with the name trimmed. The received and read dates start as
          // null.
          DatabaseActions tab = new DatabaseActions (context, Globs.DB.CONN_DBGEN, "chat", gl.applic, true, false, false);
          // Date and time are read once before the loop, so every recipient gets the same send
          // timestamp.
          String currdate = Globs.getCurrDateTime (Globs.DATE_DBS, Globs.TYPE_DATE, false);
          String currtime = Globs.getCurrDateTime (Globs.DATE_DBS, Globs.TYPE_TIME, false);
          for (int numdest = 0; numdest < dest.length; numdest++)
          {
            // Every field is set again on each iteration, so no value from the previous recipient
            // carries over in the reused values map.
            tab.values.put ("chat_usermitt", utente.getString ("utenti_name"));
            tab.values.put ("chat_userdest", dest [numdest].trim());
            tab.values.put ("chat_dtsend", currdate);
            tab.values.put ("chat_timesend", currtime);
            tab.values.put ("chat_dtrice", null);
            tab.values.put ("chat_dtread", null);
            tab.values.put ("chat_message", text_std);
            tab.insert (Globs.DB_INS);
          }
        }
      }
    }
    return ret;
  }

}// fine della classe
