package program.utility.spellcheck;

import java.awt.Container;

/****************************************************************************************
 *
 * Interface For Each Class That Is Ecpected To Handle Global Exception,
 * Error And Message Handling For The JOrtho.
 *
 ****************************************************************************************/

public interface MessageHandler {
	/**
	 * Standard handler of critical runtime Exceptions. In normal program flow,
	 * this method should never be called
	 */
	public void handleException(Throwable throwable);

	/**
	 * This method is called when the critical operation of the dialog fails and
	 * some exception report is needed.
	 */
	public void handleError(String title, String errorText, Throwable throwable);

	/**
	 * This method is called to supply info to the user
	 */
	public void handleInformation(Container parent, String title, String info);
}
