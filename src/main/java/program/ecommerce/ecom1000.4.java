package program.ecommerce;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Catprod;
import program.db.aziendali.Clifor;
import program.db.aziendali.Colgrp;
import program.db.aziendali.Grpprod;
import program.db.aziendali.Imgpro;
import program.db.aziendali.Tabdepos;
import program.db.aziendali.Tabiva;
import program.db.aziendali.Tabmarca;
import program.db.aziendali.Tabmodello;
import program.db.aziendali.Tabprovv;
import program.db.aziendali.Tabscon;
import program.db.aziendali.Taggrp;
import program.ecommerce.myshop.MyShopApi;
import program.ecommerce.myshop.db.Myshopacc;
import program.globs.Application;
import program.globs.Globs;
import program.globs.Lis_Form;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.Popup_ConfMulti;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;
import program.magazzino.Gest_Listin;

public class ecom1000 extends Application
{
  public Connection conn = null;

  private MyFocusListener focusListener = new MyFocusListener();

  private String WHERE = null;

  private MyLabel lbl_codedep_iniz_des = null;
  private MyLabel lbl_codedep_fine_des = null;

  private MyLabel lbl_codepro_iniz_des = null;
  private MyLabel lbl_codepro_fine_des = null;

  private MyTableEcomSelModel tabacc_model = null;
  private MyTableLogModel tablog_model = null;

  private MyLabel lbl_catpro_1_iniz_des = null;
  private MyLabel lbl_catpro_1_fine_des = null;

  private MyLabel lbl_catpro_2_iniz_des = null;
  private MyLabel lbl_catpro_2_fine_des = null;

  private MyLabel lbl_catpro_3_iniz_des = null;
  private MyLabel lbl_catpro_3_fine_des = null;

  private MyLabel lbl_gruppo_pro_iniz_des = null;
  private MyLabel lbl_gruppo_pro_fine_des = null;

  private MyLabel lbl_fornabit_1_iniz_des = null;
  private MyLabel lbl_fornabit_1_fine_des = null;

  private MyLabel lbl_fornabit_2_iniz_des = null;
  private MyLabel lbl_fornabit_2_fine_des = null;

  private MyLabel lbl_sconto_pro_iniz_des = null;
  private MyLabel lbl_sconto_pro_fine_des = null;

  private MyLabel lbl_provv_pro_iniz_des = null;
  private MyLabel lbl_provv_pro_fine_des = null;

  private MyLabel lbl_codiva_pro_iniz_des = null;
  private MyLabel lbl_codiva_pro_fine_des = null;

  private MyLabel lbl_taglia_pro_iniz_des = null;
  private MyLabel lbl_colore_pro_iniz_des = null;
  private MyLabel lbl_marca_pro_iniz_des = null;
  private MyLabel lbl_modello_pro_iniz_des = null;

  private MyTableModel table_model = null;

  public Lis_Form baseform = null;

