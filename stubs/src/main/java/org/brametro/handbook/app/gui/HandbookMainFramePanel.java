/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.handbook.app.gui;

import javax.swing.JPanel;

/**
 * A tab of an {@link AbstractMainFrame}. Subclasses keep the public
 * <code>(StatusBarInterface)</code> constructor, through which the frame builds them.
 */
public abstract class HandbookMainFramePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param statusBarInterface status bar of the frame
	 */
	protected HandbookMainFramePanel(StatusBarInterface statusBarInterface) {
		super();
	}

	/**
	 * @return the title of the tab
	 */
	public abstract String getHandbookTabTitle();

	/**
	 * Stores the panel's state in the settings; called when the application exits.
	 */
	public abstract void storeSettings();
}
