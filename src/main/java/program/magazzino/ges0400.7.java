package program.magazzino;
import java.awt.Component;
import java.awt.Insets;
import java.util.ArrayList;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import program.globs.Application;
import program.globs.Gest_Form;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyTextField;
import program.globs.componenti.mytableinput.MyTableInput;
import program.globs.componenti.mytableinput.MyTableTextFieldEditor;

public class ges0400 extends Application {

	
	/* -----------------------------------------------------------------------------------------
	 * -- LOCAL TABLE MODEL MANAGMENT                                                        --
	 * ----------------------------------------------------------------------------------------- */  		
	private MyTableModel  umModel    = null;
	private MyTableInput  umTable    = null;
	private MyTableTextFieldEditor cellEdt = null;
	public Gest_Form baseform = null;
	
	/* -----------------------------------------------------------------------------------------
	 * -- TVIEW_INPUT - customize table renderer and behaivour                               --
	 * ----------------------------------------------------------------------------------------- */  		
	private class MyTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		
		private EmptyBorder  border_nosel = null;
		private MatteBorder  border_sel   = null;
		
		public MyTableCellRenderer () {
			super();
			border_nosel = new EmptyBorder(new Insets(2,2,2,2));
	     	// Uses umTable, so the renderer must be built after umTable is assigned.
	     	border_sel   = new MatteBorder(new Insets(2,2,2,2),umTable.getSelectionBackground().darker());
			if( gc != null && gc.vettcol.getColor("tabcol_colbd_gridcellfocus") != null )
				border_sel = new MatteBorder(new Insets(2,2,2,2),gc.vettcol.getColor("tabcol_colbd_gridcellfocus"));
		}
		public Component getTableCellRendererComponent(JTable t, Object val, boolean isSel, boolean isFoc, int row, int col ){
			String wval = ""; String um1="";  String um2=""; MyHashMap valrow=null;
			JLabel comp = (JLabel)super.getTableCellRendererComponent(t, val, isSel, isFoc, row, col);
			if( col>0 ) {
				wval= String.valueOf(val);
				// toglie i separatori delle migliaia
				if( wval.contains(".") && wval.contains(",") ) wval=wval.replace(".","");
				val=Globs.convDouble(Globs.chartodouble(wval), "###,##0.00###", false);
				
				um1=Globs.DEF_STRING; um2=Globs.DEF_STRING;
				valrow=umModel.getRowAt(row);
				if( valrow != null ) um1 = valrow.getString("tabum_code");
				um2 = umModel.getColumnName(col);
				// DEF_DOUBLE is shown as an empty cell; other values get a second line "row
				// unit/column unit" when both codes are known.
				if( Globs.chartodouble(wval) != Globs.DEF_DOUBLE.doubleValue() ) {
					if( !um1.isEmpty() && !um2.isEmpty() )
						val = ("<HTML><CENTER>"+val+"<BR>"+ "<SMALL>"+um1+"/"+um2+"</SMALL>"+ "</CENTER></HTML>");				
				}else val=Globs.DEF_STRING;		
				if( !um1.isEmpty() && !um2.isEmpty() && !um1.equalsIgnoreCase(um2) ) {
					comp.setToolTipText("Inserire il rapporto di conversione in "+um1+" per ogni "+um2);	
				}else comp.setToolTipText(null);	
			}else {
				comp.setToolTipText(null);	
			}
			comp.setText( String.valueOf(val) );
			
			comp.setVerticalAlignment( JLabel.CENTER );
			comp.setHorizontalAlignment( JLabel.CENTER );
			
	      	this.setBackground( t.getBackground() );			
	      	comp.setBorder(border_nosel);
	      	if( gc != null && gc.vettcol.getColor("tabcol_colfg_grid") != null )
	      		comp.setForeground( gc.vettcol.getColor("tabcol_colfg_grid") );
	      	if( gc != null && gc.vettcol.getColor("tabcol_colbg_grid") != null )
	      		comp.setBackground( gc.vettcol.getColor("tabcol_colbg_grid") );
	      	
	      	// Selected rows and selected cell
			if( isSel ) {
				this.setBackground( t.getSelectionBackground() );
				if( gc != null && gc.vettcol.getColor("tabcol_colfg_gridfocus") != null )
					comp.setForeground( gc.vettcol.getColor("tabcol_colfg_gridfocus") );
				if( gc != null && gc.vettcol.getColor("tabcol_colbg_gridfocus") != null )
					comp.setBackground( gc.vettcol.getColor("tabcol_colbg_gridfocus") );
			}
	      	
			if( isFoc ) {
				if( gc != null && gc.vettcol.getColor("tabcol_colbg_gridcellfocus") != null )
					comp.setBackground( gc.vettcol.getColor("tabcol_colbg_gridcellfocus") );		// sfondo cella con focus
				if( gc != null && gc.vettcol.getColor("tabcol_colfg_gridcellfocus") != null )
					comp.setForeground( gc.vettcol.getColor("tabcol_colfg_gridcellfocus") );		// testo cella con focus
				comp.setBorder(border_sel);
			}
			// The two-line HTML text is taller than the default row, so the row grows to fit it
			// plus 5 pixels.
			if( comp.getPreferredSize().height > t.getRowHeight(row)) {
				t.setRowHeight( row, comp.getPreferredSize().height + 5 );
			}

			return comp;
		}		
	}
	
	/* -----------------------------------------------------------------------------------------
	 * -- MYTABLE_MODEL - define table model/controller and permits  to dialog with VETT data --
	 * ----------------------------------------------------------------------------------------- */     
	public class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private ArrayList<MyHashMap> VETT  = null;
		private MyTableInput         TABLE = null;
		private TableColumnModel  COLMODEL = null;
		private int COL_WIDTH = 70;
		
		public MyTableModel( MyTableInput table ) {
			VETT  = new ArrayList<MyHashMap>(); 
			TABLE = table;
			if( TABLE != null ) {
				TABLE.setModel( this );
				COLMODEL = TABLE.getColumnModel();
			}
		}
		public int getColIndex() { return COL_WIDTH;}
		public int getColumnCount(){
			if( VETT==null || VETT.size()==0 )
				return Globs.DEF_INT;
			// Every row map holds "tabum_code" plus one key per unit column, so its entry count
			// equals the column count including column 0. For units KG and PZ that is 3 entries
			// and 3 columns. The last row is read because addRow gives it every key.
			return VETT.get(VETT.size()-1).entrySet().size();
		}
		public int getRowCount() { return VETT==null?0:VETT.size(); }
		public Integer getColumnIndex( String columnName ) {
			int columnIndex = -1;
			for( int x=0; x<COLMODEL.getColumnCount(); x++ ){
				if( columnName.equalsIgnoreCase( COLMODEL.getColumn(x).getHeaderValue().toString() )) {
					columnIndex=x;
					break;
				}
			}
			return columnIndex;
		}		
		public String getColumnName( int columnIndex ) {
			String colname=Globs.DEF_STRING;
			if( columnIndex == 0 ) colname = Globs.DEF_STRING;
			else {
				// Column n (n>0) is named after the unit of row n-1. Rows and unit columns are
				// kept in the same order, so the diagonal holds each unit against itself.
				if( (columnIndex-1)<VETT.size() )
					colname = VETT.get(columnIndex-1).getString( "tabum_code" );
			}
			return colname;
		}
		public String getVettKey( int columnIndex ) {
			String key = Globs.DEF_STRING;
			// Column 0 shows the row's unit code; every other column reads the map key equal to
			// its header text.
			if( columnIndex == 0 ) key = "tabum_code";
			else key = (String) COLMODEL.getColumn(columnIndex).getHeaderValue().toString();
			return key;
		}		
		public Class getColumnClass(int columnIndex) {
			if( VETT == null )
				return Object.class;
      	  return Object.class;
		}
		public void setSelectedCell(int row,int col,boolean focustable){
			if( row<0 || row>=TABLE.getRowCount() ) return;
			if( col<0 || col>=TABLE.getColumnCount() ) return;
			if(focustable) TABLE.requestFocusInWindow();	// attivare il focus sulla tabella prima di cambiare la cella selezionata
			TABLE.setRowSelectionInterval(row,row);
			TABLE.setColumnSelectionInterval(col,col);
        	TABLE.scrollRectToVisible(TABLE.getCellRect(row,col,false));		// Se necessario, fa scorrere fino alla cella	
		}		  		
		public MyHashMap getRowAt( int index ) {
			if( index>=0 && index<VETT.size() )
				return VETT.get( index );
			return null;
		}
		public ArrayList<MyHashMap> getVett(){ return VETT; }
  	  
		public Object getValueAt( int rowIndex, int columnIndex ) {
			Object ret=null;
			if( VETT==null || VETT.size()==0 ) return ret;
			ret = VETT.get(rowIndex).get( getVettKey(columnIndex) );
			return ret;
		}
		// setValueAt -- specifiche colonna
		public void setValueAt(Object aValue, int rowIndex, String columnName) {
			if( rowIndex < VETT.size() ) {
				 VETT.get(rowIndex).put(columnName, aValue);
			}
			super.fireTableRowsUpdated(rowIndex, rowIndex);
	  	}  		
		// setValueAt -- specifiche colonna
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if( rowIndex >= VETT.size() ) return;
			if( columnIndex >= COLMODEL.getColumnCount() ) return;
			String key_col = getVettKey(columnIndex);
			String key_row = VETT.get(rowIndex).getString("tabum_code");
			if( !Globs.checkNullEmpty(key_col) )
			if( VETT.get(rowIndex).containsKey( key_col ) == true )
				VETT.get(rowIndex).put(key_col, aValue);
			super.fireTableRowsUpdated(rowIndex, rowIndex);
			
			// aggiorna anche la colonna speculare
			if( !key_row.equalsIgnoreCase(key_col)) {
				for( int x=0; x<VETT.size(); x++ ) {
					if( x==rowIndex ) continue;
					if( VETT.get(x).getString("tabum_code").equalsIgnoreCase(key_col) 
							&& ((Double)aValue).doubleValue() != Globs.DEF_DOUBLE.doubleValue() ){
						// Mirror update: a value entered in row A, column B is stored as its
						// reciprocal in row B, column A. For example, 12 in row PZ, column CF puts
						// 1/12 ≈ 0.0833 in row CF, column PZ. aValue must be a Double here, and
						// the mirror is skipped when it equals Globs.DEF_DOUBLE.
						VETT.get(x).put(key_row, (1/((Double)aValue).doubleValue()));
						super.fireTableRowsUpdated(x, x);
					}
				}
			}
		}  		
		public void addRow( MyHashMap row ) {
			TableColumn  column = null; 
			if( row==null ) return;
			if( VETT==null ) VETT = new ArrayList<MyHashMap>();
			
			// Tabella vuota: crea la colonna senza descrizione e quella dell'unità di misura
			// di magazzino, con la relativa riga
			if( TABLE.getRowCount() == 0 ) {
				column = new TableColumn();
				column.setHeaderValue( Globs.DEF_STRING );
				COLMODEL.addColumn( column );
				// Crea la colonna di riferimento e la riga
				column = new TableColumn();
				column.setHeaderValue( ((MyTextField) txt_vett.get("anapro_unitamis")).getText() );
				COLMODEL.addColumn( column );
				MyHashMap rowmag = new MyHashMap();		
				rowmag.put( "tabum_code" , ((MyTextField) txt_vett.get("anapro_unitamis")).getText() );
				rowmag.put( ((MyTextField) txt_vett.get("anapro_unitamis")).getText(), 1d );
				VETT.add( rowmag );
				super.fireTableRowsInserted( 0, VETT.size() );					
			}
			
			// Verfica se esiste già l'unità misura
			boolean exist = false;
			// Unit codes are compared ignoring case; a duplicate only shows a message and changes
			// nothing.
			for(int nrow=0; nrow<VETT.size(); nrow++ ) {
				if( VETT.get(nrow).getString( "tabum_code" ).equalsIgnoreCase(row.getString("tabum_code")) ) {
					exist = true;
					break;
				}
			}
			
			// Inserisci il codice come nuova colonna
			// ed aggiunge il relativo rate nella colonna corrente
			if( !exist ) {
				column = new TableColumn();
				column.setHeaderValue( row.getString("tabum_code") );	// imposta la chiave di riferimento per la colonna.
				COLMODEL.addColumn( column );
				
				// The new row gets 1 against its own unit and DEF_DOUBLE against every other unit.
				// Existing rows lacking the new column key are backfilled with DEF_DOUBLE so
				// getColumnCount stays consistent.
				for( int x=0; x<COLMODEL.getColumnCount(); x++ ) {
					if( x>0 ) {
						if( row.getString("tabum_code").equalsIgnoreCase( COLMODEL.getColumn(x).getHeaderValue().toString() ) )
							row.put( COLMODEL.getColumn(x).getHeaderValue().toString(), 1d );
						else
							row.put( COLMODEL.getColumn(x).getHeaderValue().toString(), Globs.DEF_DOUBLE );
						// si tratta di colonne esistenti allora aggiorna le righe...
						for(int nrow=0; nrow<VETT.size(); nrow++ ) {
							if( !VETT.get(nrow).containsKey(COLMODEL.getColumn(x).getHeaderValue().toString()) )
								VETT.get(nrow).put( COLMODEL.getColumn(x).getHeaderValue().toString(), Globs.DEF_DOUBLE );
						}
					}
				}
				VETT.add( row );		// inserisci la riga in lista
				
				super.fireTableRowsInserted( 0, VETT.size() );
				super.fireTableStructureChanged();	//Definizione nuova colonna
				
				// The cell editor is reapplied to every column except column 0, which holds the
				// unit codes and is never edited.
				TABLE.setRowHeight( 30 );
				for( int x=0; x<COLMODEL.getColumnCount(); x++ ){
					if( x==0 ) continue;		// colonna (temp) senza descrizione
					COLMODEL.getColumn( x ).setCellEditor( cellEdt );
				}
				
			}else Globs.mexbox(context, "Attenzione", "L'unità di misura è già stata inserita!", 2);
		}	
		public void addRows( ArrayList<MyHashMap> rows ) {
			if( rows==null ) return;
			if( VETT==null ) VETT = new ArrayList<MyHashMap>();
			for( int x=0; x<rows.size(); x++ ) 
				VETT.add( rows.get(x) );
			super.fireTableRowsInserted( 0, VETT.size() );
		}
		
		public void dupRow() {
		}
		
		public void delRow( int rowIndex ) {
			String columnName=null;
			if( rowIndex<0 || rowIndex>=VETT.size() ) return;
			
			columnName=VETT.get(rowIndex).getString("tabum_code");
			
			// Unita di misura di magazzino
			if( columnName.equalsIgnoreCase(((MyTextField)txt_vett.get("anapro_unitamis")).getText()) ) {
				// Eliminare tutta la tabella delle conversioni
				Object []opt = {"    Si    ","    No    "};
				int retmsg = Globs.optbox(context, "Attenzione", "Eliminando l'unità di misura di magazzino saranno cancellati tutti i rapporti di conversione inseriti. \n\nContinuare comunque?", 2,0,null,opt,opt[1]);
				if( retmsg != 0 ) return;
				delAllRow();
			}else {
				// Rimuovi riga 
				VETT.remove(rowIndex);
				super.fireTableRowsDeleted( rowIndex, rowIndex );						
				// Cancella la colonna dell'unità di misura rimossa
				if( VETT.size()>1 ) {
					for( int nrow=0; nrow<VETT.size(); nrow++ )
						VETT.get(nrow).remove( columnName );
					
					if( !Globs.checkNullEmpty(columnName) ) {
						COLMODEL.removeColumn( COLMODEL.getColumn(getColumnIndex(columnName)) );
						super.fireTableStructureChanged();	//Definizione nuova colonna
						for( int x=0; x<COLMODEL.getColumnCount(); x++ ){
							if( x==0 ) continue;		// colonna (temp) senza descrizione
							COLMODEL.getColumn( x ).setCellEditor( cellEdt );
						}
					}
				}else {
					// Eliminare tutta la tabella delle conversioni
					delAllRow();
				}
			}
		}
		// delAllRow
		public void delAllRow() {
			VETT = new ArrayList<MyHashMap>();						
			super.fireTableRowsDeleted( 0, TABLE.getRowCount() );
			// Cancella tutte le colonne
			for( int ncol=COLMODEL.getColumnCount()-1; ncol>=0; ncol-- ) 
				COLMODEL.removeColumn( COLMODEL.getColumn(ncol) );
			super.fireTableStructureChanged();	//Definizione nuova colonna
		}
		// isCellEditable
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			MyHashMap row=null;
			// Edits are allowed only when the form is in modification mode.
			if( baseform.getOpenMode() != Globs.MODE_MOD ) return false;
			if( columnIndex <= 0 ) return false;
			row = getRowAt( rowIndex );
			if( row == null ) return false;
			// The diagonal cell (a unit against itself) stays fixed at 1.
			if( row.getString("tabum_code").equalsIgnoreCase(COLMODEL.getColumn(columnIndex).getHeaderValue().toString())) return false;
			// Outside the warehouse unit row, only the warehouse unit column may be edited. Every
			// editable cell therefore relates a unit to the warehouse unit.
			if( !row.getString("tabum_code").equalsIgnoreCase( ((MyTextField)txt_vett.get("anapro_unitamis")).getText() ) ) 
			if( !COLMODEL.getColumn(columnIndex).getHeaderValue().toString().equalsIgnoreCase(((MyTextField)txt_vett.get("anapro_unitamis")).getText()) ) return false;
			return true;						
		}
	    private int gcd(int i, int j) {
	        return (j == 0) ? i : gcd(j, i % j);
	    }
	    private void rotate(ArrayList<MyHashMap> v, int start, int end, int shift) {
	        //...rotate the elements from start (inclusive) to end (exclusive) by shift
	        MyHashMap tmp;
	        int i;
	        int from;
	        int to;
	        int size = end - start;
	        // Converts the requested shift into the step used to pick each element's source.
	        shift = size - shift;  //...recompute s for "down" rotation
	        int g = gcd(size, shift);
	        //...going to treat the problem as g rotations of size/g
	          for (i = 0; i < g; i++) {
	            to=i;
	            tmp = v.get(start + to);
	            // Rotation by cycles: the range splits into gcd(size, shift) cycles, and each
	            // element is moved once through a single temporary.
	            from = (to + shift) % size;
	            while(from != i) {
	              v.set(start + to, v.get(start + from));
	              to = from;
	              from = (to + shift) % size;
	            }
	            v.set(start + to, tmp);
	          }        
	    }
	    /**
	     * Moves the inclusive block start..end so that it begins at index to. For example,
	     * start=1, end=2, to=4 rotates indices 1..5 "a b c d e" into "c d e a b". Only row order
	     * changes; the columns are not touched.
	     */
	    public void moveRow(int start, int end, int to) {
	        int shift = to - start;
	        //...figure out which edge of the region to rotate
	        int first;
	        int last;
	        if (shift < 0) {
	            first = to;
	            last = end;
	        }
	        else {
	            first = start;
	            last = to + end - start;
	        }
	        rotate(VETT, first, last + 1, shift);
	        this.fireTableRowsUpdated(first, last);
	    }		  	  	  
	}	
}
