/*
 * Copies table cells to the system clipboard as tab-separated text when the action command is
 * "copycol" or "copyrow". "copycol" copies the selected columns of each selected row, while
 * "copyrow" copies every column of the selected rows. A cell holding a MyHashMap whose "object"
 * entry is "thread.message" contributes the text of its first "content" entry when that entry's
 * type is "text". Any other non-null value contributes its string form. Line feeds inside a cell
 * become spaces, so each table row stays on one clipboard line.
 */
package program.globs.componenti.mytableinput;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import program.globs.Globs;
import program.globs.MyHashMap;

public class CopyPasteTableListener implements ActionListener {

	private JTable table = null;

 	public CopyPasteTableListener(JTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
    	StringSelection stsel = null;
        // Any other action command does nothing.
        if (e.getActionCommand().compareTo("copycol")==0 || e.getActionCommand().compareTo("copyrow")==0) {
        	int numrows = table.getSelectedRowCount();
        	int[] selrows = table.getSelectedRows();
        	if(numrows==0 || selrows.length==0) {
    			Globs.mexbox(null,"Attenzione","Selezione non valida!",JOptionPane.ERROR_MESSAGE);
    			return;
        	}
        	int numcols = table.getSelectedColumnCount();
        	int[] selcols = table.getSelectedColumns();
        	// For "copyrow", the column selection is replaced by the indexes 0 to n-1, so the
        	// whole width of each selected row is copied.
        	if(e.getActionCommand().compareTo("copyrow")==0)	{
        		numcols = table.getColumnCount();
        		selcols = new int[numcols];
        		for (int col=0; col<numcols; col++) {
        			selcols[col] = col;
        		}
        	}
        	if(numcols==0 || selcols.length==0) {
    			Globs.mexbox(null,"Attenzione","Selezione non valida!",JOptionPane.ERROR_MESSAGE);
    			return;
        	}
            StringBuffer sbf = new StringBuffer();
            for (int x=0; x < numrows; x++) {
                for (int y=0; y < numcols; y++) {
                    String str = Globs.DEF_STRING;
                    Object obj = table.getValueAt(selrows[x],selcols[y]);
                    if (obj!=null) {
            			if(obj instanceof MyHashMap) {
            				// A message map whose first content entry is missing or not of type
            				// "text" keeps the default string and is not printed as a map.
            				if(((MyHashMap)obj).containsKey("object") && ((MyHashMap)obj).getString("object").equals("thread.message")) {
            					ArrayList<MyHashMap> vett_mex = ((MyHashMap)obj).getArrayList("content");
            					if(vett_mex!=null && vett_mex.size()>0 && vett_mex.get(0)!=null) {
            						if(vett_mex.get(0).getString("type").equalsIgnoreCase("text"))
            							str = vett_mex.get(0).getMyHashMap("text").getString("value");
            					}
            				} else
            					str = String.valueOf(obj);
            			} else
            				str = String.valueOf(obj);
        			}
                    str = str.replace(Globs.CHAR_LF, " ");
                    sbf.append(str);
                    // Tabs go only between cells: cells a and b give "a\tb".
                    if(y<numcols-1) sbf.append("\t");
                }
                // A newline ends each row only when more than one row is selected. Two rows give
                // "a\tb\nc\td\n", while one row gives "a\tb" with no trailing newline.
                if(numrows>1) sbf.append("\n");
            }
            // When the built text is empty, the clipboard is left unchanged.
            if(sbf.length()>0) {
            	stsel = new StringSelection(sbf.toString());
	            // The selection is also passed as its own clipboard owner.
	            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stsel, stsel);
            }
        }
    }
}
