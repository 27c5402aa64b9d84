/*
 * Maintains, per product code, one imgpro record that holds up to ten images plus a technical
 * sheet and a safety sheet, each stored as bytes. initialize builds a list table and the form,
 * settaeventi wires the handlers, and selecting a row goes through settacampi, which fills the
 * fields and starts a MyTaskDati worker. The worker reads the blobs off the event thread and
 * rebuilds the thumbnail strip in done(). The shared list vett_thumbs holds the image order: the
 * add, move, delete and clear buttons change it together with the strip panel, and scriviDB writes
 * its entries to columns 1..10 in list order. ImagePanel shows the selected thumbnail with
 * Ctrl+wheel zoom, and ProgressLabel spins in the strip while a load runs.
 */
package program.magazzino;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.SwingConstants;

import program.db.Database;
import program.db.DatabaseActions;
import program.db.aziendali.Anapro;
import program.db.aziendali.Imgpro;
import program.globs.Application;
import program.globs.Gest_Color;
import program.globs.Gest_Form;
import program.globs.Gest_Lancio;
import program.globs.Gest_Table;
import program.globs.Globs;
import program.globs.ListParams;
import program.globs.MyHashMap;
import program.globs.MyImages;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyCheckBox;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextArea;
import program.globs.componenti.MyTextField;
import program.vari.Main;

/**
 * Every widget is kept in the inherited maps (txt_vett, btn_vett, lbl_vett, pnl_vett and the
 * others) under a string key, and handlers look widgets up by that key, so renaming a key in
 * initialize means renaming every lookup, or get() returns null and the handler throws.
 */
public class ges0410 extends Application {
		
	private static final long serialVersionUID = 1L;
	
	/**
	 * Passed as the program name to ListParams in initialize and to DatabaseActions in scriviDB.
	 */
	private String progname = "ges0410";
	/**
	 * Used only to build the ListParams; the SQL in MyTaskDati and scriviDB names the imgpro table
	 * directly.
	 */
	private String tablename = "imgpro";
	
	/**
	 * Opened in the constructor and closed in finalize through Globs.DB.disconnetti; the list
	 * table, the toolbar actions, scriviDB and the background worker all share this one
	 * connection.
	 */
	public Connection conn = null;
		
	/**
	 * One instance serves both baseform.setDatiFocus and the code field; only its focusLost does
	 * anything, and that calls the empty settaText.
	 */
	private MyFocusListener focusListener = new MyFocusListener();

	/**
	 * Replaced by a new JFileChooser on each use, so no folder or selection carries over from one
	 * dialog to the next.
	 */
	private JFileChooser fc = null;
	
	/**
	 * Holds the most recent loader; done() compares itself against this field and drops its
	 * results when a newer load has replaced it.
	 */
	private MyTaskDati taskDati = null;
	/**
	 * Index i holds the image saved to imgpro_image_(i+1) and imgpro_imagename_(i+1); the add
	 * button caps it at 10 to match those columns, and every OPER_AGG worker replaces it with a
	 * new empty list.
	 */
	private ArrayList<ThumbLabel> vett_thumbs = null;
	/**
	 * A single spinner reused by every load: MyTaskDati adds it to the strip when a load starts
	 * and done() removes it.
	 */
	private ProgressLabel lbl_progress = null;
	
	/**
	 * Preferred size of ImagePanel at zoom 1; the scroll pane is fixed 10 px larger in each
	 * direction, so any zoom above 1 makes it scroll.
	 */
	private final Dimension IMAGE_SIZE = new Dimension(1000,500);
	/**
	 * Thumbnails pin preferred, minimum and maximum size to this 50x50 box, and the spinner uses
	 * it as its preferred size.
	 */
	private final Dimension THUMB_SIZE = new Dimension(50,50);
	
	/**
	 * Kept as a field because ImagePanel.setZoomScale reads its viewport to recenter the view
	 * after a zoom step.
	 */
	private JScrollPane scrollpane_img = null;
	
	/**
	 * Created in initialize; it stays null until then, which settacampi checks for.
	 */
	public Gest_Form baseform = null;
	
