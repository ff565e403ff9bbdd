/*
 * Handbook tab titled "Sensitivities" whose whole area is one SensitivityPlotsPanel, with Ctrl+S
 * bound to that panel's save-as action and storeSettings passed through to it.
 */
package org.brametro.sens.app.gui;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import org.brametro.handbook.app.gui.HandbookMainFramePanel;
import org.brametro.handbook.app.gui.StatusBarInterface;

public class SensitivitiesdummyHandbookPanel extends HandbookMainFramePanel
{
	private final SensitivityPlotsPanel sensitivityPlotsPanel;

	public SensitivitiesdummyHandbookPanel(StatusBarInterface statusBarInterface)
	{
		super(statusBarInterface);
		setLayout(new BorderLayout());
		// The plots panel gets no status bar; the one passed in goes only to the superclass.
		this.sensitivityPlotsPanel = new SensitivityPlotsPanel(null);
		add(this.sensitivityPlotsPanel, BorderLayout.CENTER);
		
		// override CTRL+S keystroke from InputMap and ActionMap of parent
		InputMap im = getInputMap();
		ActionMap am = getActionMap();
		// getInputMap() returns the WHEN_FOCUSED map, so this binding applies while this panel
		// itself has focus.
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_DOWN_MASK), "file.save_as");
		am.put("file.save_as",this.sensitivityPlotsPanel.getSaveAsAction());
	}

	public String getHandbookTabTitle()
	{
		return "Sensitivities";
	}

	/**
	 * Stores the settings of the plots panel.
	 */
	public void storeSettings()
	{
		sensitivityPlotsPanel.storeSettings();
	}

}
