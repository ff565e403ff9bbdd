/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.handbook.app;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.brametro.handbook.VersionsImpl;
import org.brametro.settings.Settings;

/**
 * Base of a desktop application: installs its settings, proxy, look and feel, wait cursor and
 * error dialog.
 */
public abstract class HandbookApp {

	/** Setting keys of the proxy, used only when present */
	public static final String SETTING_PROXY_HOST = "proxy.host";
	public static final String SETTING_PROXY_PORT = "proxy.port";

	/**
	 * Loads the settings: the factory values of the resource bundle, overlaid by the user file of
	 * the given name in the folder named by the system property <code>user.home</code>. The same
	 * file receives the values on {@link Settings#save()}. A user file that cannot be read is
	 * logged and the factory values are kept.
	 *
	 * @param logger logger of the application
	 * @param settings settings to fill
	 * @param factoryBundleName base name of the factory resource bundle, e.g. "org.example.default_settings"
	 * @param userFileName name of the user file
	 */
	protected void installSettings(Logger logger, Settings settings, String factoryBundleName, String userFileName) {
		final File userFile = new File(System.getProperty("user.home"), userFileName);
		try {
			settings.load(ResourceBundle.getBundle(factoryBundleName), userFile);
			logger.info("Settings loaded from " + factoryBundleName + " and " + userFile);
		} catch (IOException e) {
			logger.error("Cannot read the settings file " + userFile, e);
		}
	}

	/**
	 * Sets the HTTP and HTTPS proxy of the JVM from the settings {@value #SETTING_PROXY_HOST} and
	 * {@value #SETTING_PROXY_PORT}, when they are present.
	 */
	protected void installProxy(Logger logger, Settings settings) {
		if (settings.hasValue(SETTING_PROXY_HOST)) {
			final String host = settings.getString(SETTING_PROXY_HOST);
			System.setProperty("http.proxyHost", host);
			System.setProperty("https.proxyHost", host);
			if (settings.hasValue(SETTING_PROXY_PORT)) {
				final String port = settings.getString(SETTING_PROXY_PORT);
				System.setProperty("http.proxyPort", port);
				System.setProperty("https.proxyPort", port);
			}
			logger.info("Proxy installed : " + host);
		}
	}

	/**
	 * Uses the look and feel of the system; on failure the default one stays.
	 */
	protected void installLookAndFeel(Logger logger) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			logger.warn("Cannot install the system look and feel", e);
		}
	}

	/**
	 * Shows a wait cursor on the application's windows while the event dispatch thread is busy
	 * with one event for more than 300 ms.
	 */
	protected void installWaitCursor() {
		if (!GraphicsEnvironment.isHeadless()) {
			Toolkit.getDefaultToolkit().getSystemEventQueue().push(new WaitCursorEventQueue());
		}
	}

	/**
	 * Makes {@link HandbookErrorHandler#errorHandler} log errors to the given logger and show them
	 * in a dialog titled with the application name, and sends uncaught exceptions to it.
	 *
	 * @param logger logger of the application
	 * @param appClass class of the application
	 * @param versions versions of the application, naming it in the dialog
	 * @param settings settings of the application
	 */
	protected void installErrorHandlerDialog(Logger logger, Class<?> appClass, VersionsImpl versions, Settings settings) {
		HandbookErrorHandler.errorHandler.installDialog(logger, versions.getAppName() + " - Error");
		Thread.setDefaultUncaughtExceptionHandler((thread, t) -> HandbookErrorHandler.errorHandler.catchError(t));
	}

	/**
	 * Event queue noting when the dispatch of an event started; a timer shows the wait cursor
	 * once a dispatch lasts too long, and the end of the dispatch restores the cursors.
	 */
	private static final class WaitCursorEventQueue extends EventQueue {

		/** Time a dispatch may last before the wait cursor shows */
		static final long DELAY_MS = 300;

		private static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

		/** Nesting depth of dispatches (modal dialogs dispatch inside a dispatch) */
		private int depth;

		/** Start of the running dispatch, 0 while waiting for events */
		private volatile long busySince;

		/** Windows showing the wait cursor */
		private Window[] waitingWindows;

		/** Cursors set on those windows before, null where they had none */
		private Cursor[] previousCursors;

		private final Timer timer = new Timer("wait-cursor", true);

		WaitCursorEventQueue() {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					showWaitCursorIfBusy();
				}
			}, DELAY_MS / 3, DELAY_MS / 3);
		}

		@Override
		protected void dispatchEvent(AWTEvent event) {
			depth++;
			busySince = System.currentTimeMillis();
			try {
				super.dispatchEvent(event);
			} finally {
				depth--;
				busySince = depth > 0 ? System.currentTimeMillis() : 0;
				restoreCursors();
			}
		}

		@Override
		public AWTEvent getNextEvent() throws InterruptedException {
			// waiting for an event, e.g. in a modal dialog: not busy
			busySince = 0;
			restoreCursors();
			return super.getNextEvent();
		}

		private synchronized void showWaitCursorIfBusy() {
			final long since = busySince;
			if (waitingWindows == null && since != 0 && System.currentTimeMillis() - since >= DELAY_MS) {
				waitingWindows = Window.getWindows();
				previousCursors = new Cursor[waitingWindows.length];
				for (int i = 0; i < waitingWindows.length; i++) {
					previousCursors[i] = waitingWindows[i].isCursorSet() ? waitingWindows[i].getCursor() : null;
					waitingWindows[i].setCursor(WAIT_CURSOR);
				}
			}
		}

		private synchronized void restoreCursors() {
			if (waitingWindows != null) {
				for (int i = 0; i < waitingWindows.length; i++) {
					waitingWindows[i].setCursor(previousCursors[i]);
				}
				waitingWindows = null;
				previousCursors = null;
			}
		}
	}
}