	public ges0410(Gest_Lancio gl, String args) {
		
		// If the connection fails the constructor returns right after the message, leaving
		// baseform null and no widget built.
		this.conn = Globs.DB.connetti(Database.DBAZI, Database.multiConn);
		if (this.conn == null) {
			Globs.mexbox(context,"Errore","Errore nella connessione al Database!",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// gl has to be set before initialize, which hands it to both Gest_Table and Gest_Form.
		this.gl = gl;
		this.gc = new Gest_Color(gl.applic);
		
		// Created before settacampi runs, because the MyTaskDati constructor that settacampi calls
		// adds this label to the strip.
		this.lbl_progress = new ProgressLabel();
		
		initialize();
		
		// Comes after initialize, when the widgets it is passed have been built.
		this.gc.setComponents(this);
		
		// settaeventi fetches buttons by key, so it has to follow initialize; a missing key would
		// throw NullPointerException here.
		settaeventi();
		
		// Opens in view mode with settaval true, which loads the row currently selected in the
		// table, or clears the form if there is none.
		settacampi(Globs.MODE_VIS,true);
				
	}
	
	/**
	 * Has no body, so the calls from settacampi and from MyFocusListener.focusLost have no effect.
	 */
	public void settaText(Component comp){

	}
	
	/**
	 * The code field and its lookup button share the key "imgpro_code" and follow
	 * baseform.stato_keys; every other widget follows stato_dati. Afterwards the export button is
	 * forced on, and all maps are passed to gl.setKeysData.
	 */
	public void settaStato() {
		for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
			if (entry.getKey().equalsIgnoreCase("imgpro_code")) {
				entry.getValue().setEnabled(this.baseform.stato_keys);
			} else {
				entry.getValue().setEnabled(this.baseform.stato_dati);
			}
		}
		for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
			entry.getValue().setEnabled(this.baseform.stato_dati);
		}
		for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
			entry.getValue().setEnabled(this.baseform.stato_dati);
		}
		for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
			entry.getValue().setEnabled(this.baseform.stato_dati);
		}
		for (Map.Entry<String, MyButton> entry : btn_vett.entrySet()) {
			if (entry.getKey().equalsIgnoreCase("imgpro_code")) {
				entry.getValue().setEnabled(this.baseform.stato_keys);
			} else {
				entry.getValue().setEnabled(this.baseform.stato_dati);
			}
		}
		// Set after the loops so it overrides stato_dati and an image can be exported even when
		// the data fields are locked.
		this.btn_vett.get("btn_img_exp").setEnabled(true);
		
		this.gl.setKeysData(Gest_Lancio.OPT_NULL, lbl_vett, txt_vett, txa_vett, btn_vett, cmb_vett, chk_vett, rad_vett,pnl_vett);
	}
	
	/**
	 * When baseform.setOpenMode refuses the mode, only the enabled states are refreshed. Otherwise
	 * each widget is filled from the table row whose column has the same key, or cleared when
	 * baseform.puli is set, and a new image load is started.
	 */
	public void settacampi(int openmode, boolean settaval){
		
		// Returns at once if initialize has not built the form.
		if (this.baseform == null) return;
		
		boolean ret = this.baseform.setOpenMode(openmode, settaval);
		if (!ret) {
			settaStato();
			return;
		}
		try {
			// When getRowAt gives null, for example because no row is selected, puli is forced to
			// true so that every loop below clears its widget instead of reading from a null row.
			MyHashMap row = this.gest_table.getModel().getRowAt(this.gest_table.getTable().getSelectedRow());
        	if (row == null) {
        		this.baseform.puli = true;
    		}
			
			for (Map.Entry<String, MyTextField> entry : txt_vett.entrySet()) {
				if (!this.baseform.puli) {
					entry.getValue().setMyText(row.getString(entry.getKey()));
				} else {
					entry.getValue().setText("");
				}
			}
			for (Map.Entry<String, MyComboBox> entry : cmb_vett.entrySet()) {
				if (!this.baseform.puli) {
					// The combo index comes straight from the integer column of the same name, so
					// the stored value has to be a valid position in the combo.
					entry.getValue().setSelectedIndex(row.getInt(entry.getKey()));
				} else {
					entry.getValue().setSelectedIndex(0);
				}
			}
			for (Map.Entry<String, MyCheckBox> entry : chk_vett.entrySet()) {
				if (!this.baseform.puli) {
					entry.getValue().setSelected(row.getBoolean(entry.getKey()));
				} else {
					entry.getValue().setSelected(false);
				}
			}
			for (Map.Entry<String, MyTextArea> entry : txa_vett.entrySet()) {
				if (!this.baseform.puli) {
					entry.getValue().setText(row.getString(entry.getKey()));
				} else {
					entry.getValue().setText("");
				}
			}
			for (Map.Entry<String, MyLabel> entry : lbl_vett.entrySet()) {
				if (!this.baseform.puli) {
					entry.getValue().setText(row.getString(entry.getKey()));
				} else {
					entry.getValue().setText("");
				}
			}
			
			// The worker is constructed here on the calling thread, and its constructor clears the
			// strip and shows the spinner at once. Passing null when puli is set makes
			// doInBackground return immediately, so done() leaves an empty strip.
			this.taskDati = new MyTaskDati(MyTaskDati.OPER_AGG,null,this.baseform.puli ? null : row);
			// run() reads the field rather than a captured copy, so it executes whichever worker
			// is current when it runs; a SwingWorker runs doInBackground only once even if execute
			// is called again.
			SwingUtilities.invokeLater(new Runnable() {
		         public void run() {
		        	 taskDati.execute();
		         }
			});
			
			settaText(null);
			settaStato();
			
		} catch (Exception e) {
			settaStato();
			Globs.gest_errore(this.context, e, true, true);
		}
	}

	/**
	 * An empty code shows a warning, puts focus back on the code field and returns false. A
	 * non-empty code is passed as the key list to the toolbar's checknew action, and the method
	 * returns true whatever that action decides.
	 */
	public Boolean checkChiavi() {
		
		String msg = "Campo Obbligatorio";
		
		if (this.txt_vett.get("imgpro_code").getText().isEmpty()) {
			Globs.mexbox(this.context, "Attenzione", msg,JOptionPane.WARNING_MESSAGE);
			this.txt_vett.get("imgpro_code").requestFocusInWindow();
			return false;
		}
		
		ArrayList<String> val_keys = new ArrayList<String>();
		val_keys.add(this.txt_vett.get("imgpro_code").getText());
		this.baseform.getToolBar().esegui(ges0410.this, this.conn, this.baseform.getToolBar().btntb_checknew, this.gest_table, val_keys);
		
		return true;
    }
	
	/**
	 * Always returns true, because no data field is required.
	 */
	public Boolean checkDati() {
		
		String msg = "Campo Obbligatorio";
		
		return true;
	}
	
	/**
	 * Builds a single row: the code, all ten image slots, both sheets and the last-change user and
	 * time, with a where clause on the code. Example: with three thumbnails, slots 1-3 get their
	 * bytes and names and slots 4-10 get an empty array and DEF_STRING, so an image removed in the
	 * form also clears its column. The method returns whatever tab.insert(Globs.DB_ALL) returns.
	 */
	public Boolean scriviDB() {
		
		boolean ret = false;
		
		DatabaseActions tab = new DatabaseActions(this.context, this.conn, "imgpro", this.progname);
        
		tab.values.put("imgpro_code", this.txt_vett.get("imgpro_code").getText());
		
		for (int numimg = 1; numimg <= 10; numimg++) {
			// A slot is filled only when its index lies inside the list and the bytes are
			// non-empty; the size check stops get() from throwing when there are fewer than ten
			// thumbnails.
			if ((numimg-1) < this.vett_thumbs.size() && this.vett_thumbs.get(numimg-1).getImageBytes() != null && this.vett_thumbs.get(numimg-1).getImageBytes().length > 0) {
				tab.values.put("imgpro_image_"+numimg,this.vett_thumbs.get(numimg-1).getImageBytes());
				if (!Globs.checkNullEmpty(this.vett_thumbs.get(numimg-1).getImageName())) {
					tab.values.put("imgpro_imagename_"+numimg,this.vett_thumbs.get(numimg-1).getImageName());
				} else {
					// A thumbnail with no name gets a name built from its slot, for example
					// "imagepro_2.png" for slot 2.
					tab.values.put("imgpro_imagename_"+numimg,"imagepro_"+numimg+".png");
				}
			} else {
				tab.values.put("imgpro_image_"+numimg,new byte[0]);
				tab.values.put("imgpro_imagename_"+numimg,Globs.DEF_STRING);
			}
		}
		
		// Empty values are written first so that a removed sheet clears its column; they are
		// overwritten only when the button still holds bytes.
		tab.values.put("imgpro_schedatec", new byte[0]);
		tab.values.put("imgpro_schedatec_name", Globs.DEF_STRING);
		if (this.btn_vett.get("btn_schedatec").getBytes() != null && this.btn_vett.get("btn_schedatec").getBytes().length > 0) {
			tab.values.put("imgpro_schedatec", this.btn_vett.get("btn_schedatec").getBytes());
			// The name comes from the label, which the pick handler and done() set to the file or
			// stored name.
			tab.values.put("imgpro_schedatec_name", this.lbl_vett.get("lbl_schedatec").getText());
		}
		
		tab.values.put("imgpro_schedasic", new byte[0]);
		tab.values.put("imgpro_schedasic_name", Globs.DEF_STRING);
		if (this.btn_vett.get("btn_schedasic").getBytes() != null && this.btn_vett.get("btn_schedasic").getBytes().length > 0) {
			tab.values.put("imgpro_schedasic", this.btn_vett.get("btn_schedasic").getBytes());
			tab.values.put("imgpro_schedasic_name", this.lbl_vett.get("lbl_schedasic").getText());
		}
		
		// Last-change user and timestamp, refreshed on every save.
		tab.values.put("imgpro_utlastagg",Globs.UTENTE.getString("utenti_name"));
		tab.values.put("imgpro_dtlastagg",Globs.getCurrDateTime(Globs.DATE_DBS,Globs.TYPE_DATETIME, false));
		
		tab.where.put("imgpro_code", this.txt_vett.get("imgpro_code").getText());
		ret = tab.insert(Globs.DB_ALL);

		return ret;
	}
	
	/**
	 * Handles the find-list, custom-new, external-program and print buttons itself and forwards
	 * every other toolbar click to the toolbar's esegui with this form. Only salva is forwarded
	 * with a key list.
	 */
	private class TBListener implements ActionListener {

		public void actionPerformed(ActionEvent event) {
			
			if (event.getSource() == ges0410.this.baseform.getToolBar().btntb_nuovo_pers) {
				
				// If gl.fixkeys carries a fixed imgpro_code, the code field is prefilled and the
				// product description is read through Anapro.findrecord; the ResultSet is closed
				// once the description has been read.
				String val = Gest_Lancio.getTmpFixValue(ges0410.this.gl.fixkeys, "imgpro_code", Gest_Lancio.PAR_VALUE);
				if (val != null) {
					ges0410.this.txt_vett.get("imgpro_code").setMyText(val);
					ResultSet rs = Anapro.findrecord(ges0410.this.conn, ges0410.this.txt_vett.get("imgpro_code").getText());
					if (rs != null) {
						try {
							ges0410.this.lbl_vett.get("anapro_descript").setText(rs.getString("anapro_descript"));
							rs.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
				
			} else if (event.getSource() == ges0410.this.baseform.getToolBar().btntb_progext) {
				
				// Hands focus back to the component returned by getCompFocus.
				getCompFocus().requestFocusInWindow();
				
			} else if (event.getSource() == ges0410.this.baseform.getToolBar().btntb_checknew_pers) {
				
				
			} else if (event.getSource() == ges0410.this.baseform.getToolBar().btntb_print) {
				
				ges0410.this.baseform.getOpenMode();
				
			} else if (event.getSource() == ges0410.this.baseform.getToolBar().btntb_findlist) {
				
				// Picks one record from the Imgpro list, narrows the table filter to that code and
				// requeries in view mode.
				HashMap<String, String> valoresel = Imgpro.lista(ges0410.this.conn, ges0410.this.gl.applic, "Lista immagini prodotti",null,null);
				// An empty result from the list dialog leaves the current filter and table
				// untouched.
				if (valoresel.size() == 0 || valoresel.get("imgpro_code").isEmpty()) return;
				// quotes doubled so the code can be embedded in the SQL literal
				ges0410.this.gest_table.DB_FILTRO = " @AND imgpro_code = '"+valoresel.get("imgpro_code").replace("'", "''")+"'";
				ges0410.this.gest_table.execQuery(0,null,Globs.MODE_VIS,true,false);
				
			} else {
				
				// Stays null for every forwarded button except salva, which gets the current code
				// as its key.
				ArrayList<String> val_keys = null;
				if (event.getSource() == ges0410.this.baseform.getToolBar().btntb_salva) {
					val_keys = new ArrayList<String>();
					val_keys.add(ges0410.this.txt_vett.get("imgpro_code").getText());
				}
				ges0410.this.baseform.getToolBar().esegui(ges0410.this, ges0410.this.conn, (MyButton)event.getSource(), ges0410.this.gest_table, val_keys);
			}
		}
	}
	
	/**
	 * Must run after initialize, because every handler is attached to a widget found by its key.
	 * It wires the product lookup, the two document slots, the six image-strip buttons, and the
	 * Enter key on the code field.
	 */
	public void settaeventi() {
    	
		this.baseform.setDatiFocus(this.focusListener);
		
		// Focus moves to the code field first; code and description are filled only when the
		// product list returns something.
		this.btn_vett.get("imgpro_code").addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent event){
				  
				  ges0410.this.txt_vett.get("imgpro_code").requestFocusInWindow();
				  
				  HashMap<String,String> valoresel = Anapro.lista(ges0410.this.conn,ges0410.this.gl.applic,"Lista prodotti",null,null);
				  if (valoresel.size() != 0) {
					  ges0410.this.txt_vett.get("imgpro_code").setText(valoresel.get("anapro_code"));
					  ges0410.this.lbl_vett.get("anapro_descript").setText(valoresel.get("anapro_descript"));
				  }
			  }
			});    	
		
		// One button both adds and removes. If it holds bytes, a confirmed click clears the bytes
		// and the label and restores the plus icon. Otherwise a picked, non-empty file is read
		// with Globs.filetoblob, its bytes go into the button and its name into the label, and the
		// icon changes to no.png to show that the next click removes it.
		this.btn_vett.get("btn_schedatec").addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent event){
				  
				  if (ges0410.this.btn_vett.get("btn_schedatec").getBytes() != null && ges0410.this.btn_vett.get("btn_schedatec").getBytes().length > 0) {
					  
					  Object[] opt = { "    Si    ","    No    " };
					  int retmsg = Globs.optbox(context,"Attenzione","Confermi la cancellazione della scheda tecnica del prodotto?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
					  // optbox returns 0 for the first option ("Si"); the default is "No", so
					  // anything other than an explicit yes cancels.
					  if (retmsg != 0) return;
					  
					  ges0410.this.lbl_vett.get("lbl_schedatec").setText("Non presente");
					  ges0410.this.btn_vett.get("btn_schedatec").setBytes(null);
					  ges0410.this.btn_vett.get("btn_schedatec").setIcon(MyImages.getImage("segno_piu.png",
							  				ges0410.this.btn_vett.get("btn_schedatec").getPreferredSize().width-5,
							  				ges0410.this.btn_vett.get("btn_schedatec").getPreferredSize().height-5));
					  
				  } else {
					   
					  ges0410.this.fc = new JFileChooser();
					  ges0410.this.fc.showOpenDialog(context);
					  if (ges0410.this.fc.getSelectedFile() == null) return;
					  
					  byte[] imgbytes = Globs.filetoblob(ges0410.this.fc.getSelectedFile());
					  if (imgbytes == null || imgbytes.length <= 0) return;
					  
					  ges0410.this.lbl_vett.get("lbl_schedatec").setText(ges0410.this.fc.getSelectedFile().getName());
					  ges0410.this.btn_vett.get("btn_schedatec").setBytes(imgbytes);
					  ges0410.this.btn_vett.get("btn_schedatec").setIcon(MyImages.getImage("no.png",
							  				ges0410.this.btn_vett.get("btn_schedatec").getPreferredSize().width-5,
							  				ges0410.this.btn_vett.get("btn_schedatec").getPreferredSize().height-5));
				  }
			  }
			});
		
		// Refuses when no sheet is loaded. Option 0 writes the bytes to Globs.PATH_STAMPE plus the
		// label name and opens that file; option 1 saves to a path the user picks; the third
		// option does nothing.
		this.btn_vett.get("btn_schedatec_exp").addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent event){
				  
				  if (ges0410.this.btn_vett.get("btn_schedatec").getBytes() == null || ges0410.this.btn_vett.get("btn_schedatec").getBytes().length == 0) {
					  Globs.mexbox(context,"Attenzione","File non presente o non valido!",JOptionPane.WARNING_MESSAGE);
					  return;
				  }
				  
				  Object[] opt = { "    Apri il file    ","    Salva il file su PC    ","    Nessuna Operazione    " };
				  int retmsg = Globs.optbox(context,"Informazione","Selezionare l'operazione da eseguire:\n\n",JOptionPane.INFORMATION_MESSAGE,JOptionPane.YES_NO_CANCEL_OPTION,null,opt,opt[0]);
				  if (retmsg == 0) {
					  
					  FileOutputStream fos = null;
					  try {
						  File file = new File(Globs.PATH_STAMPE+ges0410.this.lbl_vett.get("lbl_schedatec").getText());
						  fos = new FileOutputStream(file);
						  if (fos != null) {
							  fos.write(ges0410.this.btn_vett.get("btn_schedatec").getBytes());
				        	  // Closed inside the try so the file is complete before it is opened;
				        	  // the second close in chiudiStream has no effect on a
				        	  // FileOutputStream that is already closed.
				        	  fos.close();
						  }
						  Globs.apriFile(file);
						  // The copy is removed only when the JVM exits, so the external viewer
						  // can still read it meanwhile.
						  file.deleteOnExit();
					  } catch (FileNotFoundException err) {
						  Globs.gest_errore(context, err, true, true);
					  } catch (IOException err) {
						  Globs.gest_errore(context, err, true, true);
					  } finally {
						  ges0410.this.chiudiStream(fos);
					  }
					  
				  } else if (retmsg == 1) {
					  
					  ges0410.this.fc = new JFileChooser();
					  // The save dialog starts with the stored sheet name as its file name.
					  ges0410.this.fc.setSelectedFile(new File(ges0410.this.lbl_vett.get("lbl_schedatec").getText()));
					  int retsel = ges0410.this.fc.showSaveDialog(context);
					  if (retsel != JFileChooser.APPROVE_OPTION || ges0410.this.fc.getSelectedFile() == null) return;
					  
					  FileOutputStream fos = null;
					  try {
						  fos = new FileOutputStream(ges0410.this.fc.getSelectedFile());
						  if (fos != null) {
							  fos.write(ges0410.this.btn_vett.get("btn_schedatec").getBytes());
				        	  fos.close();
						  }
					  } catch (FileNotFoundException err) {
						  Globs.gest_errore(context, err, true, true);
					  } catch (IOException err) {
						  Globs.gest_errore(context, err, true, true);
					  } finally {
						  ges0410.this.chiudiStream(fos);
					  }
				  }
			  }
			});
		
		// Same add/remove toggle as the technical sheet, working on the btn_schedasic and
		// lbl_schedasic pair.
		this.btn_vett.get("btn_schedasic").addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent event){
				  
				  if (ges0410.this.btn_vett.get("btn_schedasic").getBytes() != null && ges0410.this.btn_vett.get("btn_schedasic").getBytes().length > 0) {
					  
					  Object[] opt = { "    Si    ","    No    " };
					  int retmsg = Globs.optbox(context,"Attenzione","Confermi la cancellazione della scheda di sicurezza del prodotto?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
					  if (retmsg != 0) return;
					  
					  ges0410.this.lbl_vett.get("lbl_schedasic").setText("Non presente");
					  ges0410.this.btn_vett.get("btn_schedasic").setBytes(null);
					  ges0410.this.btn_vett.get("btn_schedasic").setIcon(MyImages.getImage("segno_piu.png",
							  				ges0410.this.btn_vett.get("btn_schedasic").getPreferredSize().width-5,
							  				ges0410.this.btn_vett.get("btn_schedasic").getPreferredSize().height-5));
					  
				  } else {
					   
					  ges0410.this.fc = new JFileChooser();
					  ges0410.this.fc.showOpenDialog(context);
					  if (ges0410.this.fc.getSelectedFile() == null) return;
					  
					  byte[] imgbytes = Globs.filetoblob(ges0410.this.fc.getSelectedFile());
					  if (imgbytes == null || imgbytes.length <= 0) return;
					  
					  ges0410.this.lbl_vett.get("lbl_schedasic").setText(ges0410.this.fc.getSelectedFile().getName());
					  ges0410.this.btn_vett.get("btn_schedasic").setBytes(imgbytes);
					  ges0410.this.btn_vett.get("btn_schedasic").setIcon(MyImages.getImage("no.png",
							  				ges0410.this.btn_vett.get("btn_schedasic").getPreferredSize().width-5,
							  				ges0410.this.btn_vett.get("btn_schedasic").getPreferredSize().height-5));
				  }
			  }
			});
		
		// Same open/save choice as the technical sheet export, working on the safety-sheet button
		// and label.
		this.btn_vett.get("btn_schedasic_exp").addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent event){
								  
				  if (ges0410.this.btn_vett.get("btn_schedasic").getBytes() == null || ges0410.this.btn_vett.get("btn_schedasic").getBytes().length == 0) {
					  Globs.mexbox(context,"Attenzione","File non presente o non valido!",JOptionPane.WARNING_MESSAGE);
					  return;
				  }

				  Object[] opt = { "    Apri il file    ","    Salva il file su PC    ","    Nessuna Operazione    " };
				  int retmsg = Globs.optbox(context,"Informazione","Selezionare l'operazione da eseguire:\n\n",JOptionPane.INFORMATION_MESSAGE,JOptionPane.YES_NO_CANCEL_OPTION,null,opt,opt[0]);
				  if (retmsg == 0) {
					  
					  FileOutputStream fos = null;
					  try {
						  File file = new File(Globs.PATH_STAMPE+ges0410.this.lbl_vett.get("lbl_schedasic").getText());
						  fos = new FileOutputStream(file);
						  if (fos != null) {
							  fos.write(ges0410.this.btn_vett.get("btn_schedasic").getBytes());
				        	  fos.close();
						  }
						  Globs.apriFile(file);
						  file.deleteOnExit();
					  } catch (FileNotFoundException err) {
						  Globs.gest_errore(context, err, true, true);
					  } catch (IOException err) {
						  Globs.gest_errore(context, err, true, true);
					  } finally {
						  ges0410.this.chiudiStream(fos);
					  }
					  
				  } else if (retmsg == 1) {
					  
					  ges0410.this.fc = new JFileChooser();
					  ges0410.this.fc.setSelectedFile(new File(ges0410.this.lbl_vett.get("lbl_schedasic").getText()));
					  int retsel = ges0410.this.fc.showSaveDialog(context);
					  if (retsel != JFileChooser.APPROVE_OPTION || ges0410.this.fc.getSelectedFile() == null) return;
					  
					  FileOutputStream fos = null;
					  try {
						  fos = new FileOutputStream(ges0410.this.fc.getSelectedFile());
						  if (fos != null) {
							  fos.write(ges0410.this.btn_vett.get("btn_schedasic").getBytes());
				        	  fos.close();
						  }
					  } catch (FileNotFoundException err) {
						  Globs.gest_errore(context, err, true, true);
					  } catch (IOException err) {
						  Globs.gest_errore(context, err, true, true);
					  } finally {
						  ges0410.this.chiudiStream(fos);
					  }
				  }
			  }
			});
		
		// Refuses an eleventh image, since scriviDB has only ten slots. A picked, non-empty file
		// becomes a new ThumbLabel at the end of the list and the strip, and is then selected and
		// shown. The bytes are not checked here; ThumbLabel decodes them, and its image stays null
		// if they are not a readable picture.
		this.btn_vett.get("btn_img_add").addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent event){
				  
				  if (ges0410.this.vett_thumbs.size() >= 10) {
					  Globs.mexbox(context,"Attenzione","Non è possibile associare più di 10 immagini!",JOptionPane.WARNING_MESSAGE);
					  return;
				  }
				  
				  ges0410.this.fc = new JFileChooser();
				  ges0410.this.fc.showOpenDialog(context);
				  if (ges0410.this.fc.getSelectedFile() == null) return;
				  
				  byte[] imgbytes = Globs.filetoblob(ges0410.this.fc.getSelectedFile());
				  if (imgbytes == null || imgbytes.length <= 0) return;

				  // Clearing every selection first leaves only the new thumbnail selected.
				  for (int numimg = 0; numimg < ges0410.this.vett_thumbs.size(); numimg++) 
					  ges0410.this.vett_thumbs.get(numimg).setSelected(false);
				  
				  ges0410.this.vett_thumbs.add(new ThumbLabel(imgbytes,ges0410.this.fc.getSelectedFile().getName()));
				  ges0410.this.pnl_vett.get("pnl_img_sel_sx").add(ges0410.this.vett_thumbs.get(ges0410.this.vett_thumbs.size()-1));
				  ges0410.this.vett_thumbs.get(ges0410.this.vett_thumbs.size()-1).setSelected(true);
				  ((ImagePanel) ges0410.this.pnl_vett.get("pnl_img_vis")).setImage(ges0410.this.vett_thumbs.get(ges0410.this.vett_thumbs.size()-1).getImage());
				  
			  }
			});
		
		// Finds the first selected thumbnail and swaps it with its left neighbour; nothing happens
		// when none is selected or it is already first. Example: in [A,B,C] with C selected, the
		// list becomes [A,C,B] and C stays selected.
		this.btn_vett.get("btn_img_msx").addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent event){
				 
				  int imgsel = -1;
				  for (int numimg = 0; numimg < ges0410.this.vett_thumbs.size(); numimg++) {
					  if (ges0410.this.vett_thumbs.get(numimg).isSelected()) {
						  imgsel = numimg;
						  break;
					  }
				  }
				  if (imgsel == -1 || (imgsel-1) < 0) return;
				  
				  try {
					  
					  Collections.swap(ges0410.this.vett_thumbs,imgsel,imgsel-1);
					  
					  // The whole strip is rebuilt from the list because FlowLayout shows children
					  // in insertion order, which keeps the display order equal to the save order.
					  ges0410.this.pnl_vett.get("pnl_img_sel_sx").removeAll();
					  for (int numimg = 0; numimg < ges0410.this.vett_thumbs.size(); numimg++) {
						  ges0410.this.pnl_vett.get("pnl_img_sel_sx").add(ges0410.this.vett_thumbs.get(numimg));
					  }
					  ges0410.this.pnl_vett.get("pnl_img_sel_sx").revalidate();
					  
				  } catch (Exception e) {
					  Globs.gest_errore(context, e, true, false);
				  }
				  
			  }
			});
		
		// Mirror of the move-left handler: it swaps with the right neighbour and stops at the last
		// index.
		this.btn_vett.get("btn_img_mdx").addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent event){
				 
				  int imgsel = -1;
				  for (int numimg = 0; numimg < ges0410.this.vett_thumbs.size(); numimg++) {
					  if (ges0410.this.vett_thumbs.get(numimg).isSelected()) {
						  imgsel = numimg;
						  break;
					  }
				  }
				  if (imgsel == -1 || (imgsel+1) >= ges0410.this.vett_thumbs.size()) return;
				  
				  try {
					  
					  Collections.swap(ges0410.this.vett_thumbs,imgsel,imgsel+1);
					  
					  ges0410.this.pnl_vett.get("pnl_img_sel_sx").removeAll();
					  for (int numimg = 0; numimg < ges0410.this.vett_thumbs.size(); numimg++) {
						  ges0410.this.pnl_vett.get("pnl_img_sel_sx").add(ges0410.this.vett_thumbs.get(numimg));
					  }
					  ges0410.this.pnl_vett.get("pnl_img_sel_sx").revalidate();
					  
				  } catch (Exception e) {
					  Globs.gest_errore(context, e, true, false);
				  }
				  
			  }
			});
		
		// After confirmation, the first selected thumbnail is removed from the list, and the
		// element that remove() returns is taken out of the strip. Then the first remaining
		// thumbnail is selected and shown, or the viewer is blanked when the list is empty.
		this.btn_vett.get("btn_img_del").addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent event){
				 
				  Object[] opt = { "    Si    ","    No    " };
				  int retmsg = Globs.optbox(context,"Attenzione","Confermi la cancellazione dell'immagine selezionata?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
				  if (retmsg != 0) return;
				  
				  for (int numimg = 0; numimg < ges0410.this.vett_thumbs.size(); numimg++) {
					  if (ges0410.this.vett_thumbs.get(numimg).isSelected()) {
						  ges0410.this.pnl_vett.get("pnl_img_sel_sx").remove(ges0410.this.vett_thumbs.remove(numimg));
						  break;
					  }
				  }
				  if (ges0410.this.vett_thumbs.size() > 0) {
					  ges0410.this.vett_thumbs.get(0).setSelected(true);
					  ((ImagePanel) ges0410.this.pnl_vett.get("pnl_img_vis")).setImage(ges0410.this.vett_thumbs.get(0).getImage());
				  } else {
					  ((ImagePanel) ges0410.this.pnl_vett.get("pnl_img_vis")).setImage(null);
				  }
				  ges0410.this.pnl_vett.get("pnl_img_sel_sx").revalidate();
				  ges0410.this.pnl_vett.get("pnl_img_sel_sx").repaint();
				  
			  }
			});
		
		// Empties the viewer, the strip and the list; the database columns keep their data until
		// scriviDB writes the empty slots on the next save.
		this.btn_vett.get("btn_img_clr").addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent event){
				 
				  Object[] opt = { "    Si    ","    No    " };
				  int retmsg = Globs.optbox(context,"Attenzione","Confermi la cancellazione di tutte le immagini associate al prodotto?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
				  if (retmsg != 0) return;
				  
				  ((ImagePanel) ges0410.this.pnl_vett.get("pnl_img_vis")).setImage(null);
				  ges0410.this.pnl_vett.get("pnl_img_sel_sx").removeAll();
				  ges0410.this.vett_thumbs.clear();
				  ges0410.this.pnl_vett.get("pnl_img_sel_sx").revalidate();
				  ges0410.this.pnl_vett.get("pnl_img_sel_sx").repaint();
				  
			  }
			});
		
		// After confirmation, the selected thumbnail's raw stored bytes are written to a file the
		// user picks, with no re-encoding. A missing selection or empty bytes is rejected, and a
		// cancelled dialog reports the operation as cancelled.
		this.btn_vett.get("btn_img_exp").addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent event){
				 
				  Object[] opt = { "    Si    ","    No    " };
				  int retmsg = Globs.optbox(context,"Attenzione","Confermi l'esportazione dell'immagine selezionata?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
				  if (retmsg != 0) return;
				  
				  ThumbLabel lblsel = null;
				  for (int numimg = 0; numimg < ges0410.this.vett_thumbs.size(); numimg++) {
					  if (ges0410.this.vett_thumbs.get(numimg).isSelected()) {
						  lblsel = ges0410.this.vett_thumbs.get(numimg);
						  break;
					  }
				  }
				  if (lblsel == null || lblsel.getImageBytes() == null || lblsel.getImageBytes().length == 0) {
					  Globs.mexbox(context,"Attenzione","Immagine non valida!",JOptionPane.WARNING_MESSAGE);
					  return;
				  }

				  ges0410.this.fc = new JFileChooser();
				  // The stored image name is offered as the default file name only when it is not
				  // empty.
				  if (!Globs.checkNullEmpty(lblsel.getImageName())) {
					  ges0410.this.fc.setSelectedFile(new File(lblsel.getImageName()));
				  }
				  int retsel = ges0410.this.fc.showSaveDialog(context);
				  if (retsel != JFileChooser.APPROVE_OPTION || ges0410.this.fc.getSelectedFile() == null) {
					  Globs.mexbox(context,"Attenzione","Operazione annullata!",JOptionPane.WARNING_MESSAGE);
					  return;
				  }
				  
				  FileOutputStream fos = null;
				  try {
					  fos = new FileOutputStream(ges0410.this.fc.getSelectedFile());
					  if (fos != null) {
						  fos.write(lblsel.getImageBytes());
			        	  fos.close();
					  }
					  Globs.mexbox(context,"Informazione","Esportazione completata!",JOptionPane.INFORMATION_MESSAGE);
				  } catch (FileNotFoundException e) {
					  Globs.gest_errore(context, e, true, false);
				  } catch (IOException e) {
					  Globs.gest_errore(context, e, true, false);
				  } finally {
					  ges0410.this.chiudiStream(fos);
				  }

			  }
			});
		
   		this.txt_vett.get("imgpro_code").addFocusListener(this.focusListener);
    	// Only Enter does anything: it runs checkChiavi on the typed code.
    	this.txt_vett.get("imgpro_code").addKeyListener(new KeyAdapter() {
    		 
    		public void keyReleased(KeyEvent e) {
    		}
    		public void keyTyped(KeyEvent e) {
    		}
    		public void keyPressed(KeyEvent e) {
    			if(e.getKeyCode() == KeyEvent.VK_ENTER) {
    				checkChiavi();
    			}
    		}
    	});
    }
	
	/**
	 * Closes the stream in finally blocks and does nothing for null. A close error is only printed
	 * to the console.
	 */
	private void chiudiStream(FileOutputStream fos) {
		if (fos == null) return;
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only focusLost acts, and it passes the component that lost focus to settaText.
	 */
	class MyFocusListener implements FocusListener {

		public void focusGained(FocusEvent event) {
			
		}

		public void focusLost(FocusEvent event) {

			settaText(event.getComponent());
		}
	}
	
	/**
	 * Keeps the original bytes and name for saving and exporting, and the decoded image for
	 * painting. The selected flag switches the border between a thin black and a thick green one.
	 */
	private class ThumbLabel extends MyLabel {
		 
		private static final long serialVersionUID = 1L;
		/**
		 * Border stroke widths in pixels for the unselected and the selected state.
		 */
		private int BORDER_NUL = 1;
		private int BORDER_SEL = 3;
		private Image image = null;
		private byte[] imgbytes = null;
		private String imgname = null;
		private boolean selected = false;
		
		public ThumbLabel(byte[] imgbytes, String imgname) {
			super();
			this.imgbytes = imgbytes;
			this.imgname = imgname;
			setPreferredSize(THUMB_SIZE);
			setMinimumSize(THUMB_SIZE);
			setMaximumSize(THUMB_SIZE);
			setSize(THUMB_SIZE);
			// Each thumbnail gets its own ThumbsListener, which scans the whole list to find the
			// clicked one.
			addMouseListener(new ThumbsListener());
			setImageBytes(this.imgbytes);
			repaint();
		}
		
		/**
		 * Decodes the bytes with ImageIO. The image is null when the bytes are null, when
		 * ImageIO.read returns null for an unsupported format, or after an IOException. The bytes
		 * are kept even when decoding fails, so they are still saved.
		 */
		public void setImageBytes(byte[] imgbytes) {
			this.imgbytes = imgbytes;
			this.image = null;
			if (this.imgbytes != null) {
				ByteArrayInputStream bais = null;
				try {
					bais = new ByteArrayInputStream(this.imgbytes);
					this.image = ImageIO.read(bais);
				} catch (IOException e) {
					Globs.gest_errore(ges0410.this.context, e, true, false);
				} finally {
					try {
						if (bais != null)
							bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		public byte[] getImageBytes() {
			return this.imgbytes;
		}
		
		public void setImage(Image image) {
			this.image = image;
		}
		
		public Image getImage() {
			return this.image;
		}
		
		public String getImageName() {
			return this.imgname;
		}
		
		/**
		 * Returns early when the state is unchanged, which avoids a needless repaint.
		 */
		public void setSelected(boolean selected) {
			if (selected == this.selected) return;
			this.selected = selected;
			repaint();
		}
		
		public boolean isSelected() {
			return this.selected;
		}
		
		/**
		 * Draws the border and then fits the image inside it, centred. Example at 50x50
		 * unselected: border 1 leaves 46x46; a 200x100 image scales to 46x23 and is drawn at
		 * x=(46-46)/2+2=2 and y=(46-23)/2+2=13. When selected, border 3 leaves 42x42.
		 */
		public void paintComponent(Graphics g) {
		        
			super.paintComponent(g);

			Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			
			Stroke oldStroke = g2d.getStroke();
			int border = this.BORDER_NUL;
			if (this.selected) {
				border = this.BORDER_SEL;
				g2d.setColor(Color.GREEN);
				g2d.setStroke(new BasicStroke(border));
				// Both branches draw the same rectangle from (1,1), sized width-3 by height-3;
				// only the stroke width and the colour differ.
				g2d.drawRect(1, 1, getWidth()-this.BORDER_SEL, getHeight()-this.BORDER_SEL);
			} else {
				g2d.setColor(Color.BLACK);
				g2d.setStroke(new BasicStroke(border));
				g2d.drawRect(1, 1, getWidth()-this.BORDER_SEL, getHeight()-this.BORDER_SEL);
			}
			g2d.setStroke(oldStroke);
			
			int lbl_w = getWidth()-(border*2)-2;
			int lbl_h = getHeight()-(border*2)-2;
			
			if (this.image != null) {
				Dimension newdim = scaleImage(this.image.getWidth(null),this.image.getHeight(null),lbl_w,lbl_h);
		        g2d.drawImage(this.image.getScaledInstance(newdim.width, newdim.height, Image.SCALE_SMOOTH), 
		        				(lbl_w-newdim.width)/2+border+1, (lbl_h-newdim.height)/2+border+1, newdim.width, newdim.height, this);
			}
		    
		    g2d.dispose();
			
		}
		
		/**
		 * Fits the image inside the box and keeps its aspect ratio. A source wider than the box
		 * fills the width, any other fills the height. Example: 100x300 into 46x46 gives ratio
		 * 0.333 < 1, so the height is 46 and the width is (int)(46*0.333)=15.
		 */
		private Dimension scaleImage(int orig_width,int orig_height,int dest_width,int dest_height) {
	        
	        double targetRatio = (double) dest_width / (double) dest_height;
	        double sourceRatio = (double) orig_width / (double) orig_height;
	        
	        int requiredWidth = 0;
	        int requiredHeight = 0;
	        if (sourceRatio >= targetRatio) {
	        	requiredWidth = dest_width;
	        	requiredHeight = (int)((double)requiredWidth / sourceRatio);
	        } else {
	        	requiredHeight = dest_height;
	        	requiredWidth = (int)((double)requiredHeight * sourceRatio);
	        }
			
			return new Dimension(requiredWidth,requiredHeight);
			
		}
	}
	
	/**
	 * A click selects the clicked thumbnail, deselects all the others and shows its image in the
	 * viewer.
	 */
	private class ThumbsListener implements MouseListener {
		
		public void mouseReleased(MouseEvent e) {}
		
		public void mousePressed(MouseEvent e) {}
		
		public void mouseExited(MouseEvent e) {}
		
		public void mouseEntered(MouseEvent e) {}
		
		public void mouseClicked(MouseEvent e) {
			
			for (int numimg = 0; numimg < ges0410.this.vett_thumbs.size(); numimg++) {
				if (e.getSource().equals(ges0410.this.vett_thumbs.get(numimg))) {
					ges0410.this.vett_thumbs.get(numimg).setSelected(true);
					((ImagePanel) ges0410.this.pnl_vett.get("pnl_img_vis")).setImage(ges0410.this.vett_thumbs.get(numimg).getImage());
				} else {
					ges0410.this.vett_thumbs.get(numimg).setSelected(false);
				}
			}
		}
	}
	
	/**
	 * The viewer inside scrollpane_img. A left double-click opens the selected thumbnail in an
	 * external program through a temporary file. Ctrl+wheel zooms; the wheel alone is passed on so
	 * the scroll pane still scrolls.
	 */
	private class ImagePanel extends MyPanel {
		
		private static final long serialVersionUID = 1L;
		
		private Image image = null;
		
		private double zoomScale = 1D;
		
		public ImagePanel() {
			super();
			setPreferredSize(IMAGE_SIZE);
			addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent e) {}
				public void mousePressed(MouseEvent e) {}
				public void mouseExited(MouseEvent e) {}
				public void mouseEntered(MouseEvent e) {}
				public void mouseClicked(MouseEvent e) {
					
					// Single clicks have empty branches and do nothing.
					if (e.getClickCount() == 1) {
						
						if (SwingUtilities.isLeftMouseButton(e)) {
							
						} else if (SwingUtilities.isRightMouseButton(e)) {
							
						}
						
					} else if (e.getClickCount() == 2) {
						
						if (SwingUtilities.isLeftMouseButton(e)) {
			
							FileOutputStream fos = null;
							try {
								
								ThumbLabel lblsel = null;
								for (int numimg = 0; numimg < ges0410.this.vett_thumbs.size(); numimg++) {
									if (ges0410.this.vett_thumbs.get(numimg).isSelected()) {
										lblsel = ges0410.this.vett_thumbs.get(numimg);
										break;
									}
								}
								// Unlike the export button, this also requires a stored name,
								// because the name becomes the temporary file's path.
								if (lblsel == null || Globs.checkNullEmpty(lblsel.getImageName()) || lblsel.getImageBytes() == null || lblsel.getImageBytes().length == 0) {
									Globs.mexbox(ges0410.this.context,"Attenzione","Immagine non valida!",JOptionPane.WARNING_MESSAGE);
									return;
								}
								
								// A file of the same name left by an earlier open is overwritten.
								File file = new File(Globs.PATH_STAMPE+lblsel.getImageName());
								fos = new FileOutputStream(file);
								if (fos != null) {
									fos.write(lblsel.getImageBytes());
						        	fos.close();
								}
								Globs.apriFile(file);
								file.deleteOnExit();
								
							} catch (FileNotFoundException err) {
								Globs.gest_errore(ges0410.this.context, err, true, true);
								return;
							} catch (IOException err) {
								Globs.gest_errore(ges0410.this.context, err, true, true);
								return;
							} finally {
								ges0410.this.chiudiStream(fos);
							}
							
						} else if (SwingUtilities.isRightMouseButton(e)) {
		
						}
					}
				}
			});
			addMouseWheelListener(new MouseWheelListener() {
				public void mouseWheelMoved(MouseWheelEvent e) {
					if (e.isControlDown()) {
						setZoomScale(e.getWheelRotation());
					} else {
						// Without Ctrl, the event is passed to the parent; otherwise the listener
						// on this panel would take every wheel event and the scroll pane would not
						// scroll.
						getParent().dispatchEvent(e);
					}
				}
			});
		}
		
		/**
		 * Replaces the shown image and repaints; null leaves the panel blank.
		 */
		public void setImage(Image image) {
			this.image = image;
			repaint();
		}
		
		/**
		 * A positive rotation zooms out by 0.25, down to 0.25; a negative one zooms in by 0.25, up
		 * to 2.0; zero resets to 1. The preferred size follows the scale, for example 1.25 gives
		 * (int)(1000*1.25)=1250 by 625. The viewport is then recentred and the panel revalidated.
		 */
		public void setZoomScale(int scale) {
			if (scale > 0) {
				// At 0.25 the test fails, so 0.25 is the lowest scale; at 1.75 one more step still
				// runs, so 2.0 is the highest.
				if (this.zoomScale > 0.25) {
					this.zoomScale -= 0.25;
				} else return;
			} else if (scale < 0) {
				if (this.zoomScale <= 1.75) {
					this.zoomScale += 0.25;
				} else return;
			} else {
				this.zoomScale = 1;
			}
			int scale_dimw = (int)(IMAGE_SIZE.width*this.zoomScale);
			int scale_dimh = (int)(IMAGE_SIZE.height*this.zoomScale);
			setPreferredSize(new Dimension(scale_dimw,scale_dimh));
			Rectangle bounds = scrollpane_img.getViewport().getViewRect();
			Dimension size = scrollpane_img.getViewport().getViewSize();
			scrollpane_img.getViewport().setViewPosition(new Point((size.width-bounds.width)/2, (size.height-bounds.height)/2));
			revalidate();
		}
		
		/**
		 * Fits the image to the panel's current size, which grows with zoom, and centres it.
		 * Example at zoom 2 (2000x1000): an 800x600 image has ratio 1.333 < 2, so it becomes
		 * 1333x1000 and is drawn at x=(2000-1333)/2=333.
		 */
		public void paintComponent(Graphics g) {
        
			super.paintComponent(g);

			Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			
			if (this.image != null) {
				Dimension newdim = scaleImage(this.image.getWidth(null),this.image.getHeight(null),getWidth(),getHeight());
		        g2d.drawImage(this.image.getScaledInstance(newdim.width, newdim.height, Image.SCALE_SMOOTH), 
		        				(getWidth()-newdim.width)/2, (getHeight()-newdim.height)/2, newdim.width, newdim.height, this);
			}
		    
		    g2d.dispose();
			
		}
		
		/**
		 * Same fit-inside rule as ThumbLabel.scaleImage, applied to the panel size.
		 */
		private Dimension scaleImage(int orig_width,int orig_height,int dest_width,int dest_height) {
	        
	        double targetRatio = (double) dest_width / (double) dest_height;
	        double sourceRatio = (double) orig_width / (double) orig_height;
	        
	        int requiredWidth = 0;
	        int requiredHeight = 0;
	        if (sourceRatio >= targetRatio) {
	        	requiredWidth = dest_width;
	        	requiredHeight = (int)((double)requiredWidth / sourceRatio);
	        } else {
	        	requiredHeight = dest_height;
	        	requiredWidth = (int)((double)requiredHeight * sourceRatio);
	        }
			
			return new Dimension(requiredWidth,requiredHeight);
			
		}
	}
	
	/**
	 * A spinner that draws a full grey ring and a 90-degree coloured arc that turns while visible.
	 * When mex is not empty it also writes that text below the ring in a dark rounded box.
	 */
	private class ProgressLabel extends MyLabel {
		
		private static final long serialVersionUID = 1L;
		
		private boolean visible = false;
		private String mex = null;
		
		/**
		 * Ring diameter as a percentage of the smaller visible side: a 50x50 area gives
		 * 50*75/100=37 px.
		 */
		private int percsize = 75;
		/**
		 * Alpha of the white overlay painted under the ring.
		 */
		private int trasplevel = Globs.DEF_INT;
		
		private int angle = Globs.DEF_INT;
		private int extent = Globs.DEF_INT;
		
		/**
		 * A java.util.Timer, so angle changes on the timer's own thread; the repaint it calls is
		 * only a request, which Swing handles on the event thread.
		 */
		private Timer timerwait = null;
		private Font font = new Font("Dialog",Font.BOLD,14);
		
		public ProgressLabel() {
			super();
			setPreferredSize(THUMB_SIZE);
			repaint();
		}
		
		/**
		 * Synchronized so that start and stop do not interleave. Asking to show it while it is
		 * already visible does nothing, so a second timer never starts. Hiding it cancels the
		 * timer, resets the arc, clears mex and calls notify on this label.
		 */
		public synchronized void setProgress(boolean visible) {
			
			if (visible && this.visible) return;
			
			this.visible = visible;
			try {
				if (this.visible) {
					if (this.timerwait == null) {
						this.extent = 90;
						this.timerwait = new Timer();
						// Runs at once and then every 5 ms, moving 2 degrees each time; a full
						// turn takes 180 ticks, about 0.9 s. The angle wraps to 0 at -360, and
						// negative angles turn clockwise in drawArc.
						this.timerwait.schedule(new TimerTask() {
							public void run() {
								angle -= 2;
						        if (angle <= -360) angle = 0;
						        repaint();
							}
						},0,5);
					}
				} else {
					if (this.timerwait != null) {
						this.angle = 0;
						this.extent = 90;
						this.timerwait.cancel();
						this.timerwait = null;
						this.mex = null;
					}
					this.notify();
				}
			} catch (Exception e) {
				Globs.gest_errore(this, e, true, false);
			} finally {
				repaint();
			}
		}
		
		protected void paintComponent(Graphics g) {
        
			super.paintComponent(g);

			Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);		
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			
			if (this.visible) {
				
				Color colcircle = Color.BLUE;
				// Falls back to blue when no Gest_Color is set; otherwise it takes the toolbar
				// background colour.
				if (ges0410.this.gc != null) colcircle = ges0410.this.gc.vettcol.getColor("tabcol_colbg_tbar");
				
				int areaW = getVisibleRect().width;
				int areaH = getVisibleRect().height;
				
				int posX = (int)getVisibleRect().getCenterX();
				int posY = (int)getVisibleRect().getCenterY();
				
				g2d.setColor(new Color (255, 255, 255, trasplevel));
				g2d.fillRect(0, 0, areaW, areaH);
				
				// The smaller of the two visible sides sets the diameter, so the ring always fits;
				// the arc's box is centred on the visible area.
				int minsize = areaH;
				if (areaW < areaH) minsize = areaW;
				int diametro = (minsize*this.percsize)/100;

				g2d.setStroke(new BasicStroke(5F, BasicStroke.JOIN_ROUND, BasicStroke.CAP_ROUND));
				g2d.setColor(new Color(192,204,208));				
				g2d.drawArc(posX-diametro/2, posY-diametro/2, diametro, diametro, 0, 360);
				
				g2d.setStroke(new BasicStroke(5F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
				g2d.setColor(colcircle);
				g2d.drawArc(posX-diametro/2, posY-diametro/2, diametro, diametro, this.angle, this.extent);
				
				if (!Globs.checkNullEmpty(this.mex)) {
					
					g2d.setFont(new Font("Arial",Font.BOLD,16));
					int fonth = g2d.getFontMetrics().getHeight();
					int fontw = g2d.getFontMetrics().stringWidth(this.mex);
					int posx = posX-fontw/2;
					// The text baseline sits 25 px plus one line height below the bottom of the
					// ring.
					int posy = posY+(diametro/2)+25+fonth;
					
					int marginUD = 5;
					int marginLR = 10;
					
					g2d.setStroke(new BasicStroke(1.0F, BasicStroke.JOIN_ROUND, BasicStroke.CAP_ROUND));
					g2d.setColor(new Color(0,0,0,120));
					g2d.fillRoundRect(posx-marginLR,posy-marginUD-fonth+g2d.getFontMetrics().getDescent(),fontw+marginLR*2,fonth+marginUD*2,25,25);
					
					g2d.setColor(Color.WHITE);
					g2d.drawString(this.mex,posx,posy);
				}
			}
		}
	}
	
	/**
	 * Background loader. The constructor runs on the caller's thread and resets the widgets,
	 * doInBackground reads the blobs into the worker's own fields, and done() builds the widgets
	 * from them on the event thread. Only the OPER_AGG branches contain code.
	 */
	class MyTaskDati extends SwingWorker<Object,Object> {
		 
		/**
		 * Operation codes that choose the branch taken in doInBackground and done().
		 */
		public static final int OPER_AGG = 0;
		public static final int OPER_INS = 1;
		public static final int OPER_DEL = 2;
		public static final int OPER_VIS = 3;
		
		/**
		 * Returned by doInBackground; exceptions are reported through gest_errore inside the
		 * worker and do not change it.
		 */
		private String ret = Globs.RET_OK;
		private int oper = 0;
		
		private MyHashMap valprod = null;
		
		/**
		 * imgdati and imgnomi are parallel lists: the same index holds an image and its name.
		 */
		private ArrayList<byte[]> imgdati = new ArrayList<byte[]>();
		private ArrayList<String> imgnomi = new ArrayList<String>();
		private byte[] tecdati = null;
		private String tecnome = null;
		private byte[] sicdati = null;
		private String sicnome = null;
		
		/**
		 * For OPER_AGG this replaces vett_thumbs with a new list straight away, so any unsaved
		 * edits in the old strip are dropped. It also shows the spinner and resets both sheets to
		 * "Non presente" before any database access.
		 */
		public MyTaskDati(int oper, String colname, MyHashMap valprod) {
			this.oper = oper;
			this.valprod = valprod;
			if (this.oper == OPER_AGG) {
				((ImagePanel) pnl_vett.get("pnl_img_vis")).setImage(null);
				vett_thumbs = new ArrayList<ThumbLabel>();
				pnl_vett.get("pnl_img_sel_sx").removeAll();
				lbl_progress.setProgress(true);
				pnl_vett.get("pnl_img_sel_sx").add(lbl_progress);
				lbl_vett.get("lbl_schedatec").setText("Non presente");
				btn_vett.get("btn_schedatec").setBytes(null);
				lbl_vett.get("lbl_schedasic").setText("Non presente");
				btn_vett.get("btn_schedasic").setBytes(null);
			}
	    }
		
		@Override
		protected String doInBackground() {
			 
			DatabaseActions tab = null;
			ResultSet rs = null;
			try {
				if (this.oper == OPER_AGG) {
					
					// With no row or an empty code nothing is read, and done() still runs,
					// removing the spinner and leaving an empty strip.
					if (this.valprod == null || Globs.checkNullEmpty(this.valprod.getString("imgpro_code"))) {
						return Globs.RET_OK;
					}
					tab = new DatabaseActions(ges0410.this.context,ges0410.this.conn,"imgpro",ges0410.this.gl.applic, true, false, false);
					// quotes doubled so the code can be embedded in the SQL literal
					rs = tab.selectQuery("SELECT * FROM imgpro WHERE imgpro_code = '"+this.valprod.getString("imgpro_code").replace("'", "''")+"'");
					if (rs != null) {
						for (int numimg = 1; numimg <= 10; numimg++) {
							String col_data = "imgpro_image_"+numimg;
							String col_name = "imgpro_imagename_"+numimg;
							// Blobs of length 0 or 1 count as absent, so the empty arrays that
							// scriviDB writes are skipped. Gaps close up: images in slots 1 and 3
							// become thumbnails 0 and 1, and the next save writes them to slots 1
							// and 2.
							if (rs.getBytes(col_data) != null && rs.getBytes(col_data).length > 1) {
								this.imgdati.add(rs.getBytes(col_data));
								this.imgnomi.add(rs.getString(col_name));
							}
						}
						// The same length rule applies to the sheets; the name is read only when
						// data is present.
						if (rs.getBytes("imgpro_schedatec") != null && rs.getBytes("imgpro_schedatec").length > 1) {
							this.tecnome = rs.getString("imgpro_schedatec_name");
							this.tecdati = rs.getBytes("imgpro_schedatec");
						}
						if (rs.getBytes("imgpro_schedasic") != null && rs.getBytes("imgpro_schedasic").length > 1) {
							this.sicnome = rs.getString("imgpro_schedasic_name");
							this.sicdati = rs.getBytes("imgpro_schedasic");
						}
					}
					
				} else if (this.oper == OPER_INS) {
					
				} else if (this.oper == OPER_DEL) {
					
				}
			} catch (Exception e) {
				// After a failure the lists keep whatever was read before it, and done() builds
				// from those.
				Globs.gest_errore(ges0410.this.context, e, true, false);
			} finally {
				try {
					if (rs != null) rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return this.ret;
		}
		
		@Override
 		protected void done() {
			try {
				// get() rethrows a failure from doInBackground as an ExecutionException, which is
				// caught below.
				String ret = (String) get();
				if (this.oper == OPER_AGG) {
					// A task replaced by a newer one leaves the form to that task.
					if (ges0410.this.taskDati != this) return;
					// Removing every child also takes the spinner out of the strip before the
					// timer is stopped.
					pnl_vett.get("pnl_img_sel_sx").removeAll();
					lbl_progress.setProgress(false);
					for (int numimg = 0; numimg < this.imgdati.size(); numimg++) {
						// Each stored image is decoded into a ThumbLabel here on the event thread
						// and added to the list the constructor created.
						ges0410.this.vett_thumbs.add(new ThumbLabel(this.imgdati.get(numimg),this.imgnomi.get(numimg)));
					}
					if (this.tecdati != null) {
						lbl_vett.get("lbl_schedatec").setText(this.tecnome);
						btn_vett.get("btn_schedatec").setBytes(this.tecdati);
					}
					if (this.sicdati != null) {
						lbl_vett.get("lbl_schedasic").setText(this.sicnome);
						btn_vett.get("btn_schedasic").setBytes(this.sicdati);
					}
					if (ges0410.this.vett_thumbs.size() > 0) {
						// The strip stays hidden while all thumbnails are added and is shown again
						// afterwards.
						pnl_vett.get("pnl_img_sel_sx").setVisible(false);
						for (int numimg = 0; numimg < ges0410.this.vett_thumbs.size(); numimg++) {
							pnl_vett.get("pnl_img_sel_sx").add(ges0410.this.vett_thumbs.get(numimg));
						}
						pnl_vett.get("pnl_img_sel_sx").setVisible(true);
						// The first image is selected and shown, matching the state the delete
						// handler leaves behind.
						ges0410.this.vett_thumbs.get(0).setSelected(true);
						((ImagePanel) ges0410.this.pnl_vett.get("pnl_img_vis")).setImage(ges0410.this.vett_thumbs.get(0).getImage());
					}
					// The icon tells what a click does: no.png when bytes are held (a click
					// removes), segno_piu.png when empty (a click adds), the same rule the click
					// handlers use.
					if (ges0410.this.btn_vett.get("btn_schedatec").getBytes() != null && ges0410.this.btn_vett.get("btn_schedatec").getBytes().length > 0) {
						ges0410.this.btn_vett.get("btn_schedatec").setIcon(MyImages.getImage("no.png",
								ges0410.this.btn_vett.get("btn_schedatec").getPreferredSize().width-5,
								ges0410.this.btn_vett.get("btn_schedatec").getPreferredSize().height-5));
					} else {
						ges0410.this.btn_vett.get("btn_schedatec").setIcon(MyImages.getImage("segno_piu.png",
								ges0410.this.btn_vett.get("btn_schedatec").getPreferredSize().width-5,
								ges0410.this.btn_vett.get("btn_schedatec").getPreferredSize().height-5));
					}
					if (ges0410.this.btn_vett.get("btn_schedasic").getBytes() != null && ges0410.this.btn_vett.get("btn_schedasic").getBytes().length > 0) {
						ges0410.this.btn_vett.get("btn_schedasic").setIcon(MyImages.getImage("no.png",
								ges0410.this.btn_vett.get("btn_schedasic").getPreferredSize().width-5,
								ges0410.this.btn_vett.get("btn_schedasic").getPreferredSize().height-5));
					} else {
						ges0410.this.btn_vett.get("btn_schedasic").setIcon(MyImages.getImage("segno_piu.png",
								ges0410.this.btn_vett.get("btn_schedasic").getPreferredSize().width-5,
								ges0410.this.btn_vett.get("btn_schedasic").getPreferredSize().height-5));
					}
				} else if (this.oper == OPER_INS) {
					
				} else if (this.oper == OPER_DEL) {

				}
			} catch (InterruptedException e) {
				Globs.gest_errore(ges0410.this.context, e, true, false);
			} catch (ExecutionException e) {
				Globs.gest_errore(ges0410.this.context, e, true, false);
			} finally {
				// Revalidated in finally so the strip is laid out again even when done() failed.
				pnl_vett.get("pnl_img_sel_sx").revalidate();
			}
		}
	}
	
	/**
	 * Builds the list table and the form, then three areas: the key panel (code field, product
	 * lookup, description), the two document slots, and the image area (thumbnail strip, control
	 * buttons, scrolling viewer). Each widget is registered in its map under the key the handlers
	 * use.
	 */
	public void initialize() {
		
		ListParams lp = new ListParams(this.tablename);
		lp.PRG_NAME = this.progname;
		// Widths, headings and database columns are matched by position.
		lp.LARGCOLS = new Integer[] {100,400};
		lp.NAME_COLS = new String[] {"Codice","Descrizione"};
		lp.DB_COLS = new String[] {"imgpro_code","anapro_descript"};
		// A LEFT JOIN keeps an imgpro row in the list even when no anapro product matches; its
		// description is then empty.
		lp.JOIN = " LEFT JOIN anapro ON imgpro_code = anapro_code";
		lp.QUERY_COLS = "imgpro_code,anapro_descript,imgpro_dtlastagg";
		lp.GROUPBY = "";
		lp.ORDERBY = " ORDER BY anapro_code";				
		this.gest_table = new Gest_Table(this.context, this.conn, this.gl, lp, true);

        // TBListener receives the toolbar clicks for this form.
        this.baseform = new Gest_Form(this.context, this.conn, new TBListener(), this.gest_table, this.gl);
				
		MyPanel panel_keys1 = new MyPanel(this.baseform.panel_keys,new FlowLayout(FlowLayout.CENTER,5,15),null);
		new MyLabel(panel_keys1, 1, 15, "Codice Prodotto", Integer.valueOf(SwingConstants.RIGHT), null);
		this.txt_vett.put("imgpro_code",new MyTextField(panel_keys1,20,"W025",null));
		// The lookup button is stored under the same key as the code field, which settaStato
		// relies on to tie it to stato_keys.
		this.btn_vett.put("imgpro_code",new MyButton(panel_keys1,0,0,null,null,"Lista prodotti",10));
        this.lbl_vett.put("anapro_descript", new MyLabel(panel_keys1,1,50,"",null,Globs.LBL_BORD_1));
		
		MyPanel panel_datigen = new MyPanel(this.baseform.panel_corpo,null,null);
		panel_datigen.setLayout(new BoxLayout(panel_datigen, BoxLayout.PAGE_AXIS));
		panel_datigen.add(Box.createVerticalStrut(10));
		
		// Document buttons are 14 px; the image buttons set below are 18 px.
		int btn_height = 14;
        int btn_width = 14;
        this.pnl_vett.put("pnl_docs",new MyPanel(this.baseform.panel_corpo,new BorderLayout(),null));
        this.pnl_vett.get("pnl_docs").setLayout(new BoxLayout(this.pnl_vett.get("pnl_docs"), BoxLayout.LINE_AXIS));
        this.pnl_vett.put("pnl_schedatec",new MyPanel(this.pnl_vett.get("pnl_docs"),new FlowLayout(FlowLayout.CENTER,10,10),"Scheda Tecnica"));
        this.btn_vett.put("btn_schedatec",new MyButton(this.pnl_vett.get("pnl_schedatec"),btn_height,btn_width,"segno_piu.png",null,"Aggiungi documento",0));
        this.lbl_vett.put("lbl_schedatec",new MyLabel(this.pnl_vett.get("pnl_schedatec"),1,30,"Non presente",null,Globs.LBL_BORD_1));
        this.btn_vett.put("btn_schedatec_exp",new MyButton(this.pnl_vett.get("pnl_schedatec"),btn_height,btn_width,"toolbar"+Globs.PATH_SEP+"espfile_blu.png",null,"Visualizza / Esporta Documento",0));
        this.pnl_vett.put("pnl_schedasic",new MyPanel(this.pnl_vett.get("pnl_docs"),new FlowLayout(FlowLayout.CENTER,10,10),"Scheda di Sicurezza"));		
        this.btn_vett.put("btn_schedasic",new MyButton(this.pnl_vett.get("pnl_schedasic"),btn_height,btn_width,"segno_piu.png",null,"Aggiungi documento",0));
        this.lbl_vett.put("lbl_schedasic",new MyLabel(this.pnl_vett.get("pnl_schedasic"),1,30,"Non presente",null,Globs.LBL_BORD_1));
        this.btn_vett.put("btn_schedasic_exp",new MyButton(this.pnl_vett.get("pnl_schedasic"),btn_height,btn_width,"toolbar"+Globs.PATH_SEP+"espfile_blu.png",null,"Visualizza / Esporta Documento",0));
        
        btn_height = 18;
        btn_width = 18;
        this.pnl_vett.put("pnl_images",new MyPanel(this.baseform.panel_corpo,new BorderLayout(),"Lista Immagini"));
        this.pnl_vett.put("pnl_img_sel",new MyPanel(this.pnl_vett.get("pnl_images"),BorderLayout.NORTH,null,null));
        this.pnl_vett.get("pnl_img_sel").setLayout(new BoxLayout(this.pnl_vett.get("pnl_img_sel"), BoxLayout.LINE_AXIS));
        // The strip that holds the thumbnails and the spinner; its child order is the order shown.
        this.pnl_vett.put("pnl_img_sel_sx",new MyPanel(this.pnl_vett.get("pnl_img_sel"),new FlowLayout(FlowLayout.LEFT,10,10),null));
        this.pnl_vett.put("pnl_img_sel_cx",new MyPanel(this.pnl_vett.get("pnl_img_sel"),new FlowLayout(FlowLayout.CENTER,10,10),null));
        this.pnl_vett.put("pnl_img_sel_dx",new MyPanel(this.pnl_vett.get("pnl_img_sel"),new FlowLayout(FlowLayout.RIGHT,10,10),null));
        this.btn_vett.put("btn_img_add",new MyButton(this.pnl_vett.get("pnl_img_sel_dx"),btn_height,btn_width,"segno_piu.png",null,"Aggiungi una nuova immagine",0));
        // The image buttons do not take focus, so a click leaves keyboard focus where it was.
        this.btn_vett.get("btn_img_add").setFocusable(false);
        this.btn_vett.put("btn_img_msx",new MyButton(this.pnl_vett.get("pnl_img_sel_dx"),btn_height,btn_width,"toolbar"+Globs.PATH_SEP+"arrow_1_sx_blu.png",null,"Sposta immagine a sinistra",0));
        this.btn_vett.get("btn_img_msx").setFocusable(false);
        this.btn_vett.put("btn_img_mdx",new MyButton(this.pnl_vett.get("pnl_img_sel_dx"),btn_height,btn_width,"toolbar"+Globs.PATH_SEP+"arrow_1_dx_blu.png",null,"Sposta immagine a destra",0));
        this.btn_vett.get("btn_img_mdx").setFocusable(false);
        this.btn_vett.put("btn_img_del",new MyButton(this.pnl_vett.get("pnl_img_sel_dx"),btn_height,btn_width,"segno_meno.png",null,"Elimina l'immagine selezionata",0));
        this.btn_vett.get("btn_img_del").setFocusable(false);
        this.btn_vett.put("btn_img_clr",new MyButton(this.pnl_vett.get("pnl_img_sel_dx"),btn_height,btn_width,"no.png",null,"Elimina tutte le immagini del prodotto",0));
        this.btn_vett.get("btn_img_clr").setFocusable(false);
        this.btn_vett.put("btn_img_exp",new MyButton(this.pnl_vett.get("pnl_img_sel_dx"),btn_height,btn_width,"toolbar"+Globs.PATH_SEP+"espfile_blu.png",null,"Esporta l'immagine selezionata",0));
        this.btn_vett.get("btn_img_exp").setFocusable(false);
        // Stored in pnl_vett as a MyPanel; the handlers cast it back to ImagePanel.
        this.pnl_vett.put("pnl_img_vis",new ImagePanel());
        this.scrollpane_img = new JScrollPane(this.pnl_vett.get("pnl_img_vis"));
        // One wheel notch or arrow click scrolls 16 px vertically.
        this.scrollpane_img.getVerticalScrollBar().setUnitIncrement(16);
        // Fixed at 1010x510, 10 px larger than the panel at zoom 1, so only zooming in makes it
        // scroll.
        this.scrollpane_img.setPreferredSize(new Dimension(IMAGE_SIZE.width+10,IMAGE_SIZE.height+10));
        this.scrollpane_img.setMinimumSize(new Dimension(IMAGE_SIZE.width+10,IMAGE_SIZE.height+10));
        this.scrollpane_img.setMaximumSize(new Dimension(IMAGE_SIZE.width+10,IMAGE_SIZE.height+10));
        this.pnl_vett.get("pnl_images").add(BorderLayout.CENTER,this.scrollpane_img);
        this.pnl_vett.put("pnl_img_south",new MyPanel(this.pnl_vett.get("pnl_images"),BorderLayout.SOUTH,null,null));
        this.pnl_vett.get("pnl_img_south").setLayout(new BoxLayout(this.pnl_vett.get("pnl_img_south"), BoxLayout.PAGE_AXIS));
        String text = "<html><center><small>*Doppio click con il tasto sinistro del mouse sull'immagine per aprirla.</small></center><html>";
        MyPanel pnl_info = new MyPanel(this.pnl_vett.get("pnl_img_south"),new FlowLayout(FlowLayout.CENTER,5,5),null);
        new MyLabel(pnl_info, 1, 0, text, Integer.valueOf(SwingConstants.CENTER), null);
        
        // The code field gets focus first when the form opens.
        this.baseform.setFirstKeyFocus(this.txt_vett.get("imgpro_code"));
        
    }

	/**
	 * Does nothing unless the toolbar's exit button is enabled. Otherwise it disposes the
	 * enclosing dialog or removes the tab, disconnects the connection and finalizes baseform.
	 */
	public void finalize() {
				
        if (this.baseform.getToolBar().btntb_exit.isEnabled()) {
    		// An exact class comparison: a subclass of JDialog takes the tab-removal branch.
    		if (this.context.getTopLevelAncestor().getClass() == JDialog.class) {
    			((JDialog) this.context.getTopLevelAncestor()).dispose();
    		} else {
    			Main.tabprog.remove(this.context);
    		}
    		 
    		System.out.println("Uscita "+this.gl.applic);
        	
        	Globs.DB.disconnetti(this.conn,false);
        	if (this.baseform != null) 
        		this.baseform.finalize();
        }
	}
	
}
