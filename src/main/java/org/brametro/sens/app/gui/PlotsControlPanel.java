/*
 * Builds the side control panel of a plots view, holding widgets for representation,
 * normalization, y-axis log scale, energy group structure, the plots/table switch, clearing and
 * loading user data, line width, black-and-white drawing and comparison mode. Each input widget is
 * created lazily by its getter, seeded from the parent PlotsPanel's current state, and wired to
 * one shared EventHandler. That handler routes each event by its source to an on... method, which
 * writes the new value back to the parent. Energy group choices are an original entry, the
 * standard structures and any files the user adds. Settings keep the last group file and the
 * chooser and format state between uses.
 */
package org.brametro.sens.app.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.EnergyGroupsFormatException;
import org.brametro.sens.domain.EnergyGroupsParser;
import org.brametro.sens.domain.PlotProducer;
import org.brametro.sens.domain.PlotsCombinationOperation;
import org.brametro.settings.Settings;

/**
 * The panel keeps no plot settings of its own: each value shown lives in the parent, which is read
 * when a widget is first built and written when the user changes it.
 */
public class PlotsControlPanel extends JPanel {
	private static final Logger logger = Logger
			.getLogger(PlotsControlPanel.class);

	// --- Listener class ---

	private class EventHandler implements ItemListener, ActionListener,
			ChangeListener {

		/**
		 * The y-log test is a separate if, so it runs on every item event before the combo chain.
		 * getJCheckBoxYLog() builds the checkbox even when initialize skipped it, so the
		 * comparison never sees null. A combo fires events for both the deselected and the
		 * selected item, and the handlers read the combo's current selection, so both events pass
		 * the same value to the parent.
		 */
		public void itemStateChanged(ItemEvent e) {
			if (e.getSource() == getJCheckBoxYLog()) {
				onYLogChange();
			}
			if (e.getSource() == getJComboBoxRepresentation()) {
				onRepresentationChange();
			} else if (e.getSource() == getJComboBoxNormalization()) {
				onNormalizationChange();
			} else if (e.getSource() == getJComboBoxEnergyGroups()) {
				onEnergyGroupsChange();
			}
		}

		/**
		 * All three comparison radio buttons lead to one handler, which reads the group's
		 * selection rather than the event, so their branch order has no effect.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == getJToggleButtonPlots()) {
				parent.showDisplayCardPlots();
			} else if (e.getSource() == getJToggleButtonTable()) {
				parent.showDisplayCardTable();
			} else if (e.getSource() == getJButtonAddEnergyGroupFile()) {
				onAddEnergyGroupFile();
			} else if (e.getSource() == getJButtonClearAll()) {
				onClearAll();
			} else if (e.getSource() == getJButtonLoadOwnData()) {
				onLoadOwnData();
			} else if (e.getSource() == getJCheckBoxPlotsBlackAndWhite()) {
				onCheckboxPlotsBlackAndWhite();
			} else if (e.getSource() == getJRadioButtonCombinationNone()) {
				onRadioButtonPlotsCombination();
			} else if (e.getSource() == getJRadioButtonCombinationRatio()) {
				onRadioButtonPlotsCombination();
			} else if (e.getSource() == getJRadioButtonCombinationDifference()) {
				onRadioButtonPlotsCombination();
			}
		}

		/**
		 * Only the stroke-width spinner registers for change events.
		 */
		public void stateChanged(ChangeEvent e) {
			if (e.getSource() == getJSpinnerPlotsStrokeWidth()) {
				onSpinnerPlotsStrokeWidth();
			}
		}

	}

	/**
	 * One instance serves every input widget, and the handler methods tell widgets apart by source
	 * identity; the lazy getters always return the same instance once built, which keeps those
	 * comparisons valid.
	 */
	private final EventHandler eventHandler = new EventHandler();

