/*
 * Runs the payment step at the end of a sale in a modal dialog. It shows the gross total and takes
 * an optional discount plus amounts split over eight payment types, keeping the receipt amount and
 * the change label current. The static showDialog builds the dialog, whose constructor blocks in
 * setVisible until a button disposes it, then returns the static map valoresel. calcola_dati
 * recomputes the figures each time an amount field loses focus and echoes them on the register
 * display through Gest_Cassa, while verifica gates the print button. When gestcassa.opercassa is
 * present, it decides which fields are enabled and which one is prefilled with the total.
 */
package program.cassa;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import program.db.generali.Lang;
import program.globs.Gest_Color;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyButton;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyPanel;
import program.globs.componenti.MyTextField;
import program.vari.Main;

/**
 * Instances are built only through showDialog, because the constructor is private and does all the
 * work, including showing the dialog.
 */
public class Popup_CassaFine extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Alias of this dialog, used as the parent of message boxes and as the pack/position target
	 * from inside anonymous classes, where this would mean the listener.
	 */
	private JDialog context = this;
	private Gest_Lancio gl = null;
	private MyHashMap params = null;
	/**
	 * Amount to collect, made non-negative by the constructor; it keeps Globs.DEF_DOUBLE when
	 * params is null.
	 */
	private Double totale = Globs.DEF_DOUBLE;
	
	private MyPanel panel_total = null;
	
	private MyButton btn_opencassa = null;
	private MyButton btn_modifica = null;
	private MyButton btn_printsco = null;
	
	private MyLabel lbl_implordo = null;
	private MyTextField txt_impsconto = null;
	private MyLabel lbl_impscontrino = null;
	private MyTextField txt_impcontanti = null;
	private MyTextField txt_impassegno = null;
	private MyTextField txt_impcartael = null;
	private MyTextField txt_impgenerico = null;
	private MyTextField txt_impbuonopasto = null;
	private MyTextField txt_impcredito = null;
	private MyTextField txt_impgiftcard = null;
	private MyLabel lbl_resto = null;
	
	/**
	 * Hands the result from the dialog to showDialog: reset to null before each dialog and by the
	 * modify button, and filled only by the print button after verifica passes, so a null return
	 * means no receipt is to be printed. Being static, it holds just the latest dialog's outcome.
	 */
	private static MyHashMap valoresel = null;
	/**
	 * May be null; every use below checks it first, so the dialog also works without a register.
	 */
	private Gest_Cassa gestcassa = null;
	private Gest_Color gc = null;
	/**
	 * One listener instance shared by all eight editable amount fields, attached in settaeventi.
	 */
	private MyFocusListener fl = new MyFocusListener();
	
	/**
	 * Recomputes totals on focus loss rather than per keystroke, so the labels and the register
	 * display update when the operator leaves a field.
	 */
	class MyFocusListener implements FocusListener {

		@Override
		public void focusGained(FocusEvent e) {
		}

		@Override
		public void focusLost(FocusEvent e) {
			// The listener is registered only on these eight fields, so any focus loss among them
			// triggers a full recalculation.
			if (e.getSource() == txt_impsconto || e.getSource() == txt_impcontanti || e.getSource() == txt_impassegno
					|| e.getSource() == txt_impcartael || e.getSource() == txt_impbuonopasto || e.getSource() == txt_impgenerico
					|| e.getSource() == txt_impcredito || e.getSource() == txt_impgiftcard) {
				calcola_dati();
			}
		}
	};
	
	
	/**
	 * Builds the components, applies colours, loads the total, wires events, and then blocks in
	 * setVisible until the dialog is disposed.
	 */
	private Popup_CassaFine(Gest_Lancio gl, Gest_Cassa gestcassa, MyHashMap params) {
		// The dialog is modal on the main frame, which is what lets showDialog read valoresel
		// right after construction.
		super(Globs.MENUFRAME, true);
		
		this.gl = gl;
		this.gestcassa = gestcassa;
		this.params = params;
		
		gc = new Gest_Color(gl.progname);
				
		// Components must exist before gc.setComponents colours them and before settaeventi
		// attaches listeners to them.
		initialize();
				
		gc.setComponents(this);
				
		if(params != null) {
			// The sign is dropped, so a negative total such as -15.50 is shown and collected as
			// 15.50.
			totale = Math.abs(params.getDouble("totale"));
		}
		
		lbl_implordo.setText(Globs.convDouble(totale, "###,##0.00", true));
		
		// Requires initialize to have run, since it dereferences every text field and button.
		settaeventi();
		
		// Packing before centring lets setLocationRelativeTo(null) centre the final size on
		// screen.
		context.pack();
		context.setLocationRelativeTo(null);
		
		// Queued before the blocking setVisible, so it runs once the dialog is on screen, when
		// requestFocusInWindow can take effect.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// For a return receipt, the whole amount always goes into cash, whatever payment
				// the register configuration prefers.
				if(params != null && params.containsKey("reso") && params.getBoolean("reso")) {
					txt_impcontanti.setMyText(totale.toString());
					txt_impcontanti.requestFocusInWindow();
				} else if(gestcassa != null && gestcassa.opercassa != null) {
					if(gestcassa.opercassa.getInt("opercassa_pagpredef").equals(0)) {
						txt_impcontanti.setMyText(totale.toString());
						txt_impcontanti.requestFocusInWindow();
					} else if(gestcassa.opercassa.getInt("opercassa_pagpredef").equals(1)) {
						txt_impassegno.setMyText(totale.toString());
						txt_impassegno.requestFocusInWindow();
					} else if(gestcassa.opercassa.getInt("opercassa_pagpredef").equals(2)) {
						txt_impcartael.setMyText(totale.toString());
						txt_impcartael.requestFocusInWindow();
					} else if(gestcassa.opercassa.getInt("opercassa_pagpredef").equals(3)) {
						txt_impbuonopasto.setMyText(totale.toString());
						txt_impbuonopasto.requestFocusInWindow();
					} else if(gestcassa.opercassa.getInt("opercassa_pagpredef").equals(4)) {
						txt_impcredito.setMyText(totale.toString());
						txt_impcredito.requestFocusInWindow();
					} else if(gestcassa.opercassa.getInt("opercassa_pagpredef").equals(5)) {
						txt_impgenerico.setMyText(totale.toString());
						txt_impgenerico.requestFocusInWindow();
					} else if(gestcassa.opercassa.getInt("opercassa_pagpredef").equals(6)) {
						txt_impgiftcard.setMyText(totale.toString());
						txt_impgiftcard.requestFocusInWindow();
					} else {
						txt_impcontanti.setMyText(totale.toString());
						txt_impcontanti.requestFocusInWindow();
					}
				} else {
					txt_impcontanti.setMyText(totale.toString());
					txt_impcontanti.requestFocusInWindow();
				}
			}
		});
		
		// For a modal dialog this call returns only after dispose, so the constructor ends when
		// the operator presses modify or a valid print.
		context.setVisible(true);
	}
	
	/**
	 * Returns the payment map filled by the print button, or null when the operator chose to
	 * modify the receipt.
	 */
	public static MyHashMap showDialog(Gest_Lancio gl, Gest_Cassa gestcassa, MyHashMap params) {
		valoresel = null;
		new Popup_CassaFine(gl, gestcassa, params);
		return valoresel;
	}
	
	/**
	 * Receipt amount is the total less the discount; change is the receipt amount less all
	 * payments. Example: total 20.00, discount 2.00 and cash 20.00 give receipt 18.00 and change
	 * -2.00, so a negative value here is money to hand back and a positive one is still owed.
	 */
	private void calcola_dati() {
		Double impresto = Globs.DEF_DOUBLE;
		Double impscontrino = Globs.DEF_DOUBLE;

		impscontrino = totale-txt_impsconto.getDouble();
		// Unlike verifica, this difference is not rounded, so the label relies on the formatter's
		// two decimals.
		impresto = (impscontrino-txt_impcontanti.getDouble()-txt_impassegno.getDouble()-txt_impcartael.getDouble()-
				txt_impbuonopasto.getDouble()-txt_impcredito.getDouble()-txt_impgenerico.getDouble()-txt_impgiftcard.getDouble());
		
		lbl_impscontrino.setText(Globs.convDouble(impscontrino, "###,##0.00", true));
		lbl_resto.setText(Globs.convDouble(impresto, "###,##0.00", true));

		// Sends two lines to the customer display: the discount line only when a discount was
		// entered, and the receipt total always.
		if(gestcassa != null) {
			String testo1 = null, testo2 = null;
			// A null first line is passed when the discount equals the default value.
			if(!txt_impsconto.getDouble().equals(Globs.DEF_DOUBLE)) 
				testo1 = "SCONTO: "+Globs.convDouble(txt_impsconto.getDouble(), "###,##0.00", true);
			testo2 = "TOT.EURO: "+Globs.convDouble(impscontrino, "###,##0.00", true);
			gestcassa.scriviDisplay(testo1, testo2);
		}
	}
		
	/**
	 * Checks the entered amounts before printing; on failure it shows a warning, usually moves
	 * focus to a relevant field, and returns false so the print button stops.
	 */
	private boolean verifica() {
		Double impscontrino = totale-txt_impsconto.getDouble();
		// The remainder is rounded to Main.gv.decconto decimals so float residue such as 0.0000001
		// does not count as an unpaid amount.
		Double impresto = Globs.DoubleRound(impscontrino-txt_impcontanti.getDouble()-txt_impassegno.getDouble()-
				txt_impcartael.getDouble()-txt_impbuonopasto.getDouble()-txt_impcredito.getDouble()-
				txt_impgenerico.getDouble()-txt_impgiftcard.getDouble(), Main.gv.decconto);
				
		// At least one payment amount must differ from the default value; a discount alone is not
		// enough.
		if(txt_impcontanti.getDouble().equals(Globs.DEF_DOUBLE) && txt_impassegno.getDouble().equals(Globs.DEF_DOUBLE) && 
				txt_impcartael.getDouble().equals(Globs.DEF_DOUBLE) && txt_impbuonopasto.getDouble().equals(Globs.DEF_DOUBLE) && 
				txt_impcredito.getDouble().equals(Globs.DEF_DOUBLE) && txt_impgenerico.getDouble().equals(Globs.DEF_DOUBLE) && 
				txt_impgiftcard.getDouble().equals(Globs.DEF_DOUBLE)) {
			Globs.mexbox(context, "Attenzione", "Inserire almeno un importo!", JOptionPane.WARNING_MESSAGE);
			txt_impcontanti.requestFocusInWindow();
			return false;
		}
		
		// Electronic card and meal voucher amounts may not exceed the receipt amount on their own,
		// since change is returned only against cash or cheques; otherwise the else branch
		// rejects. Example: receipt 18.00 and card 20.00 is refused.
		if(txt_impcartael.getDouble().compareTo(impscontrino) <= 0 && txt_impbuonopasto.getDouble().compareTo(impscontrino) <= 0) {
			// Rounded remainder above zero means underpayment: receipt 18.00 with cash 15.00
			// leaves 3.00 and is refused.
			if(impresto.compareTo(Globs.DEF_DOUBLE) > 0) {
				Globs.mexbox(context, "Attenzione", "L'importo da pagare non può essere inferiore all'importo dello scontrino!", JOptionPane.WARNING_MESSAGE);
				
				// Focus goes to the first field, in display order, holding a positive amount, so
				// the operator can raise it.
				if(txt_impcontanti.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
					txt_impcontanti.requestFocusInWindow();
				else if(txt_impassegno.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
					txt_impassegno.requestFocusInWindow();
				else if(txt_impcartael.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
					txt_impcartael.requestFocusInWindow();
				else if(txt_impbuonopasto.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
					txt_impbuonopasto.requestFocusInWindow();
				else if(txt_impcredito.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
					txt_impcredito.requestFocusInWindow();
				else if(txt_impgenerico.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
					txt_impgenerico.requestFocusInWindow();
				else if(txt_impgiftcard.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
					txt_impgiftcard.requestFocusInWindow();
				else
					txt_impcontanti.requestFocusInWindow();
				
				return false;
			}
			
			// Gift Card accepted only on register models 1 (Custom) and 2 (Sarema)
			if(txt_impgiftcard.getDouble().compareTo(Globs.DEF_DOUBLE) > 0 && (gestcassa != null && gestcassa.opercassa != null && 
					!gestcassa.opercassa.getInt("opercassa_regmodel").equals(1) && 
					!gestcassa.opercassa.getInt("opercassa_regmodel").equals(2))) {
				Globs.mexbox(context, "Attenzione", "Il pagamento con Gift Card può essere utilizzato solo con registratori Custom o Sarema!", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			// With the lottery flag set and no electronic card amount, the operator must confirm;
			// the default button is No.
			if(params != null && params.getBoolean("lotteria") && txt_impcartael.getDouble().equals(Globs.DEF_DOUBLE)) {
				Object[] opt = { "    Si    ", "    No    " };
				int retmsg = Globs.optbox(context, "Attenzione", "Pagamento diverso da Carta Elettronica, continuare comunque?\n",
						JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
				// Any answer other than Yes, including closing the box, cancels and moves focus to
				// a positive payment field, or to the card field when none is positive.
				if(retmsg != 0) {
					if(txt_impcontanti.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
						txt_impcontanti.requestFocusInWindow();
					else if(txt_impassegno.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
						txt_impassegno.requestFocusInWindow();
					else if(txt_impbuonopasto.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
						txt_impbuonopasto.requestFocusInWindow();
					else if(txt_impcredito.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
						txt_impcredito.requestFocusInWindow();
					else if(txt_impgenerico.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
						txt_impgenerico.requestFocusInWindow();
					else if(txt_impgiftcard.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
						txt_impgiftcard.requestFocusInWindow();
					else
						txt_impcartael.requestFocusInWindow();
					return false;
				}
			}
			
			// A return receipt paid without cash needs the same kind of confirmation; refusing
			// leaves focus where it is.
			if(params != null && params.containsKey("reso") && params.getBoolean("reso") &&
			txt_impcontanti.getDouble().equals(Globs.DEF_DOUBLE)) {
				Object[] opt = { "    Si    ", "    No    " };
				int retmsg = Globs.optbox(context, "Attenzione", "Impostato pagamento diverso da contanti per scontrino di reso, continuare comunque?\n",
					JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, opt, opt[1]);
				if(retmsg != 0) return false;
			}
			
			// Reached only when every check above passed or was confirmed.
			return true;
		} else {
			// Shown when the card or meal voucher amount alone exceeds the receipt amount; focus
			// goes to whichever of the two is positive.
			Globs.mexbox(context, "Attenzione", "L'importo del resto viene calcolato solo con contanti / assegni!", JOptionPane.WARNING_MESSAGE);
			
			if(txt_impcartael.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
				txt_impcartael.requestFocusInWindow();
			else if(txt_impbuonopasto.getDouble().compareTo(Globs.DEF_DOUBLE) > 0)
				txt_impbuonopasto.requestFocusInWindow();
			
			return false;
		}
	}
	
	/**
	 * Applies the register configuration to the fields and attaches every listener; meant to run
	 * once, after initialize.
	 */
	public void settaeventi() {
		// Without a configuration the fields keep their current enabled state.
		if(gestcassa != null && gestcassa.opercassa != null) {
			txt_impsconto.setEnabled(gestcassa.opercassa.getBoolean("opercassa_abilsconto"));
			txt_impcontanti.setEnabled(gestcassa.opercassa.getBoolean("opercassa_abilpag_contanti"));
			txt_impassegno.setEnabled(gestcassa.opercassa.getBoolean("opercassa_abilpag_assegni"));
			txt_impcartael.setEnabled(gestcassa.opercassa.getBoolean("opercassa_abilpag_cartael"));
			txt_impbuonopasto.setEnabled(gestcassa.opercassa.getBoolean("opercassa_abilpag_buopasto"));
			txt_impgenerico.setEnabled(gestcassa.opercassa.getBoolean("opercassa_abilpag_generico"));
			txt_impcredito.setEnabled(gestcassa.opercassa.getBoolean("opercassa_abilpag_credito"));
			txt_impgiftcard.setEnabled(gestcassa.opercassa.getBoolean("opercassa_abilpag_giftcard"));
		}
		
		// Each field gets the shared focus listener, so moving between fields recalculates the
		// totals.
		txt_impsconto.addFocusListener(fl);
		txt_impcontanti.addFocusListener(fl);
		txt_impassegno.addFocusListener(fl);
		txt_impcartael.addFocusListener(fl);
		txt_impbuonopasto.addFocusListener(fl);
		txt_impgenerico.addFocusListener(fl);
		txt_impcredito.addFocusListener(fl);
		txt_impgiftcard.addFocusListener(fl);
		
		// Enter in each amount field moves focus to the next enabled field in a fixed ring:
		// discount, cash, cheques, card, meal voucher, generic, credit, gift card, and back to
		// discount. Disabled fields are skipped, and the focus change itself triggers calcola_dati
		// through the focus listener.
		txt_impsconto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyPressed(KeyEvent e) {
				// When no other field is enabled, focus cannot move and the focus listener will
				// not fire, so the totals are recalculated directly.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if(txt_impcontanti.isEnabled())
						txt_impcontanti.requestFocusInWindow();
					else if(txt_impassegno.isEnabled())
						txt_impassegno.requestFocusInWindow();
					else if(txt_impcartael.isEnabled())
						txt_impcartael.requestFocusInWindow();
					else if(txt_impbuonopasto.isEnabled())
						txt_impbuonopasto.requestFocusInWindow();
					else if(txt_impgenerico.isEnabled())
						txt_impgenerico.requestFocusInWindow();
					else if(txt_impcredito.isEnabled())
						txt_impcredito.requestFocusInWindow();
					else if(txt_impgiftcard.isEnabled())
						txt_impgiftcard.requestFocusInWindow();
					else
						calcola_dati();
				}
			}

		});
		txt_impcontanti.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if(txt_impassegno.isEnabled())
						txt_impassegno.requestFocusInWindow();
					else if(txt_impcartael.isEnabled())
						txt_impcartael.requestFocusInWindow();
					else if(txt_impbuonopasto.isEnabled())
						txt_impbuonopasto.requestFocusInWindow();
					else if(txt_impgenerico.isEnabled())
						txt_impgenerico.requestFocusInWindow();
					else if(txt_impcredito.isEnabled())
						txt_impcredito.requestFocusInWindow();
					else if(txt_impgiftcard.isEnabled())
						txt_impgiftcard.requestFocusInWindow();
					else if(txt_impsconto.isEnabled())
						txt_impsconto.requestFocusInWindow();
					else
						calcola_dati();
				}
			}
		});
		txt_impassegno.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if(txt_impcartael.isEnabled())
						txt_impcartael.requestFocusInWindow();
					else if(txt_impbuonopasto.isEnabled())
						txt_impbuonopasto.requestFocusInWindow();
					else if(txt_impgenerico.isEnabled())
						txt_impgenerico.requestFocusInWindow();
					else if(txt_impcredito.isEnabled())
						txt_impcredito.requestFocusInWindow();
					else if(txt_impgiftcard.isEnabled())
						txt_impgiftcard.requestFocusInWindow();
					else if(txt_impsconto.isEnabled())
						txt_impsconto.requestFocusInWindow();
					else if(txt_impcontanti.isEnabled())
						txt_impcontanti.requestFocusInWindow();
					else
						calcola_dati();
				}
			}
		});
		txt_impcartael.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if(txt_impbuonopasto.isEnabled())
						txt_impbuonopasto.requestFocusInWindow();
					else if(txt_impgenerico.isEnabled())
						txt_impgenerico.requestFocusInWindow();
					else if(txt_impcredito.isEnabled())
						txt_impcredito.requestFocusInWindow();
					else if(txt_impgiftcard.isEnabled())
						txt_impgiftcard.requestFocusInWindow();
					else if(txt_impsconto.isEnabled())
						txt_impsconto.requestFocusInWindow();
					else if(txt_impcontanti.isEnabled())
						txt_impcontanti.requestFocusInWindow();
					else if(txt_impassegno.isEnabled())
						txt_impassegno.requestFocusInWindow();
					else
						calcola_dati();
				}
			}
		});
		txt_impbuonopasto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if(txt_impgenerico.isEnabled())
						txt_impgenerico.requestFocusInWindow();
					else if(txt_impcredito.isEnabled())
						txt_impcredito.requestFocusInWindow();
					else if(txt_impgiftcard.isEnabled())
						txt_impgiftcard.requestFocusInWindow();
					else if(txt_impsconto.isEnabled())
						txt_impsconto.requestFocusInWindow();
					else if(txt_impcontanti.isEnabled())
						txt_impcontanti.requestFocusInWindow();
					else if(txt_impassegno.isEnabled())
						txt_impassegno.requestFocusInWindow();
					else if(txt_impcartael.isEnabled())
						txt_impcartael.requestFocusInWindow();
					else
						calcola_dati();
				}
			}
		});
		txt_impgenerico.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if(txt_impcredito.isEnabled())
						txt_impcredito.requestFocusInWindow();
					else if(txt_impgiftcard.isEnabled())
						txt_impgiftcard.requestFocusInWindow();
					else if(txt_impsconto.isEnabled())
						txt_impsconto.requestFocusInWindow();
					else if(txt_impcontanti.isEnabled())
						txt_impcontanti.requestFocusInWindow();
					else if(txt_impassegno.isEnabled())
						txt_impassegno.requestFocusInWindow();
					else if(txt_impcartael.isEnabled())
						txt_impcartael.requestFocusInWindow();
					else if(txt_impbuonopasto.isEnabled())
						txt_impbuonopasto.requestFocusInWindow();
					else
						calcola_dati();
				}
			}

		});
		txt_impcredito.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if(txt_impgiftcard.isEnabled())
						txt_impgiftcard.requestFocusInWindow();
					else if(txt_impsconto.isEnabled())
						txt_impsconto.requestFocusInWindow();
					else if(txt_impcontanti.isEnabled())
						txt_impcontanti.requestFocusInWindow();
					else if(txt_impassegno.isEnabled())
						txt_impassegno.requestFocusInWindow();
					else if(txt_impcartael.isEnabled())
						txt_impcartael.requestFocusInWindow();
					else if(txt_impbuonopasto.isEnabled())
						txt_impbuonopasto.requestFocusInWindow();
					else if(txt_impgenerico.isEnabled())
						txt_impgenerico.requestFocusInWindow();
					else
						calcola_dati();
				}
			}
		});
		txt_impgiftcard.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if(txt_impsconto.isEnabled())
						txt_impsconto.requestFocusInWindow();
					else if(txt_impcontanti.isEnabled())
						txt_impcontanti.requestFocusInWindow();
					else if(txt_impassegno.isEnabled())
						txt_impassegno.requestFocusInWindow();
					else if(txt_impcartael.isEnabled())
						txt_impcartael.requestFocusInWindow();
					else if(txt_impbuonopasto.isEnabled())
						txt_impbuonopasto.requestFocusInWindow();
					else if(txt_impgenerico.isEnabled())
						txt_impgenerico.requestFocusInWindow();
					else if(txt_impcredito.isEnabled())
						txt_impcredito.requestFocusInWindow();
					else
						calcola_dati();
				}
			}
		});

		// Opens the cash drawer only when a register is attached and reports itself active;
		// otherwise the click does nothing.
		btn_opencassa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(gestcassa != null && gestcassa.isActive())
					gestcassa.apriCassetto();
			}
		});

		// Closes without a result, so showDialog returns null and the caller goes back to editing
		// the receipt.
		btn_modifica.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				valoresel = null;
				dispose();
			}
		});
		
		// Collects all amounts into a new map and closes, but only once verifica accepts them; on
		// failure the dialog stays open.
		btn_printsco.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// verifica may show message boxes and move focus before returning false.
				if(!verifica()) return;
				valoresel = new MyHashMap();
				valoresel.put("impsconto", txt_impsconto.getDouble());
				valoresel.put("impcontanti", txt_impcontanti.getDouble());
				valoresel.put("impassegno", txt_impassegno.getDouble());
				// The electronic card amount is stored under the key impbancomat, not a key named
				// after the field, so callers must read it there.
				valoresel.put("impbancomat", txt_impcartael.getDouble());
				valoresel.put("impgenerico", txt_impgenerico.getDouble());
				valoresel.put("impbuonopasto", txt_impbuonopasto.getDouble());
				valoresel.put("impcredito", txt_impcredito.getDouble());
				valoresel.put("impgiftcard", txt_impgiftcard.getDouble());
				// The map holds only the entered amounts; receipt total and change are not
				// included and must be derived by the caller.
				dispose();
			}
		});
	}
	
	/**
	 * Builds the layout: a command bar at the top, the label/value grid in the centre and the
	 * action buttons at the bottom.
	 */
	public void initialize() {
		setTitle(Lang.traduci("Riepilogo Scontrino"));
		setResizable(false);
			
		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		// The window close button is ignored, so the dialog can end only through the modify or
		// print buttons.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		// Overrides the modality set by the constructor, so the dialog blocks every window of the
		// application.
		setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
		
		panel_total = new MyPanel(null, new BorderLayout(), null);
		getContentPane().add(panel_total);
		
		/** NORTH **/
		MyPanel panel_north = new MyPanel(panel_total, BorderLayout.NORTH, new FlowLayout(FlowLayout.LEFT, 15, 5), "Comandi");
		
		MyPanel panel_1 = new MyPanel(panel_north, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		btn_opencassa = new MyButton(panel_1, 2, 15, "cassa_open.png", "Apri cassetto", "Apre il cassetto del registratore di cassa", 0);
		
		MyPanel panel_center = new MyPanel(panel_total, BorderLayout.CENTER, null, "Pagamento");
		panel_center.setLayout(new BoxLayout(panel_center, BoxLayout.PAGE_AXIS));
		
		// Eleven rows of two columns; cells fill left to right in the order added below, so each
		// label must be added just before its value component.
		MyPanel panel_grid = new MyPanel(panel_center, new GridLayout(11, 2, 0, 3), null);
		
		MyLabel lbl_1 = new MyLabel(panel_grid, 1, 20, "Importo lordo", SwingConstants.LEFT, null);
		// Read-only labels show computed values: this one the gross total, set by the constructor.
		lbl_implordo = new MyLabel(panel_grid, 1, 15, "0,00", SwingConstants.RIGHT, Globs.LBL_BORD_2);
		
		MyLabel lbl_2 = new MyLabel(panel_grid, 1, 20, "Importo sconto", SwingConstants.LEFT, null);
		txt_impsconto = new MyTextField(panel_grid, 15, "N008.N006", null);
		
		MyLabel lbl_3 = new MyLabel(panel_grid, 1, 20, "Importo scontrino", SwingConstants.LEFT, null);
		lbl_impscontrino = new MyLabel(panel_grid, 1, 15, "0,00", SwingConstants.RIGHT, Globs.LBL_BORD_2);
		
		MyLabel lbl_4 = new MyLabel(panel_grid, 1, 20, "Pagamento in contanti", SwingConstants.LEFT, null);
		txt_impcontanti = new MyTextField(panel_grid, 15, "N008.N006", null);
		
		MyLabel lbl_5 = new MyLabel(panel_grid, 1, 20, "Pagamento in assegni", SwingConstants.LEFT, null);
		txt_impassegno = new MyTextField(panel_grid, 15, "N008.N006", null);
		
		MyLabel lbl_6 = new MyLabel(panel_grid, 1, 20, "Carta Elettronica", SwingConstants.LEFT, null);
		txt_impcartael = new MyTextField(panel_grid, 15, "N008.N006", null);
		
		MyLabel lbl_7 = new MyLabel(panel_grid, 1, 20, "Buono pasto", SwingConstants.LEFT, null);
		txt_impbuonopasto = new MyTextField(panel_grid, 15, "N008.N006", null);
		
		MyLabel lbl_8 = new MyLabel(panel_grid, 1, 20, "Pagamento Generico", SwingConstants.LEFT, null);
		txt_impgenerico = new MyTextField(panel_grid, 15, "N008.N006", null);
		
		MyLabel lbl_9 = new MyLabel(panel_grid, 1, 20, "A credito (Non Riscosso)", SwingConstants.LEFT, null);
		txt_impcredito = new MyTextField(panel_grid, 15, "N008.N006", null);
		
		MyLabel lbl_10 = new MyLabel(panel_grid, 1, 20, "Gift Card (Non Riscosso)", SwingConstants.LEFT, null);
		txt_impgiftcard = new MyTextField(panel_grid, 15, "N008.N006", null);
				
		// Shows the unrounded difference from calcola_dati, negative when change is due.
		MyLabel lbl_11 = new MyLabel(panel_grid, 1, 20, "Resto dovuto", SwingConstants.LEFT, null);
		lbl_resto = new MyLabel(panel_grid, 1, 15, "0,00", SwingConstants.RIGHT, Globs.LBL_BORD_2);
				
		/** SOUTH **/
		MyPanel panel_south = new MyPanel(panel_total, BorderLayout.SOUTH, null, "Azioni");
		panel_south.setLayout(new BoxLayout(panel_south, BoxLayout.LINE_AXIS));
		
		MyPanel panel_11 = new MyPanel(panel_south, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		// Both action buttons end the dialog; only the print button produces a result.
		btn_modifica = new MyButton(panel_11, 2, 20, "toolbar"+Globs.PATH_SEP+"annulla3.png", "Modifica scontrino", "Modifica lo scontrino", 0);
		
		MyPanel panel_12 = new MyPanel(panel_south, new FlowLayout(FlowLayout.CENTER, 5, 5), null);
		btn_printsco = new MyButton(panel_12, 2, 25, "print.png", "Stampa scontrino", "Stampa dello scontrino", 0);
	}
}
