/*
 * Handles spell-check messages with standard output and JOptionPane boxes. Errors print the stack
 * trace and show an error box owned by the constructor's frame, with throwable.toString() as its
 * text. Exceptions are only printed, and information appears in a box over the parent passed with
 * each call.
 */
package program.utility.spellcheck;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/****************************************************************************************
 *
 * Simple default implementation of message handler for JDialogue that should 
 * fit Exception and error handling needs of the dialog.
 *
 ****************************************************************************************/

public class DefaultMessageHandler implements MessageHandler
{
	/**
	 * Used only as owner of the error box; information boxes use the caller's parent.
	 */
	private JFrame ownerFrame;
	
	public DefaultMessageHandler( JFrame ownerFrame )
	{
		this.ownerFrame = ownerFrame;
	} 

    public void handleError( String title, String errorText, Throwable throwable )
    {
		throwable.printStackTrace(); 
        JOptionPane.showMessageDialog( ownerFrame, throwable.toString(), title, JOptionPane.ERROR_MESSAGE );
    }

    public void handleException( Throwable throwable )
    {
    	throwable.printStackTrace(); 
    }
    
    public void handleInformation( Container parent, String title, String info )
    {
    	JOptionPane.showMessageDialog( parent, info, title, JOptionPane.INFORMATION_MESSAGE );
    }
}
