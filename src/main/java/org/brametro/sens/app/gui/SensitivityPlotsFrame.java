/*
 * Builds the main window for the sensitivity plots. The constructor passes the version and
 * settings singletons to the base frame, then lays out the menu bar, panes and window listener,
 * and restores the saved size and position or fills 90% of the screen. On exit it saves panel,
 * frame and application settings before ending the process. The base frame receives its tabs from
 * getTabs.
 */
package org.brametro.sens.app.gui;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.KeyEvent;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.AbstractMainFrame;
import org.brametro.handbook.app.gui.HandbookMainFramePanel;
import org.brametro.sens.SensitivitiesVersions;
import org.brametro.sens.app.SensitivitiesSettings;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;

public class SensitivityPlotsFrame extends AbstractMainFrame
{
	@SuppressWarnings("synthetic-access")
	public SensitivityPlotsFrame() throws HeadlessException
	{
		super(SensitivitiesVersions.getInstance(),SensitivitiesSettings.getInstance());

		// Runs after the superclass constructor, so the inherited actions, panes and event handler
		// it uses are already available.
		initialize();
	}

	private void initialize()
	{
		try
		{
			setName("SensitivitiesPlotsFrame");
			setTitle("Sensitivities Plots");
			setSize(new Dimension(800, 600));
			setJMenuBar(getJMenuBarSensitivitiesViewer());

			setContentPane(getJContentPane());
			setGlassPane(getDisabledGlassPane());
			addWindowListener(handbookFrameEventHandler);
			
			// Returns false when no saved size or position could be applied, which triggers the
			// screen-fill fallback below.
			boolean sizeAndOrPositionRestored = Frames.initializeJFrame(SensitivityPlotsFrame.class, this, SensitivitiesVersions
					.getInstance().getIconResourcePath());

			// If we cannot recall the window parameters then make it fill 90% of the screen dimensions.
			if (!sizeAndOrPositionRestored)
			{
				WindowToolbox.fillScreen(this, 0.9);
			}

		}
		catch (Throwable t)
		{
			// Catching Throwable keeps setup errors from escaping the constructor, so the frame
			// may show partly initialised.
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	@Override
	protected void handbookAppLiveUpdate()
	{
		// nothing
	}

	@Override
	protected void handbookShowAboutBox()
	{// nothing
	}

	@Override
	protected void handbookAppExit()
	{
		try
		{
			// All saves happen before System.exit; if any of them throws, exit is skipped, the
			// error is reported and the application stays open.
			saveHandbookPanelsSettings();
			Frames.saveValues(this);
			SensitivitiesSettings.getInstance().save();
			System.exit(0);
		}
		catch (Throwable t)
		{
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * Created lazily by the getters below, which check for null so each menu is built only once.
	 */
	private JMenuBar jMenuBarSensitivitiesViewer = null;
	private JMenu jMenuFile = null;

	/**
	 * Builds the menu bar.
	 * 
	 * @return the menu bar.
	 */
	private JMenuBar getJMenuBarSensitivitiesViewer()
	{
		// Built once and reused on later calls.
		if (this.jMenuBarSensitivitiesViewer == null)
		{
			this.jMenuBarSensitivitiesViewer = new JMenuBar();
			this.jMenuBarSensitivitiesViewer.add(getJMenuFile());
		}
		return this.jMenuBarSensitivitiesViewer;
	}

	/**
	 * Builds the 'File' menu.
	 * 
	 * @return the 'File' menu.
	 */
	private JMenu getJMenuFile()
	{
		if (this.jMenuFile == null)
		{
			this.jMenuFile = new JMenu("File");
			this.jMenuFile.setMnemonic(KeyEvent.VK_F);
			// Each item wraps an action supplied by the base frame, so its label and enabled state
			// follow that action.
			this.jMenuFile.add(new JMenuItem(getActionFileSaveAs()));
			this.jMenuFile.add(new JMenuItem(getActionFileExit()));
		}
		return this.jMenuFile;
	}

	@Override
	protected SortedMap<String, Class< ? extends HandbookMainFramePanel>> getTabs()
	{
		// Sorted by key, so the "01." prefix puts this entry first in key order.
		SortedMap<String, Class< ? extends HandbookMainFramePanel>> result = new TreeMap<String, Class< ? extends HandbookMainFramePanel>>();
		result.put("01.Main", SensitivitiesdummyHandbookPanel.class);
		return result;
	}
}
