package org.brametro.sens.app.gui;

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

/**
 * Panel of <i>component</i> that may be used as accessory to a
 * {@link javax.swing.JFileChooser}.
 */

public class PlotFileChooserAccessory extends JPanel {

	/**
	 * Array order is the row order, and the first entry is the default selection.
	 */
	private final Object[] availableFormats;

	private JLabel jLabelFormat;

	private ButtonGroup buttonGroupFormat;

	/**
	 * One radio button per format, keyed by the format object. Formats that are equal share one
	 * button.
	 */
	private final Map<Object, JRadioButton> jRadioButtons;

	/**
	 * Creates an accessory with an exporting format selector.
	 * 
	 * @param availableFormats
	 *            list of available formats.
	 */
	public PlotFileChooserAccessory(final Object[] availableFormats) {
		super();
		this.availableFormats = availableFormats;
		this.jRadioButtons = new HashMap<Object, JRadioButton>();
		initialize();
	}

	private void initialize() {
		try {
			this.setName("PlotFileChooserAccessory");
			this.setLayout(new GridBagLayout());
			// With no formats the panel stays empty and getSelectedFormat always throws.
			int iY = 0;

			// Export format _____________________

			if (availableFormats.length > 0) { // one or more available formats
				// The label takes row 0, and the formats follow in array order.
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = iY++;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.insets = new Insets(4, 8, 3, 4);
				this.add(this.getJLabelFormat(), gbc);

				for (Object format : this.availableFormats) {
					gbc = new GridBagConstraints();
					gbc.gridx = 0;
					gbc.gridy = iY++;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.insets = new Insets(3, 4, 3, 4);
					this.add(this.getJRadioButton(format), gbc);
				}
				// the first available format is the default one
				this.getJRadioButton(availableFormats[0]).setSelected(true);

			}
		} catch (final Throwable t) {
			// Layout errors are reported to the shared handler rather than thrown from the
			// constructor.
			handleException(t);
		}
	}

	private void handleException(final Throwable exception) {
		HandbookErrorHandler.errorHandler.catchError(exception);
	}

	/**
	 * This method initializes jLabelFormat.
	 * 
	 * @return {@link JLabel}
	 */
	private JLabel getJLabelFormat() {
		if (this.jLabelFormat == null) {
			this.jLabelFormat = new JLabel("Format:");
			this.jLabelFormat.setName("JLabelFormat");
			this.jLabelFormat.setLabelFor(null);
		}
		return this.jLabelFormat;
	}

	/**
	 * This method initializes buttonGroupFormat
	 * 
	 * @return {@link ButtonGroup}
	 */
	private ButtonGroup getButtonGroupFormat() {
		if (this.buttonGroupFormat == null) {
			this.buttonGroupFormat = new ButtonGroup();
		}
		return this.buttonGroupFormat;
	}

	/**
	 * Returns the {@link JRadioButton} of this export format if found or a new
	 * one if not found (once assigned at least one this method must return the
	 * same instance)
	 */
	private JRadioButton getJRadioButton(final Object format) {
		// Reusing the cached button keeps selection state consistent across initialize,
		// getSelectedFormat and the settings methods.
		JRadioButton rb = this.jRadioButtons.get(format);
		if (rb != null) { // do nothing already exists in the list
		} else {
			rb = new JRadioButton();
			rb.setName("JRadioButton_" + String.valueOf(format));
			rb.setText(String.valueOf(format));
			// All buttons share one group, so at most one format is selected.
			this.getButtonGroupFormat().add(rb);
			this.jRadioButtons.put(format, rb);
		}
		return rb;
	}

	/**
	 * Returns the selected export format among available.
	 */
	public Object getSelectedFormat() {
		for (Object format : this.availableFormats) {
			final JRadioButton rb = this.getJRadioButton(format);
			if (rb.isSelected())
				return format;
		}
		// Reached when no button is selected, for example when the format array is empty.
		throw new IllegalStateException("No selected format : " + this.availableFormats.length + " available format(s)");
	}

	/**
	 * Restore the state of last usage from the specified application settings
	 * object
	 * 
	 * @param settings
	 *            application settings to use
	 * @param settingsKeysPrefix
	 *            each settings key must use this prefix
	 */
	public void settingsRestoreState(final Settings settings, final String settingsKeysPrefix) {
		// With prefix "sensitivities." the key is "sensitivities.last_format".
		final String key = settingsKeysPrefix + "last_format";
		if (settings.hasValue(key)) {
			final String lastFormatStr = settings.getString(key);
			for (Object format : this.availableFormats) {
				// Formats are matched by their String.valueOf text. A stored format that is no
				// longer available leaves the current selection unchanged.
				if (String.valueOf(format).equals(lastFormatStr)) {
					final JRadioButton rb = this.getJRadioButton(format);
					rb.setSelected(true);
					break;
				}
			}

		}
	}

	/**
	 * Store the state of selected export format to the
	 * specified application settings object
	 * 
	 * @param settings
	 *            application settings to use
	 * @param settingsKeysPrefix
	 *            each settings key must use this prefix
	 */
	public void settingsStoreState(final Settings settings, final String settingsKeysPrefix) {
		final String key = settingsKeysPrefix + "last_format";
		for (Object format : this.availableFormats) {
			final JRadioButton rb = this.getJRadioButton(format);
			if (rb.isSelected()) {
				// Stored as String.valueOf text, the same form settingsRestoreState compares
				// against.
				settings.setString(key, String.valueOf(format));
				break;
			}
		}
	}
}
