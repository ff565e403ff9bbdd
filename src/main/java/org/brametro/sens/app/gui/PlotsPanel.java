/*
 * Shows chosen plots as a step chart or as a table, chosen from a checkbox tree. A press on a tree
 * node toggles it, and the selection model passes the change back through EventHandler to
 * onModelChanged. That method computes an XYDataset from the current groups, representation and
 * normalization. It keeps the dataset in plottedDatasets, mirrors it in the table model and
 * redraws the chart. The control panel's setters change shared state fields: the ones that change
 * data call recomputeAllPlottedData, and the ones that change only style call refreshChart. The
 * constructor restores settings before it builds any component, and storeSettings writes back the
 * same keys.
 */
package org.brametro.sens.app.gui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.handbook.app.gui.StatusBarInterface;
import org.brametro.sens.UnicodeFontMapper;
import org.brametro.sens.app.JFreeChartCornerOverlay;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.Plot;
import org.brametro.sens.domain.PlotId;
import org.brametro.sens.domain.PlotOrigin;
import org.brametro.sens.domain.PlotPath;
import org.brametro.sens.domain.PlotProducer;
import org.brametro.sens.domain.PlotProducer.Normalization;
import org.brametro.sens.domain.PlotProducer.Representation;
import org.brametro.sens.domain.PlotsCombinationOperation;
import org.brametro.settings.Settings;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.xy.XYDataset;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Panel holding the checkbox selection tree, the {@link PlotsControlPanel} and the plotted curves,
 * shown either as a chart or as a table.
 * <p>
 * Ticking a profile in the tree plots it: {@link #getPlotProducer(PlotId)} then
 * {@link PlotProducer#getPlot} then {@link PlotXYDataSetBuilder}. Each change of representation,
 * normalization or energy groups recomputes every plotted curve.
 * 
 * @param <ID> type used for identifying a case origin.
 * @param <PLOTPATH> type used for representing the path of a plot.
 */
@SuppressWarnings("serial")
public abstract class PlotsPanel<ID extends Comparable<ID>, PLOTPATH extends PlotPath> extends JPanel {
	private static final Logger logger = Logger.getLogger(PlotsPanel.class);

	/**
	 * These names are the CardLayout keys of the display panel, and the visible one is also stored
	 * under the display_card settings key.
	 */
	public static final String CARD_DISPLAY_PLOTS = "CARD_DISPLAY_PLOTS";
	public static final String CARD_DISPLAY_TABLE = "CARD_DISPLAY_TABLE";

	/** Formats offered by Save As */
	private static final Object[] SAVE_AS_FORMATS = new Object[] { "PNG", "PDF" };

	/** Dash patterns of the black & white curves, scaled by the stroke width (null: solid) */
	private static final float[][] BLACK_AND_WHITE_DASHES = new float[][] { null, { 6f, 4f }, { 2f, 3f },
			{ 8f, 3f, 2f, 3f }, { 12f, 4f }, { 8f, 3f, 2f, 3f, 2f, 3f } };

	// --- Listener class ---

	private class EventHandler extends MouseAdapter implements SelectionTreeModel.Listener<PLOTPATH> {

		/**
		 * Ticks or unticks a selectable and enabled node; the model's node-changed event then
		 * reaches {@link #modelChanged}.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			// getPathForLocation gives null when the press is outside every node's bounds, so
			// clicks on empty tree space do nothing.
			TreePath path = getJTreeSelection().getPathForLocation(e.getX(), e.getY());
			if (path == null || !(path.getLastPathComponent() instanceof CheckBoxTreeNode)) {
				return;
			}
			CheckBoxTreeNode node = (CheckBoxTreeNode) path.getLastPathComponent();
			// Nodes that are not selectable, or that are disabled, ignore the press and keep their
			// state.
			if (node.isSelectable() && node.isEnabled()) {
				node.setSelected(!node.isSelected());
				selectionTreeModel.nodeChanged(node);
			}
		}

		/**
		 * Forwards to the outer panel, which owns the plotted state that the listener must update.
		 */
		public void modelChanged(PlotId<PLOTPATH> plotId, boolean selected) {
			onModelChanged(plotId, selected);
		}
	}

	/**
	 * Draws a check box before the label of the selectable nodes.
	 */
	private static class CheckBoxTreeCellRenderer extends JPanel implements TreeCellRenderer {
		/**
		 * One label renderer and one check box serve every row: each call sets their state afresh,
		 * because renderer components are only painted and never kept per row.
		 */
		private final DefaultTreeCellRenderer labelRenderer = new DefaultTreeCellRenderer();
		private final JCheckBox checkBox = new JCheckBox();

		public CheckBoxTreeCellRenderer() {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			setOpaque(false);
			checkBox.setOpaque(false);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			Component label = labelRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
					hasFocus);
			// Nodes that are not CheckBoxTreeNode, and checkbox nodes that are not selectable, are
			// drawn as a plain label with no check box.
			if (!(value instanceof CheckBoxTreeNode) || !((CheckBoxTreeNode) value).isSelectable()) {
				return label;
			}
			CheckBoxTreeNode node = (CheckBoxTreeNode) value;
			checkBox.setSelected(node.isSelected());
			checkBox.setEnabled(node.isEnabled());
			label.setEnabled(node.isEnabled());
			// The same panel is returned for every row, so its children are cleared first;
			// otherwise each call would add another check box and label.
			removeAll();
			add(checkBox);
			add(label);
			return this;
		}
	}

	/**
	 * A single handler is both the tree's mouse listener and the selection model's listener.
	 */
	private final EventHandler eventHandler = new EventHandler();
	/**
	 * Holds the chart's corner text lines; refreshChart clears it and rebuilds it on each redraw.
	 */
	private final JFreeChartCornerOverlay overlay = new JFreeChartCornerOverlay();
	private final Settings settings;
	/**
	 * Both availability flags are fixed at construction, and restoreSettings forces yAxisLog to
	 * false when log is not available.
	 */
	private final boolean yAxisLogAvailable;
	private final boolean normalizationAvailable;

	/**
	 * These are the defaults; they remain when settings hold no stored value.
	 */
	private Representation currentRepresentation = Representation.PER_UNIT_LETHARGY;
	private Normalization currentNormalization = Normalization.NO_NORMALIZATION;
	/** null stands for the file's own (original) energy groups */
	private EnergyGroups currentEnergyGroups;
	private boolean yAxisLog;
	/**
	 * Always holds one of the two card constants itself, so identity comparisons hold.
	 */
	private String visibleDisplayCard = CARD_DISPLAY_PLOTS;
	private float plotsStrokeWidth = 1f;
	private boolean plotsBlackAndWhite;
	/**
	 * null means the curves are drawn separately.
	 */
	private PlotsCombinationOperation plotsCombinationOperation;

	/** Plotted curves in the order they were ticked */
	private final Map<PlotId<PLOTPATH>, XYDataset> plottedDatasets = new LinkedHashMap<>();
	/**
	 * Kept in step with plottedDatasets: each put or remove on the map is matched by an add or
	 * remove here.
	 */
	private final XYDatasetsTableModel<PLOTPATH> tableModel = new XYDatasetsTableModel<>();
	/**
	 * Set in initialize, so it is null during restoreSettings.
	 */
	private SelectionTreeModel<ID, PLOTPATH> selectionTreeModel;
	private JTree jTreeSelection;
	private PlotsControlPanel plotsControlPanel;
	private JPanel jPanelDisplay;
	private JFreeChart chart;
	private ChartPanel chartPanel;
	private JTable jTable;
	private Action saveAsAction;

	/**
	 * The constructor calls the abstract getSettingsKeyPrefix and selectionTreeModelFactory before
	 * the subclass constructor body runs, so their implementations must not depend on fields set
	 * there.
	 */
	public PlotsPanel(String name, StatusBarInterface statusBar, Settings settings, boolean yAxisLogAvailable,
			boolean normalizationAvailable) {
		super(new BorderLayout());
		setName(name);
		this.settings = settings;
		this.yAxisLogAvailable = yAxisLogAvailable;
		this.normalizationAvailable = normalizationAvailable;

		// The control panel reads this state while it is built, so it is restored first.
		restoreSettings();
		initialize();
	}

	// --- Abstract members ---

	/**
	 * @return the prefix of every settings key of this panel.
	 */
	public abstract String getSettingsKeyPrefix();

	/**
	 * Used both as the chart title and as the title of the "no data" dialog.
	 */
	protected abstract String getTitle();

	/**
	 * @return the formats offered when loading user files, the first one being the default.
	 */
	public abstract Object[] getUserFileAvailableFormats();

	/**
	 * Read again each time createRangeAxis builds a new range axis.
	 */
	protected abstract String getYAxisLabel();

	/**
	 * Called once, from initialize; the returned model backs the tree and reports tick changes.
	 */
	protected abstract SelectionTreeModel<ID, PLOTPATH> selectionTreeModelFactory();

	/**
	 * @return the producer of the plot, or null when there is no data to plot.
	 */
	protected abstract PlotProducer getPlotProducer(PlotId<PLOTPATH> plotId) throws Exception;

	// --- Components ---

	private void initialize() {
		// The listener is registered before the tree exists, so no tick change is missed.
		selectionTreeModel = selectionTreeModelFactory();
		selectionTreeModel.addListener(eventHandler);

		JPanel jPanelSelection = new JPanel(new BorderLayout());
		jPanelSelection.add(new JScrollPane(getJTreeSelection()), BorderLayout.CENTER);
		jPanelSelection.add(getPlotsControlPanel(), BorderLayout.SOUTH);

		// The selection side is on the left and the chart/table card panel on the right; one-touch
		// buttons let either side be collapsed.
		JSplitPane jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jPanelSelection, getJPanelDisplay());
		jSplitPane.setOneTouchExpandable(true);
		add(jSplitPane, BorderLayout.CENTER);
	}

	private JTree getJTreeSelection() {
		if (jTreeSelection == null) {
			// The root is hidden, but root handles remain so the top-level nodes can still be
			// expanded.
			jTreeSelection = new JTree(selectionTreeModel);
			jTreeSelection.setRootVisible(false);
			jTreeSelection.setShowsRootHandles(true);
			jTreeSelection.setCellRenderer(new CheckBoxTreeCellRenderer());
			jTreeSelection.addMouseListener(eventHandler);
			// The model fills a file node when it is expanded.
			if (selectionTreeModel instanceof TreeWillExpandListener) {
				jTreeSelection.addTreeWillExpandListener((TreeWillExpandListener) selectionTreeModel);
			}
		}
		return jTreeSelection;
	}

	private PlotsControlPanel getPlotsControlPanel() {
		if (plotsControlPanel == null) {
			plotsControlPanel = new PlotsControlPanel(this, settings);
		}
		return plotsControlPanel;
	}

	private JPanel getJPanelDisplay() {
		if (jPanelDisplay == null) {
			jPanelDisplay = new JPanel(new CardLayout());
			jPanelDisplay.add(getChartPanel(), CARD_DISPLAY_PLOTS);
			// The restored card is shown explicitly, because CardLayout would otherwise show the
			// first card added, the chart.
			jPanelDisplay.add(new JScrollPane(getJTable()), CARD_DISPLAY_TABLE);
			((CardLayout) jPanelDisplay.getLayout()).show(jPanelDisplay, visibleDisplayCard);
		}
		return jPanelDisplay;
	}

	private ChartPanel getChartPanel() {
		if (chartPanel == null) {
			// The energy axis is always logarithmic; only the range axis can switch between linear
			// and log.
			LogAxis xAxis = new LogAxis("Energy (eV)");
			// The plot starts with no dataset and no renderer; refreshChart installs one pair per
			// dataset index.
			XYPlot plot = new XYPlot(null, xAxis, createRangeAxis(), null);
			chart = new JFreeChart(getTitle(), JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			ChartUtilities.applyCurrentTheme(chart);
			chartPanel = new ChartPanel(chart);
			// The overlay draws the corner text lines on top of the chart panel.
			chartPanel.addOverlay(overlay);
		}
		return chartPanel;
	}

	private ValueAxis createRangeAxis() {
		// A new axis is built on each call; setYAxisLog installs it in place of the old one.
		if (yAxisLog) {
			return new LogAxis(getYAxisLabel());
		}
		NumberAxis yAxis = new NumberAxis(getYAxisLabel());
		// The range fits the data instead of stretching down to zero: for values between 0.9 and
		// 1.1, the axis spans about that band rather than 0 to 1.1.
		yAxis.setAutoRangeIncludesZero(false);
		return yAxis;
	}

	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable(tableModel);
			// Columns keep their width, so with many curves the scroll pane scrolls horizontally
			// instead of squeezing them.
			jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// Values in full, sensitivities being small numbers.
			jTable.setDefaultRenderer(Double.class, new DefaultTableCellRenderer.UIResource() {
				@Override
				protected void setValue(Object value) {
					// Double.toString keeps all significant digits, so a value such as
					// 1.2345678E-5 is shown unrounded.
					setHorizontalAlignment(RIGHT);
					setText(value == null ? "" : value.toString());
				}
			});
			// Column names are multi-line texts of the plot ids. The header takes the height of its
			// first column, so every name is padded to the largest number of lines.
			final TableCellRenderer headerRenderer = jTable.getTableHeader().getDefaultRenderer();
			jTable.getTableHeader().setDefaultRenderer(new TableCellRenderer() {
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					// nbLines is the greatest line count over all column names. With names of 1
					// and 3 lines, nbLines is 3, and the one-line name is padded with two extra
					// lines.
					int nbLines = 1;
					for (int i = 0; i < table.getColumnCount(); i++) {
						nbLines = Math.max(nbLines, table.getColumnName(i).split("\n").length);
					}
					StringBuilder html = new StringBuilder("<html><center>");
					// & is escaped before <, so the & of an added &lt; is not escaped again. For
					// example, "a<b" followed by a newline and "c" becomes "a&lt;b<br>c".
					html.append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>"));
					for (int i = String.valueOf(value).split("\n").length; i < nbLines; i++) {
						html.append("<br>&nbsp;");
					}
					html.append("</center></html>");
					// Delegating to the table's original header renderer keeps the look-and-feel,
					// with only the text changed to HTML.
					return headerRenderer.getTableCellRendererComponent(table, html.toString(), isSelected, hasFocus,
							row, column);
				}
			});
		}
		return jTable;
	}

	// --- Plotted data ---

	private void onModelChanged(PlotId<PLOTPATH> plotId, boolean selected) {
		// Any Throwable, including one from the abstract producer, goes to the shared error
		// handler instead of escaping into Swing's event dispatch.
		try {
			if (selected) {
				// An id that is already plotted is ignored, so a repeated select event never draws
				// the same curve twice.
				if (plottedDatasets.containsKey(plotId)) {
					return;
				}
				XYDataset xyDataset = computeXYDataset(plotId);
				if (xyDataset == null) {
					JOptionPane.showMessageDialog(this, "No data to plot for " + plotId, getTitle(),
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				plottedDatasets.put(plotId, xyDataset);
				tableModel.addXYDataset(plotId, xyDataset);
			} else {
				// remove gives null when the id was never plotted, for instance after a "no data"
				// dialog, and then nothing changes.
				if (plottedDatasets.remove(plotId) == null) {
					return;
				}
				tableModel.removeXYDataset(plotId);
			}
			// Reached only after a real add or remove, so the chart is redrawn only when its
			// content changed.
			refreshChart();
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * @return the dataset of the plot with the current groups, representation and normalization, or
	 *         null when there is no data to plot.
	 */
	private XYDataset computeXYDataset(PlotId<PLOTPATH> plotId) throws Exception {
		PlotProducer plotProducer = getPlotProducer(plotId);
		if (plotProducer == null) {
			return null;
		}
		// A null currentEnergyGroups asks the producer for the file's own groups.
		Plot plot = plotProducer.getPlot(currentEnergyGroups, currentRepresentation, currentNormalization);
		PlotXYDataSetBuilder builder = new PlotXYDataSetBuilder();
		// The plot fills the builder by visiting it; the builder's result is read only after
		// accept returns.
		plot.accept(builder);
		return builder.getResult();
	}

	private void recomputeAllPlottedData() {
		try {
			logger.debug("Recomputing " + plottedDatasets.size() + " plot(s)");
			for (Map.Entry<PlotId<PLOTPATH>, XYDataset> entry : plottedDatasets.entrySet()) {
				// setValue replaces datasets in place during the iteration, which the map allows
				// because its structure is unchanged; this also keeps the tick order.
				entry.setValue(computeXYDataset(entry.getKey()));
			}
			// The table gets a copy of the map, so it does not share the panel's map instance.
			tableModel.refreshXYDatasets(new LinkedHashMap<>(plottedDatasets));
			refreshChart();
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * Puts the plotted curves, or their combination, into the chart with the current styles, and
	 * one overlay line per dataset that provides overlay text.
	 */
	private void refreshChart() {
		XYPlot plot = chart.getXYPlot();
		// Every dataset index is cleared from the top down, because the previous redraw may have
		// used more indices: with 3 curves before and 2 now, index 2 would otherwise stay drawn.
		for (int i = plot.getDatasetCount() - 1; i >= 0; i--) {
			plot.setDataset(i, null);
		}
		overlay.clearLines();

		// List order is tick order; the index i below picks each curve's colour and dash.
		List<XYDataset> datasets = new ArrayList<>(plottedDatasets.values());
		if (plotsCombinationOperation != null) {
			// A combination applies only to exactly two curves. With three curves, all three are
			// drawn separately and the overlay reads "<label> needs two plotted curves, 3
			// plotted".
			if (datasets.size() == 2) {
				datasets = Collections.<XYDataset> singletonList(
						new XYCombinedDataset(plotsCombinationOperation, datasets.get(0), datasets.get(1)));
			} else {
				overlay.addLine(plotsCombinationOperation.getLabel() + " needs two plotted curves, "
						+ datasets.size() + " plotted");
			}
		}

		for (int i = 0; i < datasets.size(); i++) {
			XYDataset xyDataset = datasets.get(i);
			XYStepRenderer renderer = new XYStepRenderer();
			// Colours cycle through JFreeChart's default paint sequence, by index modulo its
			// length.
			Paint paint = DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE[i % DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE.length];
			float[] dash = null;
			if (plotsBlackAndWhite) {
				paint = Color.BLACK;
				// Dashes cycle every six curves: curve 0 is solid, curve 1 uses {6, 4}, and curve
				// 6 is solid again because 6 % 6 = 0. With stroke width 2, curve 1's pattern
				// becomes {12, 8}.
				dash = BLACK_AND_WHITE_DASHES[i % BLACK_AND_WHITE_DASHES.length];
				if (dash != null) {
					// The pattern is cloned so the static array is not scaled in place; without
					// the clone, each redraw would multiply it again.
					dash = dash.clone();
					for (int j = 0; j < dash.length; j++) {
						dash[j] *= plotsStrokeWidth;
					}
				}
			}
			renderer.setSeriesPaint(0, paint);
			// A null dash gives a solid line; the miter limit is 10 and the dash phase 0.
			renderer.setSeriesStroke(0, new BasicStroke(plotsStrokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
					10f, dash, 0f));
			// Each curve has its own dataset index and renderer, so every style is set on series 0
			// of that renderer.
			plot.setDataset(i, xyDataset);
			plot.setRenderer(i, renderer);
			// Only datasets that implement the text provider add a line to the corner overlay.
			if (xyDataset instanceof JFreeChartCornerOverlayTextProvider) {
				overlay.addLine(((JFreeChartCornerOverlayTextProvider) xyDataset).getOverlayText());
			}
		}
		// The panel is repainted explicitly after every dataset and renderer has been replaced.
		chartPanel.repaint();
	}

	/**
	 * Removes every plotted curve and unticks the whole tree.
	 */
	public void removeAllPlottedData() {
		// The map is cleared before the tree is unticked, so any unselect event reaching
		// onModelChanged finds the id absent and returns early.
		plottedDatasets.clear();
		tableModel.removeAllXYDatasets();
		selectionTreeModel.unselectAll();
		refreshChart();
		// The tree is repainted so the check boxes show the cleared state.
		getJTreeSelection().repaint();
	}

	/**
	 * Adds a user file at the top of the selection tree, unless it is already there.
	 */
	public void loadUserFile(File file, Object format) {
		// The origin pairs the file with the chosen format; the node is added only when
		// isNodePresent reports no node for it.
		PlotOrigin<ID> plotOrigin = new PlotOrigin<ID>(file, format);
		if (!selectionTreeModel.isNodePresent(plotOrigin)) {
			selectionTreeModel.addUserFileNode(plotOrigin);
		}
	}

	// --- Options driven by the control panel ---

	public boolean isYAxisLogAvailable() {
		return yAxisLogAvailable;
	}

	public boolean isNormalizationAvailable() {
		return normalizationAvailable;
	}

	public boolean isYAxisLog() {
		return yAxisLog;
	}

	public void setYAxisLog(boolean yAxisLog) {
		this.yAxisLog = yAxisLog;
		// Only the axis changes: datasets are not recomputed when switching between log and
		// linear.
		chart.getXYPlot().setRangeAxis(createRangeAxis());
	}

	public Representation getCurrentRepresentation() {
		return currentRepresentation;
	}

	public void setCurrentRepresentation(Representation representation) {
		// Combo boxes report each change twice.
		if (representation != currentRepresentation) {
			currentRepresentation = representation;
			recomputeAllPlottedData();
		}
	}

	public Normalization getCurrentNormalization() {
		return currentNormalization;
	}

	public void setCurrentNormalization(Normalization normalization) {
		// As for representation, an unchanged value skips the recomputation.
		if (normalization != currentNormalization) {
			currentNormalization = normalization;
			recomputeAllPlottedData();
		}
	}

	public EnergyGroups getCurrentEnergyGroups() {
		return currentEnergyGroups;
	}

	public void setCurrentEnergyGroups(EnergyGroups energyGroups) {
		// Objects.equals handles null, which stands for the original groups, so null followed by
		// null does nothing.
		if (!Objects.equals(energyGroups, currentEnergyGroups)) {
			currentEnergyGroups = energyGroups;
			recomputeAllPlottedData();
		}
	}

	public String getVisibleDisplayCard() {
		return visibleDisplayCard;
	}

	public void showDisplayCardPlots() {
		// Both show methods record the card before showing it, so storeSettings saves what is on
		// screen.
		visibleDisplayCard = CARD_DISPLAY_PLOTS;
		((CardLayout) getJPanelDisplay().getLayout()).show(getJPanelDisplay(), visibleDisplayCard);
	}

	public void showDisplayCardTable() {
		visibleDisplayCard = CARD_DISPLAY_TABLE;
		((CardLayout) getJPanelDisplay().getLayout()).show(getJPanelDisplay(), visibleDisplayCard);
	}

	public float getPlotsStrokeWidth() {
		return plotsStrokeWidth;
	}

	/**
	 * Stroke width affects only drawing, including the dash scaling, so the chart is redrawn
	 * without recomputing data.
	 */
	public void setPlotsStrokeWidth(float plotsStrokeWidth) {
		this.plotsStrokeWidth = plotsStrokeWidth;
		refreshChart();
	}

	public boolean isPlotsBlackAndWhite() {
		return plotsBlackAndWhite;
	}

	public void setPlotsBlackAndWhite(boolean plotsBlackAndWhite) {
		this.plotsBlackAndWhite = plotsBlackAndWhite;
		refreshChart();
	}

	public PlotsCombinationOperation getPlotsCombinationOperation() {
		return plotsCombinationOperation;
	}

	/**
	 * @param operation the combination of the two plotted curves, null for none.
	 */
	public void setPlotsCombinationOperation(PlotsCombinationOperation operation) {
		// Setting null makes the next redraw show the curves separately.
		this.plotsCombinationOperation = operation;
		refreshChart();
	}

	// --- Save As ---

	/**
	 * @return the action saving the chart as PNG or PDF.
	 */
	public Action getSaveAsAction() {
		// Created lazily once, so every caller shares the same action instance.
		if (saveAsAction == null) {
			saveAsAction = new AbstractAction("Save As...") {
				public void actionPerformed(ActionEvent e) {
					onSaveAs();
				}
			};
		}
		return saveAsAction;
	}

	private void onSaveAs() {
		try {
			// The accessory's keys are nested under this panel's prefix with "save_as." appended.
			String settingsKeysPrefix = getSettingsKeyPrefix() + "save_as.";
			PlotFileChooserAccessory accessory = new PlotFileChooserAccessory(SAVE_AS_FORMATS);
			// The accessory is restored before the dialog opens; its state is stored only when the
			// user approves.
			accessory.settingsRestoreState(settings, settingsKeysPrefix);

			JFileChooser fc = new JFileChooser();
			fc.setAccessory(accessory);
			settings.restoreJFileChooserState("filechooser.plots.save_as", fc);
			// On cancel, nothing is stored and no file is written.
			if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			settings.storeJFileChooserState("filechooser.plots.save_as", fc);
			accessory.settingsStoreState(settings, settingsKeysPrefix);

			String format = String.valueOf(accessory.getSelectedFormat());
			File file = fc.getSelectedFile();
			// The extension check ignores case. For example, "chart" saved as PDF becomes
			// "chart.pdf", while "CHART.PDF" is kept as it is.
			String extension = "." + format.toLowerCase(Locale.US);
			if (!file.getName().toLowerCase(Locale.US).endsWith(extension)) {
				file = new File(file.getPath() + extension);
			}
			saveChart(file, format);
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * Writes the chart, at the size it has on screen, as PNG or PDF (fonts mapped by
	 * {@link UnicodeFontMapper}).
	 */
	void saveChart(File file, String format) throws IOException, DocumentException {
		// JFreeChart's default size is used when the panel has no size yet, for example before it
		// has been laid out.
		int width = (chartPanel.getWidth() > 0 ? chartPanel.getWidth() : ChartPanel.DEFAULT_WIDTH);
		int height = (chartPanel.getHeight() > 0 ? chartPanel.getHeight() : ChartPanel.DEFAULT_HEIGHT);
		logger.info("Saving chart as " + format + " to [" + file + "]");
		if ("PDF".equals(format)) {
			// try-with-resources closes the stream even when drawing throws.
			try (OutputStream os = new FileOutputStream(file)) {
				// The page is exactly the chart's size, one point per screen pixel.
				Document document = new Document(new Rectangle(width, height));
				PdfWriter writer = PdfWriter.getInstance(document, os);
				document.open();
				PdfContentByte cb = writer.getDirectContent();
				PdfTemplate template = cb.createTemplate(width, height);
				// The mapper turns the chart's AWT fonts into PDF fonts while drawing.
				Graphics2D g2 = template.createGraphics(width, height, new UnicodeFontMapper());
				chart.draw(g2, new Rectangle2D.Double(0, 0, width, height));
				g2.dispose();
				// The template is placed at the page origin, so the chart fills the whole page.
				cb.addTemplate(template, 0, 0);
				// The document is closed inside the try block, so the PDF is completed before its
				// stream is closed.
				document.close();
			}
		} else {
			// Any format other than "PDF" is written as PNG.
			ChartUtilities.saveChartAsPNG(file, chart, width, height);
		}
	}

	// --- Settings ---

	private void restoreSettings() {
		// Each key is optional; a missing key leaves the field default in place.
		String prefix = getSettingsKeyPrefix();
		if (settings.hasValue(prefix + "representation")) {
			// valueOf throws IllegalArgumentException for a name that is not a constant, and it
			// propagates out of the constructor.
			currentRepresentation = Representation.valueOf(settings.getString(prefix + "representation"));
		}
		if (settings.hasValue(prefix + "normalization")) {
			currentNormalization = Normalization.valueOf(settings.getString(prefix + "normalization"));
		}
		if (settings.hasValue(prefix + "energy_groups")) {
			String standard = settings.getString(prefix + "energy_groups");
			// An empty string stands for the original groups, matching what storeSettings writes
			// for them.
			currentEnergyGroups = (standard.isEmpty() ? null : EnergyGroups.get(EnergyGroups.Standards.valueOf(standard)));
		}
		if (settings.hasValue(prefix + "y_axis_log")) {
			// A stored true is ignored when log is not available for this panel.
			yAxisLog = yAxisLogAvailable && Boolean.parseBoolean(settings.getString(prefix + "y_axis_log"));
		}
		if (settings.hasValue(prefix + "display_card")) {
			// Kept as the constant itself, which the control panel compares by identity.
			visibleDisplayCard = (CARD_DISPLAY_TABLE.equals(settings.getString(prefix + "display_card"))
					? CARD_DISPLAY_TABLE : CARD_DISPLAY_PLOTS);
		}
		if (settings.hasValue(prefix + "stroke_width")) {
			// The text must parse as a float; otherwise NumberFormatException propagates.
			plotsStrokeWidth = Float.parseFloat(settings.getString(prefix + "stroke_width"));
		}
		if (settings.hasValue(prefix + "black_and_white")) {
			plotsBlackAndWhite = Boolean.parseBoolean(settings.getString(prefix + "black_and_white"));
		}
		if (settings.hasValue(prefix + "combination")) {
			String operation = settings.getString(prefix + "combination");
			// An empty string stands for no combination.
			plotsCombinationOperation = (operation.isEmpty() ? null : PlotsCombinationOperation.valueOf(operation));
		}
	}

	/**
	 * Stores the state of the panel under {@link #getSettingsKeyPrefix()}. Energy groups read from a
	 * user file are stored as the original groups.
	 */
	public void storeSettings() {
		// The keys written here are the ones restoreSettings reads.
		String prefix = getSettingsKeyPrefix();
		settings.setString(prefix + "representation", currentRepresentation.name());
		settings.setString(prefix + "normalization", currentNormalization.name());
		String standard = "";
		// standard stays empty when no standard groups equal the current ones, including when they
		// are null. If several standards match, the last one wins.
		for (EnergyGroups.Standards std : EnergyGroups.Standards.values()) {
			if (EnergyGroups.get(std).equals(currentEnergyGroups)) {
				standard = std.name();
			}
		}
		settings.setString(prefix + "energy_groups", standard);
		settings.setString(prefix + "y_axis_log", String.valueOf(yAxisLog));
		// The constant's text is stored, and restoreSettings maps it back to the constant itself.
		settings.setString(prefix + "display_card", visibleDisplayCard);
		settings.setString(prefix + "stroke_width", String.valueOf(plotsStrokeWidth));
		settings.setString(prefix + "black_and_white", String.valueOf(plotsBlackAndWhite));
		// An empty string is written for no combination, the value restoreSettings turns back into
		// null.
		settings.setString(prefix + "combination",
				plotsCombinationOperation == null ? "" : plotsCombinationOperation.name());
	}
}
