/*
 * Edits a table cell in a line-wrapping MyTextArea and hands the table its scroll pane as the
 * editor component. isCellEditable records the event that starts the edit, and
 * getTableCellEditorComponent reads it to start the text from a typed character. It also stores
 * the table, row and column that the key listener uses to grow the row height as text is typed.
 * Tab and Shift-Tab commit the edit instead of moving focus. Stop and cancel notify this class's
 * own listener list, then clear and hide the text area.
 */
package program.globs.componenti.mytableinput;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.EventObject;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import program.globs.componenti.MyTextArea;

public class MyTableTextAreaEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	public TableCellEditor context = this;
	/**
	 * Listeners are added and removed here, and the fire methods notify them starting from the
	 * most recently added.
	 */
	protected transient Vector listeners = null;
	public MyTextArea comp = null;
	private Object value = null;
	public JTable table = null;
	/**
	 * These hold the cell being edited, set by getTableCellEditorComponent and read by the key
	 * listener to size that cell's row.
	 */
	private int row;
	private int col;
	/**
	 * This is the last event passed to isCellEditable, which decides whether the initial text is
	 * the typed key.
	 */
	private EventObject event = null;

	public MyTableTextAreaEditor(MyTextArea comp) {
		this.comp = comp;
		this.comp.setBorder(BorderFactory.createEmptyBorder());
		this.comp.scrollpane.setBorder(BorderFactory.createEmptyBorder());
		Action tabAction = new AbstractAction("tabAction"){
			private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e){
            	stopCellEditing();
            }
        };
		// Emptying the forward traversal keys stops Tab from moving focus, so the input map
		// bindings below receive it.
		Set<AWTKeyStroke> empty = Collections.emptySet();
		this.comp.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,empty);
    	this.comp.getActionMap().put("tabAction",tabAction);
    	this.comp.getInputMap().put(KeyStroke.getKeyStroke("pressed TAB"), "tabAction");
    	this.comp.getInputMap().put(KeyStroke.getKeyStroke("shift pressed TAB"), "tabAction");
		this.comp.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {
				// A key release before any edit has started has no table, so nothing is resized.
				if(table==null || table.getFont()==null) return;
		        JViewport viewport = (JViewport)table.getParent();
		        if(viewport==null) return;
		        MyTextArea txa = (MyTextArea) e.getComponent();
		        // Width is set to the column's width so that the preferred height counts the
		        // wrapped lines.
		        txa.setSize(table.getColumnModel().getColumn(col).getWidth(),txa.getPreferredSize().height+4);
		        if(table.getRowHeight(row)!=txa.getPreferredSize().height) {
		        	// The row may grow until two default row heights of viewport remain. With a
		        	// viewport of 300 and a row height of 20, the cap is 260. A preferred height
		        	// of 100 gives a row of 104, and a preferred height of 280 gives 260.
		        	int maxHeight = viewport.getHeight()-table.getRowHeight()*2;
		        	if(txa.getPreferredSize().height < maxHeight)
		        		table.setRowHeight(row, txa.getPreferredSize().height+4);
			        else table.setRowHeight(row, maxHeight);
			        // When the viewport's view position is not inside the edited cell, the table
			        // scrolls to bring the cell into view.
			        Rectangle rect = table.getCellRect(row, col, true);
		        	Point pt = viewport.getViewPosition();
		            if (!rect.contains(pt))
		            	table.scrollRectToVisible(rect);
		        }
			}
			public void keyTyped(KeyEvent e) {}
        });
		listeners = new Vector();
	}

	public Object getCellEditorValue() {
		// The edited value comes from the text area's getObject, not from the value given when the
		// edit started.
		return comp.getObject();
	}

  	public boolean isCellEditable(EventObject anEvent) {
	  	event = anEvent;
  		if (anEvent instanceof MouseEvent) {
			// A mouse click starts editing only on a double click, while key and other events
			// start it at once.
			if(((MouseEvent) anEvent).getClickCount() >= 2) {
  				return true;
  			} else {
  				return false;
  			}
  		}
  		return true;
  	}

  	public boolean shouldSelectCell(EventObject anEvent) {
  		return true;
  	}

  	public boolean stopCellEditing() {
  		// When the text area reports that it is not valid, editing continues and no listener is
  		// told.
  		if(!comp.isValid()) {
  			return false;
  		}
  		// Listeners are notified before the text is cleared, because JTable's editingStopped reads
  		// getCellEditorValue while the text is still present.
  		fireEditingStopped();
  		comp.setText("");
  		comp.setVisible(false);
  		return true;
  	}

  	public void cancelCellEditing() {
  		fireEditingCanceled();
  		comp.setText("");
  		comp.setVisible(false);
  	}

  	public void addCellEditorListener( CellEditorListener l ) {
  		listeners.addElement( l );
  	}

  	public void removeCellEditorListener( CellEditorListener l ) {
  		listeners.removeElement( l );
  	}

  	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
  		this.table = table;
  		this.row = row;
  		this.col = column;
  		this.value = value;
  		comp.setLineWrap(true);
  		comp.setFont(table.getFont());
  		comp.setVisible(true);
  		String str = value == null ? "" : String.valueOf(value);
  		// A printable key that starts the edit replaces the cell content with that character. A
  		// null value shows as an empty text.
  		if(this.event!=null && this.event instanceof KeyEvent && ((KeyEvent)this.event).getID()==KeyEvent.KEY_PRESSED) {
  			// A key with no character, such as an arrow key, leaves the cell's current value as
  			// the text.
  			if(((KeyEvent)this.event).getKeyChar()!=KeyEvent.CHAR_UNDEFINED)
  				str = String.valueOf(((KeyEvent)this.event).getKeyChar());
  		}
  		comp.setText(str);
  		comp.setCaretPosition(str.length());
  		// Focus is requested later on the event queue, after the table has added the returned
  		// component.
  		EventQueue.invokeLater(new Runnable() {
              @Override
              public void run() {
              	comp.requestFocusInWindow();
              }
           });
  		return comp.scrollpane;
  	}

  	protected void fireEditingCanceled() {
  		ChangeEvent ce = new ChangeEvent( this );
  		// Listeners are notified in reverse order of registration.
  		for ( int i = listeners.size()-1; i >= 0; i -= 1 ) {
  			((CellEditorListener)listeners.elementAt(i)).editingCanceled( ce );
  		}
  	}

  	protected void fireEditingStopped() {
  		ChangeEvent ce = new ChangeEvent( this );
  		for ( int i = listeners.size()-1; i >= 0; i -= 1 ) {
  			((CellEditorListener)listeners.elementAt(i)).editingStopped( ce );
  		}
  	}

}
