package program.ecommerce;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import javax.swing.JButton;
import program.globs.Application;
import program.globs.Gest_Lancio;
import program.globs.Lis_Form;
import program.globs.MyClassLoader;

public class ecom1000 extends Application {

  /**
   * Passed as the program name to the toolbar's esegui for forwarded actions.
   */
  private String progname = "ecom1000";
  /**
   * Null until assigned elsewhere, and passed unchanged to the toolbar's esegui.
   */
  public Connection conn = null;
  public Lis_Form baseform = null;
    
  // Toolbar listener: opens the lookup program for the focused field, or forwards other toolbar actions
  private class TBListener implements ActionListener {
      
	    @Override
	    public void actionPerformed(ActionEvent e) {

	      // Compared by reference, so only the external-program button takes this branch; every
	      // other toolbar source is forwarded to the toolbar below.
	      if (e.getSource()==baseform.getToolBar().btntb_progext)  {
	        // The start (_iniz) and end (_fine) fields of a range open the same lookup program.
	        // The focused component is matched by object identity, and the first match wins.
	        if ((getCompFocus()==txt_vett.get("codedep_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2500","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("codedep_fine"))) {
	          MyClassLoader.execPrg(context,"ges2500","",Gest_Lancio.VISMODE_DLG);
	        }	        
	        else if ((getCompFocus()==txt_vett.get("codepro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges0400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("codepro_fine"))) {
	          MyClassLoader.execPrg(context,"ges0400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("catpro_1_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("catpro_1_fine"))) {
	          MyClassLoader.execPrg(context,"ges2400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("catpro_2_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("catpro_2_fine"))) {
	          MyClassLoader.execPrg(context,"ges2400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("catpro_3_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("catpro_3_fine"))) {
	          MyClassLoader.execPrg(context,"ges2400","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("gruppo_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2460","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("gruppo_pro_fine"))) {
	          MyClassLoader.execPrg(context,"ges2460","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("fornabit_1_iniz"))) {
	          MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("fornabit_1_fine"))) {
	          MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("fornabit_2_iniz"))) {
	          MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("fornabit_2_fine"))) {
	          MyClassLoader.execPrg(context,"ges0300","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("sconto_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2900","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("sconto_pro_fine"))) {
	          MyClassLoader.execPrg(context,"ges2900","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("provv_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2800","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("provv_pro_fine"))) {
	          MyClassLoader.execPrg(context,"ges2800","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("codiva_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2600","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("codiva_pro_fine"))) {
	          MyClassLoader.execPrg(context,"ges2600","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("marca_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2480","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("modello_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"ges2490","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("taglia_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"tag0100","",Gest_Lancio.VISMODE_DLG);
	        }
	        else if ((getCompFocus()==txt_vett.get("colore_pro_iniz"))) {
	          MyClassLoader.execPrg(context,"tag0200","",Gest_Lancio.VISMODE_DLG);
	        }
  
	        // Runs whether or not a branch matched, so focus returns to the field that was focused
	        // when the button was pressed.
	        getCompFocus().requestFocusInWindow();
	      }
	      else  {
	        // The source is cast to JButton, so any component this listener is attached to must be
	        // a JButton, or the cast throws ClassCastException.
	        baseform.getToolBar().esegui(context,conn,(JButton)e.getSource(),progname);
	      }
	    }
	  }

}
