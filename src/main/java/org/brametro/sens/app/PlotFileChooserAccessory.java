/*
 * Builds a panel with a "Format:" label above one radio button per given format, selecting the
 * first format at construction. Buttons are created lazily and cached by format, and all of them
 * share one button group, so at most one is selected. getSelectedFormat reports the choice. The
 * settings methods save and restore it under the prefix plus "last_format", matching formats by
 * their String.valueOf text.
 */
package org.brametro.sens.app;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.settings.Settings;

public class PlotFileChooserAccessory extends JPanel
{

	private Object[] availableFormats;
	private JLabel jLabelFormat;
	private ButtonGroup buttonGroupFormat;
	/**
	 * Keyed by the format object so that repeated lookups return the same button, which relies on
	 * the formats' equals and hashCode.
	 */
	private Map<Object, JRadioButton> jRadioButtons;

	public PlotFileChooserAccessory(Object[] availableFormats)
	{
		this.availableFormats = availableFormats;
		this.jRadioButtons = new HashMap<Object, JRadioButton>();
		initialize();
	}

	private void initialize()
	{
		try
		{
			setName("PlotFileChooserAccessory");
			{
				setLayout(new GridBagLayout());
				int iY = 0;
				// With an empty array, no label or buttons are added and nothing is selected, so
				// getSelectedFormat will throw.
				if (availableFormats.length > 0)
				{
					GridBagConstraints gbc = null;
					gbc = new GridBagConstraints();
					gbc.gridx = 0;
					// gridy increments so the label takes row 0 and each format the next row. For
					// example, three formats fill rows 1 to 3.
					gbc.gridy = iY++;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.insets = new Insets(4, 8, 3, 4);
					this.add(getJLabelFormat(), gbc);
					for (Object format : availableFormats)
					{
						gbc = new GridBagConstraints();
						gbc.gridx = 0;
						gbc.gridy = iY++;
						gbc.fill = GridBagConstraints.HORIZONTAL;
						gbc.insets = new Insets(3, 4, 3, 4);
						this.add(getJRadioButton(format), gbc);
					}
					// A button group starts with nothing selected, so this guarantees a selection
					// from the outset.
					getJRadioButton(availableFormats[0]).setSelected(true);
				}
			}
		}
		catch (Throwable t)
		{
			// A failure during layout goes to the shared error handler instead of escaping the
			// constructor.
			handleException(t);
		}
	}

	private void handleException(Throwable exception)
	{
		HandbookErrorHandler.errorHandler.catchError(exception);
	}

	private JLabel getJLabelFormat()
	{
		if (jLabelFormat == null)
		{
			jLabelFormat = new JLabel("Format:");
			jLabelFormat.setName("JLabelFormat");
		}
		return jLabelFormat;
	}

	private ButtonGroup getButtonGroupFormat()
	{
		if (buttonGroupFormat == null)
		{
			buttonGroupFormat = new ButtonGroup();
		}
		return buttonGroupFormat;
	}

	private JRadioButton getJRadioButton(Object format)
	{
		JRadioButton rb = jRadioButtons.get(format);
		if(rb == null)
		{
			rb = new JRadioButton();
			rb.setName("JRadioButton_"+String.valueOf(format));
			rb.setText(String.valueOf(format));
			// Joining the shared group makes selecting one button deselect the others.
			getButtonGroupFormat().add(rb);
			jRadioButtons.put(format, rb);
		}
		return rb;
	}
	
	public Object getSelectedFormat()
	{
		for (Object format : availableFormats)
		{
			JRadioButton rb = getJRadioButton(format);
			if(rb.isSelected())
			{
				return format;
			}
		}
		// This is reached only when no button is selected, for instance when the format array is
		// empty.
		throw new IllegalStateException("No selected format : "+availableFormats.length+" available format(s)");
	}
	
	/**
	 * Selects the format that was last stored in the settings, if any.
	 * 
	 * @param settingsKeysPrefix prefix of the settings key
	 */
	public void settingsRestoreState(String settingsKeysPrefix)
	{
		String key = settingsKeysPrefix+"last_format";
		if(SensitivitiesSettings.getInstance().hasValue(key))
		{
			String lastFormatStr = SensitivitiesSettings.getInstance().getString(key);
			for (Object format : availableFormats)
			{
				// Matching is by text, so a stored value that names no current format leaves the
				// selection unchanged.
				if(String.valueOf(format).equals(lastFormatStr))
				{
					JRadioButton rb = getJRadioButton(format);
					rb.setSelected(true);
					return;
				}
			}
			return;
		}
	}
	
	/**
	 * Stores the currently selected format in the settings.
	 * 
	 * @param settingsKeysPrefix prefix of the settings key
	 */
	public void settingsStoreState(String settingsKeysPrefix)
	{
		String key = settingsKeysPrefix+"last_format";
		// If no button is selected, nothing is written and any earlier stored value remains.
		for (Object format : availableFormats)
		{
			JRadioButton rb = getJRadioButton(format);
			if(rb.isSelected())
			{
				SensitivitiesSettings.getInstance().setString(key, String.valueOf(format));
				return;
			}
		}
	}
}