  @Override
  public void settaeventi()
  {
    baseform.setDatiFocus(focusListener);

    if (baseform.tabbedpane != null)
    {
      baseform.tabbedpane.addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          if (baseform.tabbedpane.getSelectedIndex() == 2)
            table_model.init(false);
        }
      });
    }

    chk_vett.get("tabacc_allselect").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        tabacc_model.addRows();
      }
    });

    btn_vett.get("tabacc_aggiorna").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        tabacc_model.addRows();
      }
    });

    chk_vett.get("allselect").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setAllDocs(((MyCheckBox)chk_vett.get("allselect")).isSelected());
      }
    });

    btn_vett.get("btn_elabora").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        if (gl.inserimento == false || gl.modifica == false || gl.cancellazione == false)
        {
          Globs.mexbox(context, "Accesso Negato", "L'utente non è autorizzato ad eseguire questa operazione.", JOptionPane.WARNING_MESSAGE);
          return;
        }

        if (((MyCheckBox)chk_vett.get("chk_send_art")).isSelected() == false &&
            ((MyCheckBox)chk_vett.get("chk_send_cat")).isSelected() == false &&
            ((MyCheckBox)chk_vett.get("chk_send_man")).isSelected() == false &&
            ((MyCheckBox)chk_vett.get("chk_send_lis")).isSelected() == false &&
            ((MyCheckBox)chk_vett.get("chk_send_gia")).isSelected() == false)
        {
          Globs.mexbox(context, "Attenzione", "E' necessario selezionare almeno un dato da inviare a E-Commerce!", JOptionPane.WARNING_MESSAGE);
          ((MyCheckBox)chk_vett.get("chk_send_art")).requestFocusInWindow();
          return;
        }

        if (Popup_ConfMulti.showDialog(conn, gl.applic, null) == false)
          return;

        class MyTask extends SwingWorker<Object, Object>
        {
          private String ret = Globs.RET_OK;
          private boolean err_chk = false;
          private String err_mex = Globs.DEF_STRING;
          private Connection conn_query = null;
          private Thread tq = null;
          private Statement st = null;
          private ResultSet rs = null;

          private MyHashMap progress = null;
          private MyShopApi myshop_api = null;
          private MyHashMap myshop_acc = null;

          public MyTask()
          {
            baseform.progress.init(0, 100, 0, true);
            baseform.progress.setmex(2, "Attendere prego...");

            tablog_model.delAllRow();
          }

          protected String doInBackground()
          {
            try
            {
              conn_query = Globs.DB.connetti(Database.DBAZI, true);
              if (conn_query == null)
              {
                err_mex = "Errore connessione database!";
                return Globs.RET_ERROR;
              }

              st = conn_query.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
              st.setFetchSize(Integer.MIN_VALUE);

              for (final ActionListener act : baseform.progress.btn_annulla.getActionListeners())
                baseform.progress.btn_annulla.removeActionListener(act);

              baseform.progress.btn_annulla.addActionListener(new ActionListener()
              {
                public void actionPerformed(ActionEvent e)
                {
                  if (baseform.progress.isCancel())
                    return;

                  Object opt[] = {"    Si    ", "    No    "};
                  int retmsg = Globs.optbox(context, "Attenzione", "Confermi l'annullamento dell'operazione?", JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
                  if (retmsg != 0)
                    return;

                  baseform.progress.btn_annulla.removeActionListener(this);

                  baseform.progress.setCancel(true);
                  if (tq != null)
                    tq.interrupt();
                  ret = Globs.RET_CANCEL;
                }
              });

              setta_filtri(null);

              String orderby = " ORDER BY " + getOrderByCol();
              String groupby = Globs.DEF_STRING;

              final String query = "SELECT * FROM anapro LEFT JOIN tabiva ON tabiva_code = anapro_iva" + WHERE + groupby + orderby;

              progress = new MyHashMap();
              progress.put("typeoper", "progress");
              progress.put("message", "Esecuzione Query...");
              this.publish(progress);

              tq = new Thread(new Runnable()
              {
                public void run()
                {
                  try
                  {
                    rs = st.executeQuery(query);
                  }
                  catch(SQLException e)
                  {
                    Globs.gest_errore(context, e, true, true);
                  }
                }
              });

              tq.start();
              tq.join();

              if (baseform.progress.isCancel())
                return Globs.RET_CANCEL;

              if (rs == null)
                return Globs.RET_NODATA;

              while (rs.next())
              {
                if (baseform.progress.isCancel())
                  return Globs.RET_CANCEL;

                MyHashMap rowpro = new MyHashMap();
                rowpro.putRowRS(rs, true);

                if (rowpro == null || rowpro.isEmpty())
                  continue;

                String name_record = rowpro.getString("anapro_code") + " - " + rowpro.getString("anapro_descript");

                progress = new MyHashMap();
                progress.put("typeoper", "progress");
                progress.put("message", "Elaborazione articolo: " + name_record);
                this.publish(progress);

                for (int numacc = 0; numacc < tabacc_model.getRowCount(); numacc++)
                {
                  MyHashMap rowacc = tabacc_model.getRowAt(numacc);
                  if (rowacc == null || rowacc.isEmpty() || rowacc.getBoolean("column_sel") == false)
                    continue;

                  progress = new MyHashMap();
                  progress.put("typeoper", "writelog_add");
                  progress.put("tablog_art", name_record);
                  progress.put("tablog_acc", rowacc.getString("ecommerceacc_descript"));
                  progress.put("tablog_esito", "Elaborazione in corso...");
                  this.publish(progress);

                  DatabaseActions tab = null;

                  boolean flag_publish = true;
                  if (((MyComboBox)cmb_vett.get("tipostampa")).getSelectedIndex() == 1)
                    flag_publish = false;
                  if (rowpro.getBoolean("anapro_ecomm_abil").equals(flag_publish) == false)
                  {
                    tab = new DatabaseActions(context, conn, "anapro", gl.applic, false, false, false);
                    tab.values.put("anapro_ecomm_abil", flag_publish);
                    tab.where.put("anapro_code", rowpro.getString("anapro_code"));
                    boolean err = tab.insert(Globs.DB_UPD);
                    if (err == false)
                    {
                      progress = new MyHashMap();
                      progress.put("typeoper", "writelog_set");
                      progress.put("tablog_esito", "Errore aggiornamento flag di pubblicazione su tabella articoli.");
                      this.publish(progress);
                      err_chk = true;

                      continue;
                    }
                    rowpro.put("anapro_ecomm_abil", flag_publish);
                  }

                  tab = new DatabaseActions(context, conn, "ecommerceacc", gl.applic, false, false, false);
                  tab.values.put("ecommerceacc_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                  tab.values.put("ecommerceacc_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                  tab.values.put("ecommerceacc_codepro", rowpro.getString("anapro_code"));
                  tab.where.put("ecommerceacc_typeacc", tab.values.getInt("ecommerceacc_typeacc"));
                  tab.where.put("ecommerceacc_codeacc", tab.values.getString("ecommerceacc_codeacc"));
                  tab.where.put("ecommerceacc_codepro", tab.values.getString("ecommerceacc_codepro"));
                  tab.insert(Globs.DB_ALL);

                  if (rowacc.getBoolean("ecommerceacc_disable"))
                  {
                    progress = new MyHashMap();
                    progress.put("typeoper", "writelog_set");
                    progress.put("tablog_esito", "Account disabilitato, prodotto non pubblicato.");
                    this.publish(progress);

                    continue;
                  }
                  else
                  {
                    // account type 0: MyShop
                    if (rowacc.getInt("ecommerceacc_typeacc").equals(0))
                    {
                      if (myshop_acc == null)
                        myshop_acc = DatabaseActions.getMyHashMapFromRS(Myshopacc.findrecord(conn, rowacc.getString("ecommerceacc_codeacc")));
                      if (myshop_api == null)
                        myshop_api = new MyShopApi(myshop_acc);

                      try
                      {
                        // ecommercecorr maps local codes to the ids on the e-commerce side
                        tab = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                        tab.where.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                        tab.where.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                        tab.where.put("ecommercecorr_codetab", "anapro");
                        tab.where.put("ecommercecorr_codeint", rowpro.getString("anapro_code"));
                        ResultSet rs = tab.select();
                        if (rs != null)
                        {
                          rowpro.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
                          rowpro.put("id_varprod", Globs.chartoint(rs.getString("ecommercecorr_codealt_1")));
                          rowpro.put("id_varcomb", Globs.chartoint(rs.getString("ecommercecorr_codealt_2")));
                          rowpro.put("id_varpric", Globs.chartoint(rs.getString("ecommercecorr_codealt_3")));
                          rs.close();
                        }

                        if (((MyCheckBox)chk_vett.get("chk_send_art")).isSelected())
                        {
                          DatabaseActions tab_iva = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                          tab_iva.where.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                          tab_iva.where.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                          tab_iva.where.put("ecommercecorr_codetab", "tabiva");
                          tab_iva.where.put("ecommercecorr_codeint", rowpro.getString("anapro_iva"));
                          rs = tab_iva.select();
                          if (rs != null)
                          {
                            rowpro.put("TaxCategoryId", rs.getString("ecommercecorr_codeest"));
                            rowpro.put("IsTaxExempt", false);
                            if (rowpro.getDouble("tabiva_percaliq").equals(Globs.DEF_DOUBLE))
                              rowpro.put("IsTaxExempt", true);
                            rs.close();
                          }
                          else if (rowpro.getDouble("tabiva_percaliq").equals(Globs.DEF_DOUBLE) == false)
                          {
                            MyHashMap taxparams = new MyHashMap();
                            taxparams.put("taxRate", rowpro.getDouble("tabiva_percaliq"));
                            taxparams.put("countryId", "45");
                            taxparams = myshop_api.GetByTaxRate(taxparams);
                            if (taxparams != null && taxparams.isEmpty() == false)
                            {
                              if (taxparams.containsKey("taxCategoryId"))
                                rowpro.put("TaxCategoryId", taxparams.getInt("taxCategoryId"));
                            }
                            rowpro.put("IsTaxExempt", false);
                          }
                          else
                            rowpro.put("IsTaxExempt", true);

                          // 0 = new record, 1 = update of an existing one
                          int action = 0;
                          if (rowpro.getInt("id").equals(Globs.DEF_INT) == false)
                            action = 1;
                          MyHashMap values = myshop_api.postProduct(action, rowpro);
                          if (values == null || values.isEmpty() || values.containsKey("id") == false)
                            throw new Exception("Errore aggiornamento record prodotto su MyShop!");
                          rowpro.put("id", values.getInt("id"));

                          if (action == 0)
                          {
                            tab.values.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                            tab.values.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                            tab.values.put("ecommercecorr_codetab", "anapro");
                            tab.values.put("ecommercecorr_codeint", rowpro.getString("anapro_code"));
                            tab.values.put("ecommercecorr_codeest", values.getString("id"));
                            tab.values.put("ecommercecorr_descript", rowpro.getString("anapro_descript"));
                            if (values.containsKey("productVariants") && values.getArrayList("productVariants").size() > 0)
                            {
                              MyHashMap varprod = (MyHashMap)values.getArrayList("productVariants").get(0);
                              if (varprod != null)
                              {
                                tab.values.put("ecommercecorr_codealt_1", varprod.getString("id"));
                                rowpro.put("id_varprod", varprod.getString("id"));
                                if (varprod.containsKey("productVariantAttributeCombinations") && varprod.getArrayList("productVariantAttributeCombinations").size() > 0)
                                {
                                  MyHashMap varcomb = (MyHashMap)varprod.getArrayList("productVariantAttributeCombinations").get(0);
                                  if (varcomb != null)
                                  {
                                    tab.values.put("ecommercecorr_codealt_2", varcomb.getString("id"));
                                    rowpro.put("id_varcomb", varcomb.getString("id"));
                                    if (varcomb.containsKey("productVariantAttributeCombinationPrices") && varcomb.getArrayList("productVariantAttributeCombinationPrices").size() > 0)
                                    {
                                      MyHashMap varpric = (MyHashMap)varcomb.getArrayList("productVariantAttributeCombinationPrices").get(0);
                                      if (varpric != null)
                                      {
                                        tab.values.put("ecommercecorr_codealt_3", varpric.getString("id"));
                                        rowpro.put("id_varpric", varpric.getString("id"));
                                      }
                                    }
                                  }
                                }
                              }
                            }
                            tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                            boolean err = tab.insert(Globs.DB_INS);
                            if (err == false)
                              throw new Exception("Errore inserimento record articolo su tabella correlazione!");
                          }
                          else if (action == 1)
                          {
                            tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                            boolean err = tab.update();
                            if (err == false)
                              throw new Exception("Errore aggiornamento record articolo su tabella correlazione!");
                          }

                          if (rowpro.getBoolean("anapro_ecomm_abil") == false)
                          {
                            progress = new MyHashMap();
                            progress.put("typeoper", "writelog_set");
                            progress.put("tablog_esito", "Elaborazione completata correttamente.");
                            this.publish(progress);

                            continue;
                          }
                        }

                        if (((MyCheckBox)chk_vett.get("chk_send_img")).isSelected())
                        {
                          ResultSet imgpro = Imgpro.findrecord(conn, rowpro.getString("anapro_code"));
                          if (imgpro != null)
                          {
                            for (int numimg = 1; numimg <= 10; numimg++)
                            {
                              String coldata = "imgpro_image_" + numimg;
                              String colname = "imgpro_imagename_" + numimg;
                              if (imgpro.getBytes(coldata) == null || imgpro.getBytes(coldata).length <= 0)
                                continue;

                              tab = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                              tab.where.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                              tab.where.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                              tab.where.put("ecommercecorr_codetab", "imgpro");
                              tab.where.put("ecommercecorr_codeint", rowpro.getString("anapro_code") + "-" + numimg);
                              rs = tab.select();
                              if (rs != null)
                              {
                                MyHashMap params = new MyHashMap();
                                params.put("id", rs.getString("ecommercecorr_codeest"));
                                params.put(coldata, imgpro.getBytes(coldata));
                                if (Globs.checkNullEmpty(imgpro.getString(colname)) == false)
                                  params.put(colname, imgpro.getString(colname));

                                MyHashMap values = myshop_api.postPictures(1, params);
                                if (values == null || values.isEmpty() || values.containsKey("id") == false)
                                  throw new Exception("Errore aggiornamento immagine " + numimg + " articolo su E-Commerce!");

                                rs.close();
                              }
                              else
                              {
                                MyHashMap params = new MyHashMap();
                                params.put("id", rowpro.getString("id"));
                                params.put(coldata, imgpro.getBytes(coldata));
                                if (Globs.checkNullEmpty(imgpro.getString(colname)) == false)
                                  params.put(colname, imgpro.getString(colname));

                                MyHashMap values = myshop_api.postPictures(0, params);
                                if (values != null && values.isEmpty() == false)
                                {
                                  if (values.containsKey("data") && values.getArrayList("data") != null)
                                  {
                                    ArrayList<MyHashMap> vett_id = (ArrayList<MyHashMap>)values.getArrayList("data");
                                    for (int x = 0; x < vett_id.size(); x++)
                                    {
                                      tab = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                                      tab.values.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                                      tab.values.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                                      tab.values.put("ecommercecorr_codetab", "imgpro");
                                      tab.values.put("ecommercecorr_codeint", rowpro.getString("anapro_code") + "-" + numimg);
                                      tab.values.put("ecommercecorr_codeest", vett_id.get(x).getString("id"));
                                      tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                      boolean err = tab.insert(Globs.DB_INS);
                                      if (err == false)
                                        throw new Exception("Errore inserimento record immagine " + numimg + " articolo su tabella correlazione!");
                                    }
                                  }
                                }
                              }
                            }
                            imgpro.close();
                          }
                        }

                        if (((MyCheckBox)chk_vett.get("chk_send_cat")).isSelected())
                        {
                          if (rowpro.getString("anapro_categ_1").isEmpty() == false ||
                              rowpro.getString("anapro_categ_2").isEmpty() == false ||
                              rowpro.getString("anapro_categ_3").isEmpty() == false)
                          {
                            for (int ncat = 1; ncat <= 3; ncat++)
                            {
                              String colcat = "anapro_categ_" + ncat;
                              if (rowpro.getString(colcat).isEmpty())
                                continue;

                              MyHashMap rowcat = DatabaseActions.getMyHashMapFromRS(Catprod.findrecord(conn, rowpro.getString(colcat)));
                              if (rowcat == null)
                                continue;

                              tab = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                              tab.where.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                              tab.where.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                              tab.where.put("ecommercecorr_codetab", "catprod");
                              tab.where.put("ecommercecorr_codeint", rowpro.getString(colcat));
                              rs = tab.select();
                              if (rs != null)
                              {
                                rowcat.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
                                rs.close();
                              }

                              int action = 0;
                              if (rowcat.getInt("id").equals(Globs.DEF_INT) == false)
                                action = 1;

                              MyHashMap values = myshop_api.postCategory(action, rowcat);
                              if (values == null || values.isEmpty() || values.containsKey("id") == false)
                                throw new Exception("Errore aggiornamento record categoria " + ncat + " su tabella MyShop!");

                              if (rowpro.getInt("id").equals(Globs.DEF_INT) == false)
                              {
                                MyHashMap params = new MyHashMap();
                                params.put("productId", rowpro.getInt("id"));
                                params.put("categoryId", values.getInt("id"));

                                myshop_api.SetProductCategoryMapping(params);
                              }

                              if (action == 0)
                              {
                                tab.values.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                                tab.values.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                                tab.values.put("ecommercecorr_codetab", "catprod");
                                tab.values.put("ecommercecorr_codeint", rowpro.getString(colcat));
                                tab.values.put("ecommercecorr_codeest", values.getString("id"));
                                tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                boolean err = tab.insert(Globs.DB_INS);
                                if (err == false)
                                  throw new Exception("Errore inserimento record categoria " + ncat + " su tabella correlazione!");
                              }
                              else if (action == 1)
                              {
                                tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                boolean err = tab.update();
                                if (err == false)
                                  throw new Exception("Errore aggiornamento record categoria " + ncat + " su tabella correlazione!");
                              }
                            }
                          }
                        }

                        if (((MyCheckBox)chk_vett.get("chk_send_man")).isSelected())
                        {
                          if (rowpro.getString("anapro_marca").isEmpty() == false)
                          {
                            MyHashMap rowmarca = DatabaseActions.getMyHashMapFromRS(Tabmarca.findrecord(conn, rowpro.getString("anapro_marca")));
                            if (rowmarca != null)
                            {
                              tab = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                              tab.where.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                              tab.where.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                              tab.where.put("ecommercecorr_codetab", "tabmarca");
                              tab.where.put("ecommercecorr_codeint", rowpro.getString("anapro_marca"));
                              rs = tab.select();
                              if (rs != null)
                              {
                                rowmarca.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
                                rs.close();
                              }

                              int action = 0;
                              if (rowmarca.getInt("id").equals(Globs.DEF_INT) == false)
                                action = 1;

                              MyHashMap values = myshop_api.postManufacturer(action, rowmarca);
                              if (values == null || values.isEmpty() || values.containsKey("id") == false)
                                throw new Exception("Errore aggiornamento produttore (marca) su MyShop!");

                              if (rowpro.getInt("id").equals(Globs.DEF_INT) == false)
                              {
                                MyHashMap params = new MyHashMap();
                                params.put("productId", rowpro.getInt("id"));
                                params.put("manufacturerId", values.getInt("id"));

                                myshop_api.SetProductManufacturerMapping(params);
                              }

                              if (action == 0)
                              {
                                tab.values.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                                tab.values.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                                tab.values.put("ecommercecorr_codetab", "tabmarca");
                                tab.values.put("ecommercecorr_codeint", rowpro.getString("anapro_marca"));
                                tab.values.put("ecommercecorr_codeest", values.getString("id"));
                                tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                boolean err = tab.insert(Globs.DB_INS);
                                if (err == false)
                                  throw new Exception("Errore inserimento record produttore (marca) su tabella correlazione!");
                              }
                              else if (action == 1)
                              {
                                tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                boolean err = tab.update();
                                if (err == false)
                                  throw new Exception("Errore aggiornamento record produttore (marca) su tabella correlazione!");
                              }
                            }
                          }
                        }

                        if (((MyCheckBox)chk_vett.get("chk_send_lis")).isSelected())
                        {
                          if (Globs.checkNullEmpty(myshop_acc.getString("myshopacc_codelis")) == false)
                          {
                            String curdate = Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATE, false);

                            Gest_Listin gestlis = new Gest_Listin(conn, 0);
                            MyHashMap listin = gestlis.getValues(myshop_acc.getString("myshopacc_codelis"), curdate, 0, null, rowpro.getString("anapro_code"), null, Globs.DEF_STRING, Globs.DEF_STRING, 1.00d, null, null);
                            if (listin != null)
                            {
                              tab = new DatabaseActions(context, conn, "ecommercecorr", gl.applic, false, false, false);
                              tab.where.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                              tab.where.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                              tab.where.put("ecommercecorr_codetab", "listin");
                              tab.where.put("ecommercecorr_codeint", listin.getString("listin_code"));
                              rs = tab.select();
                              if (rs != null)
                              {
                                listin.put("id", Globs.chartoint(rs.getString("ecommercecorr_codeest")));
                                rs.close();
                              }

                              int action = 0;
                              if (listin.getInt("id").equals(Globs.DEF_INT) == false)
                                action = 1;

                              MyHashMap values = myshop_api.postPriceList(action, listin);
                              if (values == null || values.isEmpty() || values.containsKey("id") == false)
                                throw new Exception("Errore aggiornamento record listino su MyShop!");

                              if (rowpro.getInt("id").equals(Globs.DEF_INT) == false)
                              {
                                MyHashMap params = new MyHashMap();
                                params.put("productId", rowpro.getInt("id"));
                                params.put("priceListId", values.getInt("id"));
                                params.put("newPrice", listin.getDouble("listin_prezatt"));
                                params.put("isNetPrice", "true");
                                if (listin.getBoolean("listin_lordiva"))
                                  params.put("isNetPrice", "false");
                                params.put("countryId", "45");

                                boolean errprice = myshop_api.CreateProductPrice(params);
                                if (errprice == false)
                                  throw new Exception("Errore associazione prezzo su listino MyShop!");
                              }

                              if (action == 0)
                              {
                                tab.values.put("ecommercecorr_typeacc", rowacc.getInt("ecommerceacc_typeacc"));
                                tab.values.put("ecommercecorr_codeacc", rowacc.getString("ecommerceacc_codeacc"));
                                tab.values.put("ecommercecorr_codetab", "listin");
                                tab.values.put("ecommercecorr_codeint", listin.getString("listin_code"));
                                tab.values.put("ecommercecorr_codeest", values.getString("id"));
                                tab.values.put("ecommercecorr_dtinsert", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                boolean err = tab.insert(Globs.DB_INS);
                                if (err == false)
                                  throw new Exception("Errore inserimento record listino su tabella correlazione!");
                              }
                              else if (action == 1)
                              {
                                tab.values.put("ecommercecorr_dtupdate", Globs.getCurrDateTime(Globs.DATE_DBS, Globs.TYPE_DATETIME, false));

                                boolean err = tab.update();
                                if (err == false)
                                  throw new Exception("Errore aggiornamento record listino su tabella correlazione!");
                              }
                            }
                          }
                        }

                        if (((MyCheckBox)chk_vett.get("chk_send_gia")).isSelected())
                        {
                          if (rowpro.getInt("id_varcomb").equals(Globs.DEF_INT) == false)
                          {
                            List<String> params_gia = new ArrayList<String>();
                            params_gia.add(String.valueOf(rowacc.getInt("ecommerceacc_typeacc")));
                            params_gia.add(rowacc.getString("ecommerceacc_codeacc"));

                            String where_gia = " WHERE giacen_codepro = ?";
                            params_gia.add(rowpro.getString("anapro_code"));
                            if (myshop_acc.getString("myshopacc_codedep").isEmpty() == false)
                            {
                              where_gia = where_gia.concat(" AND giacen_codedep = ?");
                              params_gia.add(myshop_acc.getString("myshopacc_codedep"));
                            }
                            else
                            {
                              if (((MyTextField)txt_vett.get("codedep_iniz")).getText().isEmpty() == false)
                              {
                                where_gia = where_gia.concat(" AND giacen_codedep >= ?");
                                params_gia.add(((MyTextField)txt_vett.get("codedep_iniz")).getText());
                              }
                              if (((MyTextField)txt_vett.get("codedep_fine")).getText().isEmpty() == false)
                              {
                                where_gia = where_gia.concat(" AND giacen_codedep <= ?");
                                params_gia.add(((MyTextField)txt_vett.get("codedep_fine")).getText());
                              }
                            }
                            where_gia = where_gia.concat(" AND ecommercecorr_codeest IS NOT NULL");

                            String query_gia = "SELECT * FROM giacen LEFT JOIN tabdepos ON tabdepos_code = giacen_codedep" +
                                               " LEFT JOIN ecommercecorr ON ecommercecorr_typeacc = ?" +
                                                                      " AND " + "ecommercecorr_codeacc" + " = ?" +
                                                                      " AND " + "ecommercecorr_codetab" + " = '" + "tabdepos" + "'" +
                                                                      " AND " + "ecommercecorr_codeint" + " = " + "tabdepos_code" +
                                               where_gia;

                            PreparedStatement ps_gia = conn.prepareStatement(query_gia);
                            try
                            {
                              for (int np = 0; np < params_gia.size(); np++)
                                ps_gia.setString(np + 1, params_gia.get(np));

                              ResultSet rs_gia = ps_gia.executeQuery();
                              while (rs_gia.next())
                              {
                                MyHashMap params = new MyHashMap();
                                params.put("id_varcomb", rowpro.getInt("id_varcomb"));
                                params.put("depotId", rs_gia.getString("ecommercecorr_codeest"));
                                params.put("stock", Globs.DoubleRound(rs_gia.getDouble("giacen_giacatt") - rs_gia.getDouble("giacen_qtaimpcli"), 2));

                                boolean ret_stock = myshop_api.SetProductStockRevision(params);
                                if (ret_stock == false)
                                  throw new Exception("Errore aggiornamento giacenza su MyShop! Deposito: " + rs_gia.getString("giacen_codedep"));
                              }
                              rs_gia.close();
                            }
                            finally
                            {
                              ps_gia.close();
                            }
                          }
                        }
                      }
                      catch(Exception e)
                      {
                        Globs.gest_errore(context, e, true, false);

                        err_chk = true;
                        err_mex = e.getMessage();

                        progress = new MyHashMap();
                        progress.put("typeoper", "writelog_set");
                        progress.put("tablog_esito", err_mex);
                        this.publish(progress);

                        continue;
                      }
                    }

                    progress = new MyHashMap();
                    progress.put("typeoper", "writelog_set");
                    progress.put("tablog_esito", "Elaborazione completata correttamente.");
                    this.publish(progress);
                  }
                }
              }
            }
            catch(Exception e)
            {
              Globs.gest_errore(context, e, true, true);

              return Globs.RET_ERROR;
            }
            finally
            {
              try
              {
                if (rs != null)
                  rs.close();
                if (st != null)
                  st.close();

                Globs.DB.disconnetti(conn_query, false);
              }
              catch(SQLException e)
              {
                Globs.gest_errore(context, e, true, true);

                return Globs.RET_ERROR;
              }
            }

            return ret;
          }

          protected void done()
          {
            baseform.progress.finish();

            try
            {
              String ret = (String)get();

              if (err_chk || ret.equals(Globs.RET_ERROR))
                Globs.mexbox(context, "Attenzione", "Elaborazione terminata con errori, si prega di controllare il LOG!", JOptionPane.ERROR_MESSAGE);
              else if (ret.equals(Globs.RET_OK))
                Globs.mexbox(context, "Informazione", "Elaborazione terminata correttamente!", JOptionPane.INFORMATION_MESSAGE);
              else if (ret.equals(Globs.RET_CANCEL))
                Globs.mexbox(context, "Attenzione", "Elaborazione interrotta dall'utente!", JOptionPane.WARNING_MESSAGE);
            }
            catch(ExecutionException e)
            {
              Globs.gest_errore(context, e, true, false);
            }
            catch(CancellationException e)
            {
              Globs.gest_errore(context, e, true, false);
            }
            catch(InterruptedException e)
            {
              Globs.gest_errore(context, e, true, false);
            }
          }

          protected void process(List<Object> messages)
          {
            if (baseform.progress == null)
              return;

            if (messages == null)
              return;

            try
            {
              MyHashMap progress = null;
              for (int num = 0; num < messages.size(); num++)
              {
                progress = (MyHashMap)messages.get(num);
                if (progress == null || progress.isEmpty())
                  continue;

                if (progress.getString("typeoper").equals("progress"))
                {
                  baseform.progress.setmex(1, progress.getString("message"));
                }
                else if (progress.getString("typeoper").equals("writelog_add"))
                {
                  tablog_model.addRow(progress);
                  tablog_model.setSelectedCell(tablog_model.getRowCount() - 1, tablog_model.getColIndex("tablog_esito"), false);
                }
                else if (progress.getString("typeoper").equals("writelog_set"))
                {
                  tablog_model.setValueAt(progress.getString("tablog_esito"), tablog_model.getRowCount() - 1, tablog_model.getColIndex("tablog_esito"));
                  tablog_model.setSelectedCell(tablog_model.getRowCount() - 1, tablog_model.getColIndex("tablog_esito"), false);
                }
              }
            }
            catch(Exception e)
            {
              Globs.gest_errore(context, e, true, false);
            }
          }
        }

        final MyTask taskprint = new MyTask();
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            taskprint.execute();
          }
        });
      }
    });

    Tabdepos.btnrecord_obj(conn, gl.applic, btn_vett.get("codedep_iniz"), txt_vett.get("codedep_iniz"), txt_vett.get("codedep_fine"), 0, lbl_codedep_iniz_des);
    Tabdepos.btnrecord_obj(conn, gl.applic, btn_vett.get("codedep_fine"), txt_vett.get("codedep_fine"), txt_vett.get("codedep_iniz"), 1, lbl_codedep_fine_des);
    Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("codepro_iniz"), txt_vett.get("codepro_iniz"), txt_vett.get("codepro_fine"), 0, lbl_codepro_iniz_des);
    Anapro.btnrecord_obj(conn, gl.applic, btn_vett.get("codepro_fine"), txt_vett.get("codepro_fine"), txt_vett.get("codepro_iniz"), 1, lbl_codepro_fine_des);

    btn_vett.get("descpro_iniz").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        ((MyTextField)txt_vett.get("descpro_iniz")).requestFocusInWindow();

        ListParams lp = new ListParams("anapro");
        if (((MyTextField)txt_vett.get("descpro_fine")).isVisible() && ((MyTextField)txt_vett.get("descpro_fine")).getText().isEmpty() == false)
          lp.WHERE = " @AND anapro_descript <= " + "'" + ((MyTextField)txt_vett.get("descpro_fine")).getText() + "'";
        lp.LISTNAME = "descpro_iniz";
        lp.ORDERBY = " ORDER BY anapro_descript";

        HashMap<String , String> valoresel = Anapro.lista(conn ,gl.applic, "Lista", null, lp);

        if (valoresel.size() != 0)
          ((MyTextField)txt_vett.get("descpro_iniz")).setText(valoresel.get("anapro_descript"));
      }
    });

    btn_vett.get("descpro_fine").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        ((MyTextField)txt_vett.get("descpro_fine")).requestFocusInWindow();

        ListParams lp = new ListParams("anapro");
        if (((MyTextField)txt_vett.get("descpro_iniz")).isVisible() && ((MyTextField)txt_vett.get("descpro_iniz")).getText().isEmpty() == false)
          lp.WHERE = " @AND anapro_descript >= " + "'" + ((MyTextField)txt_vett.get("descpro_iniz")).getText() + "'";
        lp.LISTNAME = "descpro_fine";
        lp.ORDERBY = " ORDER BY anapro_descript";

        HashMap<String , String> valoresel = Anapro.lista(conn ,gl.applic, "Lista", null, lp);

        if (valoresel.size() != 0)
          ((MyTextField)txt_vett.get("descpro_fine")).setText(valoresel.get("anapro_descript"));
      }
    });

    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("catpro_1_iniz"), txt_vett.get("catpro_1_iniz"), txt_vett.get("catpro_1_fine"), 0, lbl_catpro_1_iniz_des);
    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("catpro_1_fine"), txt_vett.get("catpro_1_fine"), txt_vett.get("catpro_1_iniz"), 1, lbl_catpro_1_fine_des);

    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("catpro_2_iniz"), txt_vett.get("catpro_2_iniz"), txt_vett.get("catpro_2_fine"), 0, lbl_catpro_2_iniz_des);
    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("catpro_2_fine"), txt_vett.get("catpro_2_fine"), txt_vett.get("catpro_2_iniz"), 1, lbl_catpro_2_fine_des);

    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("catpro_3_iniz"), txt_vett.get("catpro_3_iniz"), txt_vett.get("catpro_3_fine"), 0, lbl_catpro_3_iniz_des);
    Catprod.btnrecord_obj(conn, gl.applic, btn_vett.get("catpro_3_fine"), txt_vett.get("catpro_3_fine"), txt_vett.get("catpro_3_iniz"), 1, lbl_catpro_3_fine_des);

    Grpprod.btnrecord_obj(conn, gl.applic, btn_vett.get("gruppo_pro_iniz"), txt_vett.get("gruppo_pro_iniz"), txt_vett.get("gruppo_pro_fine"), 0, lbl_gruppo_pro_iniz_des);
    Grpprod.btnrecord_obj(conn, gl.applic, btn_vett.get("gruppo_pro_fine"), txt_vett.get("gruppo_pro_fine"), txt_vett.get("gruppo_pro_iniz"), 1, lbl_gruppo_pro_fine_des);

    Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("fornabit_1_iniz"), Clifor.TYPE_FOR, txt_vett.get("fornabit_1_iniz"), txt_vett.get("fornabit_1_fine"), 0, lbl_fornabit_1_iniz_des);
    Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("fornabit_1_fine"), Clifor.TYPE_FOR, txt_vett.get("fornabit_1_fine"), txt_vett.get("fornabit_1_iniz"), 1, lbl_fornabit_1_fine_des);

    Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("fornabit_2_iniz"), Clifor.TYPE_FOR, txt_vett.get("fornabit_2_iniz"), txt_vett.get("fornabit_2_fine"), 0, lbl_fornabit_2_iniz_des);
    Clifor.btnrecord_obj(conn, gl.applic, btn_vett.get("fornabit_2_fine"), Clifor.TYPE_FOR, txt_vett.get("fornabit_2_fine"), txt_vett.get("fornabit_2_iniz"), 1, lbl_fornabit_2_fine_des);

    Tabscon.btnrecord_obj(conn, gl.applic, 1, btn_vett.get("sconto_pro_iniz"), null, "tabscon_codepro", null, txt_vett.get("sconto_pro_iniz"), lbl_sconto_pro_iniz_des);
    Tabscon.btnrecord_obj(conn, gl.applic, 1, btn_vett.get("sconto_pro_fine"), null, "tabscon_codepro", null, txt_vett.get("sconto_pro_fine"), lbl_sconto_pro_fine_des);

    Tabprovv.btnrecord_obj(conn, gl.applic, 1, btn_vett.get("provv_pro_iniz"), null, "tabprovv_codepro", null, txt_vett.get("provv_pro_iniz"), lbl_provv_pro_iniz_des);
    Tabprovv.btnrecord_obj(conn, gl.applic, 1, btn_vett.get("provv_pro_fine"), null, "tabprovv_codepro", null, txt_vett.get("provv_pro_fine"), lbl_provv_pro_fine_des);

    Tabiva.btnrecord_obj(conn, gl.applic, btn_vett.get("codiva_pro_iniz"), txt_vett.get("codiva_pro_iniz"), txt_vett.get("codiva_pro_fine"), 0, lbl_codiva_pro_iniz_des);
    Tabiva.btnrecord_obj(conn, gl.applic, btn_vett.get("codiva_pro_fine"), txt_vett.get("codiva_pro_fine"), txt_vett.get("codiva_pro_iniz"), 1, lbl_codiva_pro_fine_des);

    Tabmarca.btnrecord_obj(conn, gl.applic, btn_vett.get("marca_pro_iniz"), txt_vett.get("marca_pro_iniz"), null, 0, lbl_marca_pro_iniz_des);
    Tabmodello.btnrecord_obj(conn, gl.applic, btn_vett.get("modello_pro_iniz"), txt_vett.get("modello_pro_iniz"), null, 0, lbl_modello_pro_iniz_des);

    Taggrp.btnrecord_obj(conn, gl.applic, btn_vett.get("taglia_pro_iniz"), txt_vett.get("taglia_pro_iniz"), null, 0, lbl_taglia_pro_iniz_des);
    Colgrp.btnrecord_obj(conn, gl.applic, btn_vett.get("colore_pro_iniz"), txt_vett.get("colore_pro_iniz"), null, 0, lbl_colore_pro_iniz_des);

    Globs.gest_event(txt_vett.get("codedep_iniz"), btn_vett.get("codedep_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("codedep_fine"), btn_vett.get("codedep_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("codepro_iniz"), btn_vett.get("codepro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("codepro_fine"), btn_vett.get("codepro_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("catpro_1_iniz"), btn_vett.get("catpro_1_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("catpro_1_fine"), btn_vett.get("catpro_1_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("catpro_2_iniz"), btn_vett.get("catpro_2_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("catpro_2_fine"), btn_vett.get("catpro_2_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("catpro_3_iniz"), btn_vett.get("catpro_3_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("catpro_3_fine"), btn_vett.get("catpro_3_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("gruppo_pro_iniz"), btn_vett.get("gruppo_pro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("gruppo_pro_fine"), btn_vett.get("gruppo_pro_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("fornabit_1_iniz"), btn_vett.get("fornabit_1_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("fornabit_1_fine"), btn_vett.get("fornabit_1_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("fornabit_2_iniz"), btn_vett.get("fornabit_2_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("fornabit_2_fine"), btn_vett.get("fornabit_2_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("sconto_pro_iniz"), btn_vett.get("sconto_pro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("sconto_pro_fine"), btn_vett.get("sconto_pro_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("provv_pro_iniz"), btn_vett.get("provv_pro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("provv_pro_fine"), btn_vett.get("provv_pro_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("codiva_pro_iniz"), btn_vett.get("codiva_pro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("codiva_pro_fine"), btn_vett.get("codiva_pro_fine"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("marca_pro_iniz"), btn_vett.get("marca_pro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("modello_pro_iniz"), btn_vett.get("modello_pro_iniz"), baseform.getToolBar().btntb_progext);

    Globs.gest_event(txt_vett.get("taglia_pro_iniz"), btn_vett.get("taglia_pro_iniz"), baseform.getToolBar().btntb_progext);
    Globs.gest_event(txt_vett.get("colore_pro_iniz"), btn_vett.get("colore_pro_iniz"), baseform.getToolBar().btntb_progext);
  }
}
