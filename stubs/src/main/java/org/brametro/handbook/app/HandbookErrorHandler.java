/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.handbook.app;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Shared handler of the errors an application catches. It logs them; once
 * {@link HandbookApp#installErrorHandlerDialog} has run, it also shows them in a dialog (unless
 * the environment is headless).
 */
public final class HandbookErrorHandler {

	/** The shared error handler */
	public static final HandbookErrorHandler errorHandler = new HandbookErrorHandler();

	private volatile Logger logger = Logger.getLogger(HandbookErrorHandler.class);

	/** Title of the error dialog, null while no dialog is installed */
	private volatile String dialogTitle;

	private HandbookErrorHandler() {
	}

	/**
	 * Logs the error with the given logger from now on, and shows it in a dialog with the given
	 * title.
	 */
	void installDialog(Logger dialogLogger, String title) {
		this.logger = dialogLogger;
		this.dialogTitle = title;
	}

	/**
	 * Logs the error and, when a dialog is installed, shows it to the user.
	 */
	public void catchError(Throwable t) {
		logger.error("Unexpected error", t);
		final String title = dialogTitle;
		if (title == null || GraphicsEnvironment.isHeadless()) {
			return;
		}
		final String message = t.getClass().getName() + (t.getMessage() != null ? " :\n" + t.getMessage() : "");
		final Runnable show = () -> JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			SwingUtilities.invokeLater(show);
		}
	}
}
