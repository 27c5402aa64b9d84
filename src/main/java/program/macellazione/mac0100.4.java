package program.macellazione;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import javax.swing.JOptionPane;
import program.db.aziendali.Anacap;
import program.db.aziendali.Macparti;
import program.db.aziendali.Macspecie;
import program.db.aziendali.Tabprot;
import program.globs.Application;
import program.globs.Gest_Form;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyLabel;

/**
 * Validation for the animal record form. checkDati runs its checks in order and stops at the first
 * failure, showing a warning and moving focus to the offending field. It returns true only when
 * every check passes or the user answered Yes to each confirmation prompt. Some steps also change
 * the form or the protocol table along the way.
 */
public class mac0100 extends Application {
	public Connection conn = null;
	private MyLabel lbl_matmac_des;
	private MyLabel lbl_matsez_des;
	private MyLabel lbl_matlav_des;
	private MyLabel lbl_macell_des;
	private String progname = "mac0100";
	public Gest_Form baseform = null;
	
	@Override
	public Boolean checkDati() {
		
		// The owner code is required only while its field is visible.
		if(Globs.checkvisible(txt_vett.get("anacap_propr"))) {
			if(txt_vett.get("anacap_propr").getText().isEmpty()) {
				Globs.mexbox(context,"Attenzione","Codice ultimo proprietario obbligatorio!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_propr").requestFocusInWindow();
				return false;
			}
		}
		if(txt_vett.get("anacap_catspec").getText().isEmpty()) {
			Globs.mexbox(context,"Attenzione","Categoria obbligatoria!",JOptionPane.WARNING_MESSAGE);
			txt_vett.get("anacap_catspec").requestFocusInWindow();
			return false;
		}
		// Birth date is mandatory only for the bovine species, compared ignoring case.
		if(txt_vett.get("anacap_dtnasc").getText().isEmpty() && cmb_vett.get("anacap_specie").getSelectedItem().toString().equalsIgnoreCase(GlobsMac.SPEC_BOV)) {
			Globs.mexbox(context,"Attenzione","Data di Nascita obbligatoria!",JOptionPane.WARNING_MESSAGE);
			txt_vett.get("anacap_dtnasc").requestFocusInWindow();
			return false;
		}
		
		Calendar data1 = null;
		Calendar data2 = null;
		if(!txt_vett.get("anacap_dtnasc").getText().isEmpty() && !txt_vett.get("anacap_dtingsta").getText().isEmpty()) {
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtnasc").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtingsta").getText());
			// Equal dates pass. Only a first date strictly later than the second is rejected.
			if(data1.compareTo(data2) > 0) {
				Globs.mexbox(context,"Attenzione","Data ingresso in stalla non può essere inferiore a Data di Nascita!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtingsta").requestFocusInWindow();
				return false;
			}
		}
		if(!txt_vett.get("anacap_dtingsta").getText().isEmpty() && !txt_vett.get("anacap_dtuscsta").getText().isEmpty()) {
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtingsta").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtuscsta").getText());
			if(data1.compareTo(data2) > 0) {
				Globs.mexbox(context,"Attenzione","Data ingresso in stalla non può essere inferiore a Data di Uscita da stalla!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtuscsta").requestFocusInWindow();
				return false;
			}
		}
		if(!txt_vett.get("anacap_dtnasc").getText().isEmpty() && !txt_vett.get("anacap_dtparto").getText().isEmpty()) {
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtnasc").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtparto").getText());
			if(data1.compareTo(data2) > 0) {
				Globs.mexbox(context,"Attenzione","Data ultimo parto non può essere inferiore a Data di Nascita!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtparto").requestFocusInWindow();
				return false;
			}
		}
		if(!txt_vett.get("anacap_dtnasc").getText().isEmpty() && !txt_vett.get("anacap_dtmorte").getText().isEmpty()) {
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtnasc").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtmorte").getText());
			if(data1.compareTo(data2) > 0) {
				Globs.mexbox(context,"Attenzione","Data Decesso non può essere inferiore a Data di Nascita!!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtmorte").requestFocusInWindow();
				return false;
			}
		}
		// Any sex index other than 1 counts as male here, including index 0 and any further
		// entries.
		if(cmb_vett.get("anacap_sesso").getSelectedIndex() != 1 && !txt_vett.get("anacap_dtparto").getText().isEmpty()) {
			Globs.mexbox(context,"Attenzione","Data ultimo parto non può essere valorizzata per capi maschi!",JOptionPane.WARNING_MESSAGE);
			baseform.setFocus(txt_vett.get("anacap_dtparto"));
			return false;
		}		

		//CONTROLLI MACELLAZIONE
		if(txt_vett.get("anacap_dtmac").getText().isEmpty()) {
			// An empty or non-numeric number is treated as 0, so no prompt is shown and nothing is
			// cleared.
			int macnum = 0;
			try {
				macnum = Integer.valueOf(txt_vett.get("anacap_macnum").getText());
			} catch (NumberFormatException e) {
			}				
			
			if(macnum != 0) { // Data di macellazione assente ma numero presente: azzero i dati di macellazione
				Object[] opt = {"    Si    ","    No    "};
			    int ret = Globs.optbox(context,"Attenzione",
			    		"Non essendo impostata la Data di macellazione tutti i dati ad essa relativi verranno azzerati. Salvare Comunque?",
			    		JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
				
			    // Index 0 is "Si". "No", or closing the dialog, returns non-zero and aborts the
			    // save.
			    if(ret != 0) {
					txt_vett.get("anacap_dtmac").requestFocusInWindow();
					return false;
			    }
			    else {
			    	// The slaughter fields are cleared now, before the remaining checks run. If a
			    	// later check fails, they stay cleared in the form.
			    	txt_vett.get("anacap_macnum").setText("0");
			    	txt_vett.get("anacap_carcnum").setText("0");						
			    	txt_vett.get("anacap_dtsez").setText("");						
			    	txt_vett.get("anacap_carcpeso").setText("0");						
					cmb_vett.get("anacap_catmac").setSelectedIndex(0);
					cmb_vett.get("anacap_clsmac").setSelectedIndex(0);
					cmb_vett.get("anacap_stating").setSelectedIndex(0);						
			    	txt_vett.get("anacap_attmac").setText("0");						
			    	txt_vett.get("anacap_attann").setText("0");	
			    	chk_vett.get("anacap_streg").setSelected(false);
					txt_vett.get("anacap_macell").setText("");
					lbl_macell_des.setText("");
					txt_vett.get("anacap_matmac").setText("");
					lbl_matmac_des.setText("");
					txt_vett.get("anacap_matsez").setText("");
					lbl_matsez_des.setText("");
					txt_vett.get("anacap_matlav").setText("");
					lbl_matlav_des.setText("");
			    }
				
			}
		}				
		
		// data1 is shifted in place by the category checks below, so each category sees birth date
		// plus its own offset. Only one category index can be selected, so the shifts never add up
		// across categories.
		if(!txt_vett.get("anacap_dtnasc").getText().isEmpty() && !txt_vett.get("anacap_dtmac").getText().isEmpty()) {
			
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtnasc").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtmac").getText());
			
			
			if(data1.compareTo(data2) > 0) {
				Globs.mexbox(context,"Attenzione","Data di macellazione non può essere inferiore a Data di Nascita!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtmac").requestFocusInWindow();
				return false;
			}
			
		    try {
		    	// Empty text makes Integer.valueOf throw, which is reported as invalid rather than
		    	// as missing.
		    	if(Integer.valueOf(txt_vett.get("anacap_macnum").getText()) == 0) {
			    	Globs.mexbox(context,"Attenzione","Numero di macellazione obbligatorio!",JOptionPane.WARNING_MESSAGE);
			    	txt_vett.get("anacap_macnum").requestFocusInWindow();
			    	return false;
		    	}
		    }
			catch (NumberFormatException e){
		    	Globs.mexbox(context,"Attenzione","Numero di macellazione non valido!",JOptionPane.WARNING_MESSAGE);
		    	txt_vett.get("anacap_macnum").requestFocusInWindow();
		    	return false;
		    }		    
		    try {
		    	if(Integer.valueOf(txt_vett.get("anacap_carcnum").getText()) == 0) {
			    	Globs.mexbox(context,"Attenzione","Numero di carcassa obbligatorio!",JOptionPane.WARNING_MESSAGE);
			    	txt_vett.get("anacap_carcnum").requestFocusInWindow();
			    	return false;
		    	}			    	
		    }
			catch (NumberFormatException e){
		    	Globs.mexbox(context,"Attenzione","Numero di carcassa non valido!",JOptionPane.WARNING_MESSAGE);
		    	txt_vett.get("anacap_carcnum").requestFocusInWindow();
		    	return false;
		    }
		    try {
		    	// Both "0" and "0.0" count as missing. Text Double.valueOf cannot parse is
		    	// reported as invalid.
		    	if(Double.valueOf(txt_vett.get("anacap_carcpeso").getText()) == 0) {
			    	Globs.mexbox(context,"Attenzione","Peso Carcassa obbligatorio!",JOptionPane.WARNING_MESSAGE);
			    	txt_vett.get("anacap_carcpeso").requestFocusInWindow();
			    	return false;
		    	}
		    }
			catch (NumberFormatException e){
		    	Globs.mexbox(context,"Attenzione","Peso Carcassa non valido!",JOptionPane.WARNING_MESSAGE);
		    	txt_vett.get("anacap_carcpeso").requestFocusInWindow();
		    	return false;
		    }			    
		    
			// Sex index 0 is male and 1 is female, as the messages show. Category 1 also requires
			// the slaughter date to be no later than birth plus 2 years.
			if(cmb_vett.get("anacap_catmac").getSelectedIndex() == 1) {
				data1.add(Calendar.YEAR, +2);
				if(data1.compareTo(data2) < 0) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali di età inferiore ai 2 anni!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_catmac").requestFocusInWindow();
					return false;						
				}
				if(cmb_vett.get("anacap_sesso").getSelectedIndex() != 0) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali maschi!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_sesso").requestFocusInWindow();
					return false;					
				}						
			}
			if(cmb_vett.get("anacap_catmac").getSelectedIndex() == 2 || cmb_vett.get("anacap_catmac").getSelectedIndex() == 3) {
				if(cmb_vett.get("anacap_sesso").getSelectedIndex() != 0) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali maschi!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_sesso").requestFocusInWindow();
					return false;					
				}
			}
			if(cmb_vett.get("anacap_catmac").getSelectedIndex() == 4 || cmb_vett.get("anacap_catmac").getSelectedIndex() == 5) {
				if(cmb_vett.get("anacap_sesso").getSelectedIndex() != 1) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali femmine!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_sesso").requestFocusInWindow();
					return false;					
				}
			}
			if(cmb_vett.get("anacap_catmac").getSelectedIndex() == 6) {
				data1.add(Calendar.MONTH, +8);
				if(data1.compareTo(data2) < 0) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali di età non superiore a 8 mesi!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_catmac").requestFocusInWindow();
					return false;
				}						
			}
			// The window runs from birth plus 8 months to birth plus 12 months, both ends
			// inclusive. The second add builds on the first, so 8 + 4 gives 12. Born in month 1,
			// slaughter in month 10 passes, because month 9 is not after 10 and month 13 is not
			// before 10.
			if(cmb_vett.get("anacap_catmac").getSelectedIndex() == 7) {
				data1.add(Calendar.MONTH, +8);
				if(data1.compareTo(data2) > 0) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali di età compresa tra 8 e 12 mesi!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_catmac").requestFocusInWindow();
					return false;
				}
				data1.add(Calendar.MONTH, +4);
				if(data1.compareTo(data2) < 0) {
					Globs.mexbox(context,"Attenzione","Categoria di Macellazione valida solo per animali di età compresa tra 8 e 12 mesi!",JOptionPane.WARNING_MESSAGE);
					cmb_vett.get("anacap_catmac").requestFocusInWindow();
					return false;
				}
						
			}
		}
		
		if(!txt_vett.get("anacap_dtmac").getText().isEmpty() && !txt_vett.get("anacap_dtsez").getText().isEmpty()) {
			
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtmac").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtsez").getText());
			
			if(data1.compareTo(data2) > 0) {
				Globs.mexbox(context,"Attenzione","Data di Sezionamento non può essere inferiore a Data di macellazione!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtsez").requestFocusInWindow();
				return false;
			}
		}
		
		if(!txt_vett.get("anacap_dtmac").getText().isEmpty() && !txt_vett.get("anacap_dtparto").getText().isEmpty()) {
			data1 = Globs.chartocalendar(txt_vett.get("anacap_dtmac").getText());
			data2 = Globs.chartocalendar(txt_vett.get("anacap_dtparto").getText());
			// Equal dates are rejected too, so slaughter must fall strictly after the last
			// calving.
			if(data1.compareTo(data2) <= 0) {
				Globs.mexbox(context,"Attenzione","Data Macellazione non può essere inferiore a Data ultimo parto!",JOptionPane.WARNING_MESSAGE);
				txt_vett.get("anacap_dtparto").requestFocusInWindow();
				return false;
			}
		}				
		
		// A slaughter date forces exit reason index 2.
		if(!txt_vett.get("anacap_dtmac").getText().isEmpty() && txt_vett.get("anacap_dtmac").isValid()) {
			if(cmb_vett.get("anacap_motusc").getSelectedIndex() != 2) {
				Globs.mexbox(context,"Attenzione","Il motivo di uscita deve essere impostato su verso macello!",JOptionPane.WARNING_MESSAGE);
				cmb_vett.get("anacap_motusc").requestFocusInWindow();
				return false;				
			}			
		}
		if(!txt_vett.get("anacap_dtuscsta").getText().isEmpty() && txt_vett.get("anacap_dtuscsta").isValid()) {
			// Index 0 means no exit reason is chosen, and that is rejected whenever an exit date
			// is present.
			if(cmb_vett.get("anacap_motusc").getSelectedIndex() == 0) {
				Globs.mexbox(context,"Attenzione","Il Motivo di Uscita deve essere specificato!",JOptionPane.WARNING_MESSAGE);
				cmb_vett.get("anacap_motusc").requestFocusInWindow();
				return false;				
			}				
		}
		

		// Weights above 9999 are rejected. The upper bound is the only limit checked here.
		if(txt_vett.get("anacap_pesovivo").getDouble().compareTo(9999.0) > 0) {
			Globs.mexbox(context,"Attenzione","Peso capo vivo non valido!",JOptionPane.WARNING_MESSAGE);
			baseform.setFocus(txt_vett.get("anacap_pesovivo"));
			return false;				
		}			
		if(txt_vett.get("anacap_pesomac").getDouble().compareTo(9999.0) > 0) {
			Globs.mexbox(context,"Attenzione","Peso pre-macellazione non valido!",JOptionPane.WARNING_MESSAGE);
			baseform.setFocus(txt_vett.get("anacap_pesomac"));
			return false;				
		}			
		if(txt_vett.get("anacap_carcpeso").getDouble().compareTo(9999.0) > 0) {
			Globs.mexbox(context,"Attenzione","Peso carcassa non valido!",JOptionPane.WARNING_MESSAGE);
			baseform.setFocus(txt_vett.get("anacap_carcpeso"));
			return false;				
		}
		
		// The prompt appears only when both weights are above DEF_DOUBLE and live weight exceeds
		// pre-slaughter weight.
		if(txt_vett.get("anacap_pesovivo").getDouble().compareTo(Globs.DEF_DOUBLE) > 0 && 
				txt_vett.get("anacap_pesomac").getDouble().compareTo(Globs.DEF_DOUBLE) > 0 &&
				txt_vett.get("anacap_pesovivo").getDouble().compareTo(txt_vett.get("anacap_pesomac").getDouble()) > 0) {
			
			Object[] opt = {"    Si    ","    No    "};
		    int ret = Globs.optbox(context,"Attenzione","Il peso pre-macellazione ("+txt_vett.get("anacap_pesomac").getDouble()+
		    		") è inferiore al peso di ingresso in stalla ("+txt_vett.get("anacap_pesovivo").getDouble()+").\n\n"+
		    		" Continuare comunque?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);
			
		    if(ret != 0) {
				baseform.setFocus(txt_vett.get("anacap_pesomac"));
		    	return false;
		    }
		}
		
		
		// Controllo che il numero di macellazione non sia gia assegnato ad altro capo, poi aggiorno la tabprot
		boolean check_macnum = false;
		String codeprot_macnum = "";
		Integer ggdtaurnasc = Globs.DEF_INT;
		Integer ggdtaurcurr = Globs.DEF_INT;
		// If the species row is missing, check_macnum stays false and both day limits stay
		// DEF_INT, so the duplicate-number check and both day-limit prompts are skipped. After an
		// SQLException, fields already read keep their values and the rest keep their defaults.
		ResultSet macspecie = Macspecie.findrecord(conn,cmb_vett.get("anacap_specie").getSelectedItem().toString());
		if(macspecie != null) {
			try {
				check_macnum = macspecie.getBoolean("macspecie_checknummac");
				codeprot_macnum = macspecie.getString("macspecie_protmac");
				ggdtaurnasc = macspecie.getInt("macspecie_ggdtaurnasc");
				ggdtaurcurr = macspecie.getInt("macspecie_ggdtaurcurr");
			} catch (SQLException e) {
				Globs.gest_errore(context, e, true, false);
			} finally {
				try {
					macspecie.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(check_macnum && !txt_vett.get("anacap_dtmac").getText().isEmpty()) { 
			Integer max_macnum = 1;
			// The protocol is kept per year, taken from the first four characters of the slaughter
			// date in DB format.
			MyHashMap tabprot = Tabprot.getLastCurrProt(context,conn,progname,codeprot_macnum,
					txt_vett.get("anacap_dtmac").getDateDB().substring(0,4),null);
			if(tabprot != null) {
				max_macnum = tabprot.getInt("tabprot_currprotint");
			}
			
			Integer cur_macnum = Integer.valueOf(txt_vett.get("anacap_macnum").getText());
    		ResultSet tmp_rs = Anacap.checkMacnum(conn,codeprot_macnum,txt_vett.get("anacap_dtmac").getDateDB(),txt_vett.get("anacap_macnum").getText());
    		// A non-null result means some record already holds this slaughter number. For the
    		// bovine species a match on species and codcapo counts as the same animal being
    		// edited. Other species must also match anno and numint, otherwise the number is
    		// taken.
    		if(tmp_rs != null) { // Esiste gia un capo con questo numero di macellazione
				try {
					if(cmb_vett.get("anacap_specie").getSelectedItem().toString().equals(GlobsMac.SPEC_BOV)) { // Non considero anno e numint per bovini
						
						if(!tmp_rs.getString("anacap_specie").equals(cmb_vett.get("anacap_specie").getSelectedItem().toString()) ||
	    						!tmp_rs.getString("anacap_codcapo").equals(txt_vett.get("anacap_codcapo").getText())) {

							String tmp_capo = "";
				    		try {
								tmp_capo = tmp_rs.getString("anacap_specie") + " - " +
										tmp_rs.getString("anacap_codcapo") + " - " +
										tmp_rs.getString("anacap_anno") + " - " +
										tmp_rs.getString("anacap_numint");
							} catch (SQLException e) {
								Globs.gest_errore(context, e, true, false);
							}
				    		
				    		String mex = "Numero di macellazione già assegnato al capo seguente:\n\n "+tmp_capo+"\n\n"+
				    				"Il primo numero di macellazione disponibile è :  "+max_macnum+"\n\n";

				    		Globs.mexbox(context,"Attenzione",mex,JOptionPane.WARNING_MESSAGE);
				    		// The rejected number is replaced with the protocol's current value as
				    		// a suggestion, and that value defaults to 1 when no protocol row
				    		// exists.
				    		txt_vett.get("anacap_macnum").setText(max_macnum.toString());
				    		txt_vett.get("anacap_macnum").requestFocusInWindow();
				    		return false;							

						}					
					}
					else { // Altri animali devo controllare specie+codcapo+anno+numint
						
						if(!tmp_rs.getString("anacap_specie").equals(cmb_vett.get("anacap_specie").getSelectedItem().toString()) ||
	    						!tmp_rs.getString("anacap_codcapo").equals(txt_vett.get("anacap_codcapo").getText()) ||
								!tmp_rs.getString("anacap_anno").equals(txt_vett.get("anacap_anno").getText()) ||
								!tmp_rs.getString("anacap_numint").equals(txt_vett.get("anacap_numint").getText())) {

							String tmp_capo = "";
				    		try {
								tmp_capo = tmp_rs.getString("anacap_specie") + " - " +
										tmp_rs.getString("anacap_codcapo") + " - " +
										tmp_rs.getString("anacap_anno") + " - " +
										tmp_rs.getString("anacap_numint");
							} catch (SQLException e) {
								Globs.gest_errore(context, e, true, false);
							}
				    		
				    		String mex = "Numero di macellazione già assegnato al capo seguente:\n\n "+tmp_capo+"\n\n"+
				    				"Il primo numero di macellazione disponibile è :  "+max_macnum+"\n\n";
				    		
				    		Globs.mexbox(context,"Attenzione",mex,JOptionPane.WARNING_MESSAGE);
				    		txt_vett.get("anacap_macnum").setText(max_macnum.toString());
				    		txt_vett.get("anacap_macnum").requestFocusInWindow();
				    		return false;							
				    
						}				
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				
    		}
    		else { // Non esiste numero macellato -> Incremento 
    			// The counter is written only when cur_macnum >= max_macnum, so it never moves
    			// backwards. With 15 stored, entering 15 or 20 updates it and entering 10 leaves
    			// it alone. This write happens inside validation, before the later checks, so it
    			// persists even when checkDati then returns false.
    			if(cur_macnum.compareTo((max_macnum -1)) > 0) { // Assegno solo se superiore a quello impostato nella tabprot 
    				Tabprot.setLastProt(context,conn,codeprot_macnum,
    						txt_vett.get("anacap_dtmac").getDateDB().substring(0,4),cur_macnum);
    			}			        		
    		}
    		
		}
		
		
		// Controlli finali
		
		if(txt_vett.get("anacap_numcapi").getInt().intValue() <= 0) {
			Globs.mexbox(context,"Attenzione","Numero capi obbligatorio!",JOptionPane.WARNING_MESSAGE);
			baseform.setFocus(txt_vett.get("anacap_numcapi"));
			return false;				
		}
		

		// The two dates are compared as DB-format strings.
		if(!Globs.checkNullEmptyDate(txt_vett.get("anacap_dtauric").getDateDB())) {
			
			// Data applicazione marca auricolare non puo essere antecedente a data di nascita
			if(txt_vett.get("anacap_dtauric").getDateDB().compareTo(txt_vett.get("anacap_dtnasc").getDateDB()) < 0) {
				Globs.mexbox(context,"Attenzione","La data di applicazione marca auricolare non può essere antecedente a data di nascita!",JOptionPane.WARNING_MESSAGE);
				baseform.setFocus(txt_vett.get("anacap_dtauric"));
				return false;
			}
			// Verifico se supera il limite di giorni impostato in macspecie
			if(!ggdtaurnasc.equals(Globs.DEF_INT)) {
				// Math.abs makes the result independent of argument order, so only the size of the
				// gap is tested against the species limit.
				int diff = Math.abs(Globs.getDiffDate(5,txt_vett.get("anacap_dtauric").getText(),txt_vett.get("anacap_dtnasc").getText()));
				if(diff > ggdtaurnasc) {
					Object[] opt = {"    Si    ","    No    "};
				    int ret = Globs.optbox(context,"Attenzione","La data di applicazione marca auricolare è superiore di "+diff+" giorni dalla data di nascita!" +
				    		"\nIl limite massimo consentito è "+ggdtaurnasc+" giorni.\n\n"+
				    		"Continuare Comunque?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);

				    if(ret != 0) {
						baseform.setFocus(txt_vett.get("anacap_dtauric"));
						return false;
				    }						
				}
			}
		}
		
		// Verifico se superata data limite consentita per data di nascita rispetto alla data odierna
		if(!ggdtaurcurr.equals(Globs.DEF_INT)) {
			// The age limit applies only when creating or duplicating a record, never when editing
			// one.
			if(baseform.getToolBar().check_nuovo || baseform.getToolBar().check_duplica) {
				
				String currdate = Globs.getCurrDateTime(Globs.DATE_DBS,Globs.TYPE_DATE,false);
				int diff = Math.abs(Globs.getDiffDate(5,txt_vett.get("anacap_dtnasc").getText(),currdate));
				if(diff > ggdtaurcurr) {
					Object[] opt = {"    Si    ","    No    "};
																
				    int ret = Globs.optbox(context,"Attenzione","La data di nascita è inferiore di "+diff+" giorni dalla data odierna!\n"+
				    		"Il limite massimo consentito è "+ggdtaurcurr+" giorni.\n\n"+
				    		"Continuare Comunque?",JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION,null,opt,opt[1]);

				    if(ret != 0) {
						baseform.setFocus(txt_vett.get("anacap_dtnasc"));
						return false;
				    }
				}				
			}
		}
		
		
		if(cmb_vett.get("anacap_specie").getSelectedItem().toString().equalsIgnoreCase(GlobsMac.SPEC_BOV)) {
			
			// A bovine record always stands for exactly one head.
			if(txt_vett.get("anacap_numcapi").getInt() != 1) {
				Globs.mexbox(context,"Attenzione","Numero capi non può essere diverso da 1!",JOptionPane.WARNING_MESSAGE);
				baseform.setFocus(txt_vett.get("anacap_numcapi"));
				return false;
			}
			
			if(!txt_vett.get("anacap_auricmadre").getText().isEmpty()) {
				// If no record matches the mother's ear tag, the sex and species checks are
				// skipped but the calving-date check below still runs.
				ResultSet anacap = Anacap.findrecord(conn, cmb_vett.get("anacap_specie").getSelectedItem().toString(), txt_vett.get("anacap_auricmadre").getText(),null,null);
				if(anacap!= null) {
					try {
						if(anacap.getInt("anacap_sesso") != 1) {
							Globs.mexbox(context,"Attenzione","L'auricolare della madre non può essere di un capo maschio!",JOptionPane.WARNING_MESSAGE);
							baseform.setFocus(txt_vett.get("anacap_auricmadre"));
							return false;
						}
						if(!anacap.getString("anacap_specie").equalsIgnoreCase(cmb_vett.get("anacap_specie").getSelectedItem().toString())) {
							Globs.mexbox(context,"Attenzione","L'auricolare della madre non può essere di un capo appartenente ad un altra specie!",JOptionPane.WARNING_MESSAGE);						
							baseform.setFocus(txt_vett.get("anacap_auricmadre"));
							return false;
						}
					} catch (SQLException e) { 
						e.printStackTrace();
					}
					finally{	
						try {
							anacap.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
				
				
				if(!txt_vett.get("anacap_dtnasc").getText().isEmpty()) {
					// The mother's calving history is checked against this animal's birth date.
					boolean check = Macparti.checkDataParto(conn,context,cmb_vett.get("anacap_specie").getSelectedItem().toString(), txt_vett.get("anacap_auricmadre").getText(), null, null,txt_vett.get("anacap_dtnasc").getDateDB(),true);
					if(!check) {
						baseform.setFocus(txt_vett.get("anacap_dtnasc"));
						return false;
					}
				}
			}
			else { // madre non presente
				// Without a mother tag, this animal's own last calving date is checked, keyed by
				// codcapo, anno and numint.
				if(!txt_vett.get("anacap_dtparto").getText().isEmpty()) {
					boolean check = Macparti.checkDataParto(conn,context,cmb_vett.get("anacap_specie").getSelectedItem().toString(), txt_vett.get("anacap_codcapo").getText(), txt_vett.get("anacap_anno").getText(), txt_vett.get("anacap_numint").getInt(),txt_vett.get("anacap_dtparto").getDateDB(),true);
					if(!check) {
						baseform.setFocus(txt_vett.get("anacap_dtparto"));
						return false;
					}
				}

			}
		
		}
		
		return true;
	}

}