	private JLabel jLabelRepresentation;
	private JCheckBox jCheckBoxYLog;
	private JComboBox<PlotProducer.Representation> jComboBoxRepresentation;
	private JComboBox<PlotProducer.Normalization> jComboBoxNormalization;
	private JPanel jPanelEnergyGroups;
	private JComboBox<PlotsControlPanel.EnergyGroupsItem> jComboBoxEnergyGroups;
	private JButton jButtonAddEnergyGroupFile;
	private JToggleButton jToggleButtonPlots;
	private JToggleButton jToggleButtonTable;
	private ButtonGroup buttonGroupDisplay;
	private JButton jButtonClearAll;
	private JButton jButtonLoadOwnData;
	private JPanel jPanelPlotsProperties;
	private JLabel jLabelPlotsStrokeWidth;
	private JSpinner jSpinnerPlotsStrokeWidth;
	private JCheckBox jCheckBoxPlotsBlackAndWhite;
	private JPanel jPanelCombination;
	private ButtonGroup buttonGroupCombination;
	private JRadioButton jRadioButtonCombinationNone;
	private JRadioButton jRadioButtonCombinationRatio;
	private JRadioButton jRadioButtonCombinationDifference;
	/**
	 * Source and sink of every displayed setting, and owner of the file chooser dialogs.
	 */
	private final PlotsPanel<?, ?> parent;
	/**
	 * Stores the last energy-group file path, the user-data chooser state and the format accessory
	 * state.
	 */
	private final Settings settings;

	public PlotsControlPanel(PlotsPanel<?, ?> parent, Settings settings) {
		super();

		this.parent = parent;
		this.settings = settings;

		// The energy-group combo is filled after the layout is built; its selection comes from the
		// parent's current groups.
		initialize();
		fillEnergyGroupsCombo();
	}

