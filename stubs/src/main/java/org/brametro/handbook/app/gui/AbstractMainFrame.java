/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.handbook.app.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import org.brametro.handbook.VersionsImpl;
import org.brametro.settings.Settings;

/**
 * Main frame of an application: one tab per {@link HandbookMainFramePanel} named by
 * {@link #getTabs()}, File actions "Save As..." and "Exit". Closing the window exits through
 * {@link #handbookAppExit()} once the subclass has added {@link #handbookFrameEventHandler}.
 */
public abstract class AbstractMainFrame extends JFrame implements StatusBarInterface {

	private static final long serialVersionUID = 1L;

	/** Key, in the ActionMap of the selected tab, of the action run by "Save As..." */
	public static final String ACTION_FILE_SAVE_AS = "file.save_as";

	/** Window listener exiting the application when the window is closed */
	protected final WindowListener handbookFrameEventHandler = new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent e) {
			handbookAppExit();
		}
	};

	private JPanel jContentPane;

	private JTabbedPane jTabbedPane;

	private JComponent disabledGlassPane;

	private Action actionFileSaveAs;

	private Action actionFileExit;

	/**
	 * Builds the frame, titled with the application name. Its tabs are built by
	 * {@link #getJContentPane()}.
	 *
	 * @param versions versions of the application
	 * @param settings settings of the application, which the panels read themselves
	 */
	protected AbstractMainFrame(VersionsImpl versions, Settings settings) throws HeadlessException {
		super(versions.getAppName());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/**
	 * @return the tabs of the frame: panel classes sorted by key; the keys only order them
	 */
	protected abstract SortedMap<String, Class<? extends HandbookMainFramePanel>> getTabs();

	/**
	 * Exits the application; called by the Exit action and when the window is closed.
	 */
	protected abstract void handbookAppExit();

	/**
	 * Updates the application.
	 */
	protected abstract void handbookAppLiveUpdate();

	/**
	 * Shows the about box of the application.
	 */
	protected abstract void handbookShowAboutBox();

	/**
	 * Returns the content pane, built once: a tabbed pane holding one tab per {@link #getTabs()}
	 * entry, each panel built through its <code>(StatusBarInterface)</code> constructor and titled
	 * with its {@link HandbookMainFramePanel#getHandbookTabTitle()}.
	 *
	 * @throws IllegalStateException if a panel cannot be built
	 */
	protected JPanel getJContentPane() {
		if (jContentPane == null) {
			jTabbedPane = new JTabbedPane();
			for (Map.Entry<String, Class<? extends HandbookMainFramePanel>> tab : getTabs().entrySet()) {
				final HandbookMainFramePanel panel;
				try {
					panel = tab.getValue().getConstructor(StatusBarInterface.class).newInstance(this);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Cannot build the tab " + tab.getKey() + " : " + tab.getValue().getName(), e);
				}
				jTabbedPane.addTab(panel.getHandbookTabTitle(), panel);
			}
			jContentPane = new JPanel(new BorderLayout());
			jContentPane.add(jTabbedPane, BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * Returns a glass pane that, once made visible, catches the mouse input of the frame and shows
	 * the wait cursor.
	 */
	protected JComponent getDisabledGlassPane() {
		if (disabledGlassPane == null) {
			disabledGlassPane = new JPanel();
			disabledGlassPane.setOpaque(false);
			disabledGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			disabledGlassPane.addMouseListener(new MouseAdapter() {
				// a mouse listener makes the glass pane catch the mouse events
			});
		}
		return disabledGlassPane;
	}

	/**
	 * Returns the action "Save As..." (Ctrl+S): it runs the action {@value #ACTION_FILE_SAVE_AS}
	 * of the selected tab's ActionMap, if it has one.
	 */
	public Action getActionFileSaveAs() {
		if (actionFileSaveAs == null) {
			actionFileSaveAs = new AbstractAction("Save As...") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					final Component tab = jTabbedPane != null ? jTabbedPane.getSelectedComponent() : null;
					if (tab instanceof JComponent) {
						final Action action = ((JComponent) tab).getActionMap().get(ACTION_FILE_SAVE_AS);
						if (action != null && action.isEnabled()) {
							action.actionPerformed(new ActionEvent(tab, ActionEvent.ACTION_PERFORMED, ACTION_FILE_SAVE_AS));
						}
					}
				}
			};
			actionFileSaveAs.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		}
		return actionFileSaveAs;
	}

	/**
	 * Returns the action "Exit": it calls {@link #handbookAppExit()}.
	 */
	public Action getActionFileExit() {
		if (actionFileExit == null) {
			actionFileExit = new AbstractAction("Exit") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					handbookAppExit();
				}
			};
		}
		return actionFileExit;
	}

	/**
	 * Calls {@link HandbookMainFramePanel#storeSettings()} on each tab.
	 */
	protected void saveHandbookPanelsSettings() {
		if (jTabbedPane != null) {
			for (int i = 0; i < jTabbedPane.getTabCount(); i++) {
				final Component tab = jTabbedPane.getComponentAt(i);
				if (tab instanceof HandbookMainFramePanel) {
					((HandbookMainFramePanel) tab).storeSettings();
				}
			}
		}
	}
}