	private void initialize() {
		try {
			setLayout(new GridBagLayout());
			int insetsLeft = 4;
			int insetsRight = 4;

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, insetsLeft, 4, insetsRight);
			add(getJLabelRepresentation(), gbc);
			// Rows are stacked by incrementing gridy. The y-log and normalization rows are added
			// only when the parent offers them, so later rows move up with no empty gaps.
			if (parent.isYAxisLogAvailable()) {
				gbc.gridy++;
				add(getJCheckBoxYLog(), gbc);
			}
			gbc.gridy++;
			add(getJComboBoxRepresentation(), gbc);
			if (parent.isNormalizationAvailable()) {
				gbc.gridy++;
				add(getJComboBoxNormalization(), gbc);
			}
			gbc.gridy++;
			add(getJPanelEnergyGroups(), gbc);
			gbc.gridx = 0;
			gbc.gridy++;
			// Plots and Table share one row at half weight each; weightx stays 0.5 for the rows
			// below because gbc is reused without a reset.
			gbc.gridwidth = 1;
			gbc.weightx = 0.5;
			add(getJToggleButtonPlots(), gbc);
			gbc.gridx = 1;
			add(getJToggleButtonTable(), gbc);
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(getJButtonClearAll(), gbc);
			gbc.gridy++;
			add(getJButtonLoadOwnData(), gbc);
			gbc.gridy++;
			// The properties panel gets narrower side insets and no bottom gap, unlike the rows
			// above.
			gbc.insets = new Insets(0, 2, 0, 2);
			add(getJPanelPlotsProperties(), gbc);

			// Ajuste de la largeur du panneau
			Dimension dim = getPreferredSize();
			// The width is fixed at 220 pixels while the height keeps the value computed from the
			// added rows, so this must run after every add.
			setPreferredSize(new Dimension(220, dim.height));

		} catch (Throwable t) {
			// A failure while building is reported to the shared handler rather than thrown out of
			// the constructor, and fillEnergyGroupsCombo still runs afterwards.
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	private JLabel getJLabelRepresentation() {
		if (jLabelRepresentation == null) {
			jLabelRepresentation = new JLabel("Representation");
			// setLabelFor builds the combo through its getter, so the E mnemonic moves focus to
			// the combo.
			jLabelRepresentation.setLabelFor(getJComboBoxRepresentation());
			jLabelRepresentation.setDisplayedMnemonic(KeyEvent.VK_E);
		}
		return jLabelRepresentation;
	}

	private JCheckBox getJCheckBoxYLog() {
		if (jCheckBoxYLog == null) {
			jCheckBoxYLog = new JCheckBox("Y axis log");
			// The initial state is set before the listener is attached, so building the widget
			// writes nothing back to the parent.
			jCheckBoxYLog.setSelected(parent.isYAxisLog());
			jCheckBoxYLog.addItemListener(eventHandler);
		}
		return jCheckBoxYLog;
	}

	private JComboBox<PlotProducer.Representation> getJComboBoxRepresentation() {
		if (jComboBoxRepresentation == null) {
			// Every Representation constant is offered; the one equal to the parent's current
			// value is preselected before the listener is added.
			jComboBoxRepresentation = new JComboBox<PlotProducer.Representation>(
					PlotProducer.Representation.values());
			jComboBoxRepresentation.setSelectedItem(parent
					.getCurrentRepresentation());
			jComboBoxRepresentation.addItemListener(eventHandler);
		}
		return jComboBoxRepresentation;
	}

	private JComboBox<PlotProducer.Normalization> getJComboBoxNormalization() {
		if (jComboBoxNormalization == null) {
			// Lists every Normalization constant, preselecting the parent's current one with no
			// write-back, since the listener comes last.
			jComboBoxNormalization = new JComboBox<PlotProducer.Normalization>(
					PlotProducer.Normalization.values());
			jComboBoxNormalization.setSelectedItem(parent
					.getCurrentNormalization());
			jComboBoxNormalization.addItemListener(eventHandler);
		}
		return jComboBoxNormalization;
	}

	private ButtonGroup getButtonGroupDisplay() {
		if (buttonGroupDisplay == null) {
			buttonGroupDisplay = new ButtonGroup();
		}
		return buttonGroupDisplay;
	}

	private JPanel getJPanelEnergyGroups() {
		if (jPanelEnergyGroups == null) {
			jPanelEnergyGroups = new JPanel(new BorderLayout());
			jPanelEnergyGroups
					.add(getJComboBoxEnergyGroups(), BorderLayout.CENTER);
			jPanelEnergyGroups.add(getJButtonAddEnergyGroupFile(),
					BorderLayout.EAST);
		}
		return jPanelEnergyGroups;
	}

	private JComboBox<EnergyGroupsItem> getJComboBoxEnergyGroups() {
		if (jComboBoxEnergyGroups == null) {
			// Created empty; fillEnergyGroupsCombo installs the model later. Up to 25 entries show
			// before the popup scrolls.
			jComboBoxEnergyGroups = new JComboBox<EnergyGroupsItem>();
			jComboBoxEnergyGroups.setMaximumRowCount(25);
			jComboBoxEnergyGroups.addItemListener(eventHandler);
		}
		return jComboBoxEnergyGroups;
	}

	private JButton getJButtonAddEnergyGroupFile() {
		if (jButtonAddEnergyGroupFile == null) {
			// Opens the chooser that adds a user energy-group file to the combo.
			jButtonAddEnergyGroupFile = new JButton("...");
			jButtonAddEnergyGroupFile.addActionListener(eventHandler);
		}
		return jButtonAddEnergyGroupFile;
	}

	private JToggleButton getJToggleButtonPlots() {
		if (jToggleButtonPlots == null) {
			jToggleButtonPlots = new JToggleButton("Plots");
			jToggleButtonPlots.setMnemonic(KeyEvent.VK_P);
			jToggleButtonPlots.addActionListener(eventHandler);
			// Joining the display group makes Plots and Table mutually exclusive. setSelected
			// fires no action event, so the listener added just before is not triggered by this
			// seeding.
			getButtonGroupDisplay().add(jToggleButtonPlots);
			// Selected only when the parent's visible card is the plots card; if the card is
			// neither constant, neither toggle starts selected.
			jToggleButtonPlots.setSelected(parent.getVisibleDisplayCard() == PlotsPanel.CARD_DISPLAY_PLOTS);
		}
		return jToggleButtonPlots;
	}

	private JToggleButton getJToggleButtonTable() {
		if (jToggleButtonTable == null) {
			jToggleButtonTable = new JToggleButton("Table");
			jToggleButtonTable.setMnemonic(KeyEvent.VK_T);
			jToggleButtonTable.addActionListener(eventHandler);
			getButtonGroupDisplay().add(jToggleButtonTable);
			jToggleButtonTable.setSelected(parent.getVisibleDisplayCard() == PlotsPanel.CARD_DISPLAY_TABLE);
		}
		return jToggleButtonTable;
	}

	private JButton getJButtonClearAll() {
		if (jButtonClearAll == null) {
			jButtonClearAll = new JButton("Clear");
			jButtonClearAll.setMnemonic(KeyEvent.VK_C);
			jButtonClearAll.addActionListener(eventHandler);
		}
		return jButtonClearAll;
	}

	private JButton getJButtonLoadOwnData() {
		if (jButtonLoadOwnData == null) {
			jButtonLoadOwnData = new JButton("Load own data...");
			jButtonLoadOwnData.setMnemonic(KeyEvent.VK_L);
			jButtonLoadOwnData.addActionListener(eventHandler);
		}
		return jButtonLoadOwnData;
	}
	
	private JPanel getJPanelPlotsProperties() {
		if (jPanelPlotsProperties == null) {
			// Row 0 holds the width label, spinner and black-and-white checkbox, with the checkbox
			// taking the extra width; row 1 spans all three columns with the comparison buttons.
			jPanelPlotsProperties = new JPanel(new GridBagLayout());
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(0, 5, 0, 0);
			jPanelPlotsProperties.add(getJLabelPlotsStrokeWidth(), gbc);
			
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0, 0, 0, 10);
			jPanelPlotsProperties.add(getJSpinnerPlotsStrokeWidth(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0d;
			jPanelPlotsProperties.add(getJCheckBoxPlotsBlackAndWhite(), gbc);
			
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0d;
			jPanelPlotsProperties.add(getJPanelCombination(), gbc);
		}
		return jPanelPlotsProperties;
	}
	
	private JLabel getJLabelPlotsStrokeWidth() {
		if (jLabelPlotsStrokeWidth == null) {
			jLabelPlotsStrokeWidth = new JLabel("Lines width:");
			// Links the label to the spinner, so the W mnemonic focuses it.
			jLabelPlotsStrokeWidth.setLabelFor(getJSpinnerPlotsStrokeWidth());
			jLabelPlotsStrokeWidth.setDisplayedMnemonic(KeyEvent.VK_W);
		}
		return jLabelPlotsStrokeWidth;
	}
	
	private JSpinner getJSpinnerPlotsStrokeWidth() {
		if (jSpinnerPlotsStrokeWidth == null) {
			// The model starts at 1 and runs from 1 to 5 in steps of 1, all as doubles. The
			// parent's width is cast to double so the value passed is a Double like the bounds,
			// e.g. a width of 2.0f is set as 2.0.
			jSpinnerPlotsStrokeWidth = new JSpinner(new SpinnerNumberModel(1d, 1d, 5d, 1d));
			jSpinnerPlotsStrokeWidth.setValue((double) parent.getPlotsStrokeWidth());
			jSpinnerPlotsStrokeWidth.addChangeListener(eventHandler);
		}
		return jSpinnerPlotsStrokeWidth;
	}
	
	private JCheckBox getJCheckBoxPlotsBlackAndWhite() {
		if (jCheckBoxPlotsBlackAndWhite == null) {
			jCheckBoxPlotsBlackAndWhite = new JCheckBox("Black & white");
			jCheckBoxPlotsBlackAndWhite.setMnemonic(KeyEvent.VK_B);
			// Seeded from the parent before its action listener exists, so nothing is sent back
			// during construction.
			jCheckBoxPlotsBlackAndWhite.setSelected(parent.isPlotsBlackAndWhite());
			jCheckBoxPlotsBlackAndWhite.addActionListener(eventHandler);
		}
		return jCheckBoxPlotsBlackAndWhite;
	}
	
	
	private JPanel getJPanelCombination() {
		if (jPanelCombination == null) {
			// The three comparison choices sit centered on one line.
			jPanelCombination = new JPanel(new FlowLayout(FlowLayout.CENTER));
			jPanelCombination.add(getJRadioButtonCombinationNone());
			jPanelCombination.add(getJRadioButtonCombinationRatio());
			jPanelCombination.add(getJRadioButtonCombinationDifference());
		}
		return jPanelCombination;
	}

	private ButtonGroup getButtonGroupCombination() {
		if (buttonGroupCombination == null) {
			buttonGroupCombination = new ButtonGroup();
		}
		return buttonGroupCombination;
	}
	
	private JRadioButton getJRadioButtonCombinationNone() {
		if (jRadioButtonCombinationNone == null) {
			jRadioButtonCombinationNone = new JRadioButton("No comparison");
			jRadioButtonCombinationNone.setMnemonic(KeyEvent.VK_N);
			// A null operation from the parent means no comparison. The Ratio and Difference
			// buttons call equals on the constant, so a null operation just gives false there.
			jRadioButtonCombinationNone.setSelected(parent.getPlotsCombinationOperation() == null);
			jRadioButtonCombinationNone.addActionListener(eventHandler);
			// Grouping makes the three choices exclusive; onRadioButtonPlotsCombination relies on
			// the clicked one being the selected one.
			getButtonGroupCombination().add(jRadioButtonCombinationNone);
		}
		return jRadioButtonCombinationNone;
	}

	private JRadioButton getJRadioButtonCombinationRatio() {
		if (jRadioButtonCombinationRatio == null) {
			jRadioButtonCombinationRatio = new JRadioButton("Ratio");
			jRadioButtonCombinationRatio.setMnemonic(KeyEvent.VK_R);
			jRadioButtonCombinationRatio.setSelected(PlotsCombinationOperation.RATIO.equals(parent.getPlotsCombinationOperation()));
			jRadioButtonCombinationRatio.addActionListener(eventHandler);
			getButtonGroupCombination().add(jRadioButtonCombinationRatio);
		}
		return jRadioButtonCombinationRatio;
	}

	private JRadioButton getJRadioButtonCombinationDifference() {
		if (jRadioButtonCombinationDifference == null) {
			jRadioButtonCombinationDifference = new JRadioButton("Difference");
			jRadioButtonCombinationDifference.setMnemonic(KeyEvent.VK_D);
			jRadioButtonCombinationDifference.setSelected(PlotsCombinationOperation.DIFFERENCE.equals(parent.getPlotsCombinationOperation()));
			jRadioButtonCombinationDifference.addActionListener(eventHandler);
			getButtonGroupCombination().add(jRadioButtonCombinationDifference);
		}
		return jRadioButtonCombinationDifference;
	}
	

	private void onYLogChange() {
		try {
			// Sends the checkbox's state as now shown, true or false.
			parent.setYAxisLog(getJCheckBoxYLog().isSelected());
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	private void onRepresentationChange() {
		try {
			// The cast holds because this combo contains only Representation constants.
			parent.setCurrentRepresentation((PlotProducer.Representation) getJComboBoxRepresentation()
					.getSelectedItem());
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	private void onNormalizationChange() {
		try {
			// The cast holds because this combo contains only Normalization constants.
			parent.setCurrentNormalization((PlotProducer.Normalization) getJComboBoxNormalization()
					.getSelectedItem());
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * A combo entry wrapping either no groups (the original entry) or an EnergyGroups structure.
	 * equals is not overridden, so the combo matches entries by identity.
	 */
	private static class EnergyGroupsItem {
		/**
		 * Only types 1 and 3 are built; toString shows the raw number for any other type.
		 */
		private static final int TYPE_ORIGINAL = 1; // <original>
		private static final int TYPE_CUSTOM = 3;

		private final EnergyGroups energyGroups;
		private final int type;

		/**
		 * A single shared instance whose null groups are what the parent receives when the
		 * original entry is chosen.
		 */
		public static final EnergyGroupsItem ORIGINAL_ENERGY_GROUPS_ITEM = new EnergyGroupsItem(
				TYPE_ORIGINAL);

		/**
		 * Build element for "Custom" energy group
		 */
		public EnergyGroupsItem(EnergyGroups energyGroups) {
			// Custom entries display the name of the structure they wrap.
			this.type = TYPE_CUSTOM;
			this.energyGroups = energyGroups;
		}

		private EnergyGroupsItem(int type) {
			this.type = type;
			this.energyGroups = null;
		}

		public EnergyGroups getEnergyGroups() {
			return energyGroups;
		}

		@Override
		public String toString() {
			switch (type) {
			case TYPE_ORIGINAL:
				return "<original>";
			case TYPE_CUSTOM:
				return energyGroups.getName();
			default:
				return "(type=" + type + ")";
			}
		}
	}

	private void fillEnergyGroupsCombo() {
		EnergyGroups currentEnergyGroups = parent.getCurrentEnergyGroups();
		// The order is the original entry first, then each standard structure; the duplicate scan
		// in onAddEnergyGroupFile relies on the original being at index 0.
		Vector<EnergyGroupsItem> availableGroupFiles = new Vector<EnergyGroupsItem>();
		availableGroupFiles.add(EnergyGroupsItem.ORIGINAL_ENERGY_GROUPS_ITEM);
		for (EnergyGroups eg : EnergyGroups.standards())
			availableGroupFiles.add(new EnergyGroupsItem(eg));

		// Finds the entry whose groups equal the parent's current ones, skipping the original
		// entry, which has none. Example: if the current groups equal the second standard, the
		// entry at index 2 is chosen.
		EnergyGroupsItem selected = null;
		for (EnergyGroupsItem energyGroupsItem : availableGroupFiles) {
			if (energyGroupsItem.getEnergyGroups() != null
					&& energyGroupsItem.getEnergyGroups().equals(
							currentEnergyGroups)) {
				selected = energyGroupsItem;
				break;
			}
		}
		// A DefaultComboBoxModel built from a non-empty vector starts with its first element
		// selected, so with no match the original entry is shown.
		getJComboBoxEnergyGroups().setModel(
				new DefaultComboBoxModel<EnergyGroupsItem>(availableGroupFiles));
		if (selected != null) {
			// The listener is already attached and the match is never the first entry, so this
			// selection runs onEnergyGroupsChange and passes the matching groups back to the
			// parent.
			getJComboBoxEnergyGroups().setSelectedItem(selected);
		}
	}

	private void onEnergyGroupsChange() {
		try {
			EnergyGroupsItem selectedItem = (EnergyGroupsItem) jComboBoxEnergyGroups
					.getSelectedItem();
			logger.info("Select energy group [" + selectedItem + "]");
			// For the original entry the parent receives null groups.
			parent.setCurrentEnergyGroups(selectedItem.getEnergyGroups());
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	private void onAddEnergyGroupFile() {
		try {

			String lastEnergyGroupFile = settings.getString("last_group_file");
			// The last parsed file's folder is the chooser's start. getParentFile returns null for
			// a bare name, and JFileChooser given null opens the user's default directory.
			File lastEnergyGroupDirectory = new File(lastEnergyGroupFile)
					.getParentFile();
			JFileChooser fileChooser = new JFileChooser(
					lastEnergyGroupDirectory);
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			int result = fileChooser.showDialog(parent, "Add energy group file");
			if (result == JFileChooser.APPROVE_OPTION) {

				JComboBox<EnergyGroupsItem> combo = getJComboBoxEnergyGroups();
				try {
					EnergyGroups energyGroups = EnergyGroupsParser
							.parse(fileChooser.getSelectedFile());
					// The path is saved only after parsing succeeds, so a rejected file never
					// becomes the next start folder.
					settings.setString("last_group_file",
							fileChooser.getSelectedFile().getAbsolutePath());
					// Index 0 is the <original> item, which has no energy groups
					for (int i = 1; i < combo.getItemCount(); i++) {
						EnergyGroupsItem item = jComboBoxEnergyGroups
								.getItemAt(i);
						// Structures are compared with EnergyGroups.equals, not by file name. A
						// match ends the method whether or not the user accepts, so no duplicate
						// entry is added.
						if (item.energyGroups.equals(energyGroups)) {
							int select = JOptionPane.showConfirmDialog(this,
									"Similar energy group structure already loaded, select it ?", "Add energy group file", JOptionPane.YES_NO_OPTION);
							if (select == JOptionPane.YES_OPTION) {
								combo.setSelectedItem(item);
							}
							return;
						}
					}
					EnergyGroupsItem newItem = new EnergyGroupsItem(energyGroups);
					combo.addItem(newItem);
					// Selecting the new entry fires the combo listener, which sends the new groups
					// to the parent.
					combo.setSelectedItem(newItem);
				} catch (EnergyGroupsFormatException e) {
					// Format errors show the parser's message in a dialog; any other failure falls
					// to the outer catch.
					JOptionPane.showMessageDialog(this, e.getMessage(), "Add energy group file", JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}
	
	private void onClearAll() {
		try {
			parent.removeAllPlottedData();
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}
	
	private void onLoadOwnData() {
		try {
			// The parent's prefix keeps the format accessory state separate per parent, while the
			// chooser's own state is kept under one fixed key for all.
			String settingsKeysPrefix = parent.getSettingsKeyPrefix();
			
			// On instancie le filtre spécifique aux formats de fichier utilisateur
			Object[] availableFormats = parent.getUserFileAvailableFormats();
			PlotFileChooserAccessory accessory = new PlotFileChooserAccessory(availableFormats);

			// On restaure l'état du filtre spécifique aux formats de fichier utilisateur
			accessory.settingsRestoreState(settings, settingsKeysPrefix + "user_file.");
			
			JFileChooser fc = new JFileChooser();
			fc.setAccessory(accessory);
			fc.setMultiSelectionEnabled(true);
			
			// On restaure l'état du sélecteur de fichier
			settings.restoreJFileChooserState("filechooser.plots.user_file", fc);

			//On affiche le sélecteur de fichier
			int result = fc.showDialog(parent, null);

			//Si l'utilisateur n'a pas validé on ignore
			if(result != JFileChooser.APPROVE_OPTION) {
				// Cancelling leaves the stored chooser and accessory state unchanged.
				return;
			}

			//On sauvegarde l'état du sélecteur de fichier
			settings.storeJFileChooserState("filechooser.plots.user_file", fc);
			
			// On sauvegarde l'état du filtre spécifique aux formats de fichier utilisateur
			accessory.settingsStoreState(settings, settingsKeysPrefix + "user_file.");

			File[] selectedFiles = fc.getSelectedFiles();
			// With no formats offered, the accessory's choice is ignored and null is passed as the
			// format.
			Object format = (availableFormats.length > 0 ? accessory.getSelectedFormat() : null);
			
			for(int i=0; i<selectedFiles.length; i++) {
				// Files load one by one in chooser order; a throw stops the remaining files and
				// goes to the handler.
				parent.loadUserFile(selectedFiles[i], format);
			}
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}
	
	
	private void onSpinnerPlotsStrokeWidth() {
		// Spinner values are doubles and the parent takes a float, e.g. 3.0 becomes 3.0f.
		Number val = (Number) getJSpinnerPlotsStrokeWidth().getValue();
		parent.setPlotsStrokeWidth(val.floatValue());
	}
	
	private void onCheckboxPlotsBlackAndWhite() {
		// Sends the checkbox's state after the click.
		parent.setPlotsBlackAndWhite(getJCheckBoxPlotsBlackAndWhite().isSelected());
	}
	
	
	private void onRadioButtonPlotsCombination() {
		// Null tells the parent to show no comparison; if none of the three reads as selected, the
		// parent is left unchanged.
		if (getJRadioButtonCombinationNone().isSelected())
			parent.setPlotsCombinationOperation(null);
		else if (getJRadioButtonCombinationRatio().isSelected())
			parent.setPlotsCombinationOperation(PlotsCombinationOperation.RATIO);
		else if (getJRadioButtonCombinationDifference().isSelected())
			parent.setPlotsCombinationOperation(PlotsCombinationOperation.DIFFERENCE);
	}
}
