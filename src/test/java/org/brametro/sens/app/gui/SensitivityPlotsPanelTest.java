/*
 * Builds a fresh SensitivityPlotsPanel per test, finds its JTree and drives it as a user does:
 * files are loaded through loadUserFile or the "Load own data..." button, tree rows are expanded
 * and ticked, and results are read back from the JFreeChart XYPlot, the XYDatasetsTableModel and
 * the shared settings. Any dialog is answered by a Screens.answerNextDialog task on a
 * single-thread executor, submitted before the action that opens it, since a modal dialog blocks
 * its caller until closed. Settings are reset to FACTORY around every test. Most tests use the
 * ABBN sample, whose U235 FISSION curve has 31 items and totals 0.465.
 */
package org.brametro.sens.app.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.sens.Samples;
import org.brametro.sens.app.SensitivitiesSettings;
import org.brametro.sens.app.gui.sensitivity.SensitivityXYDataset;
import org.brametro.sens.domain.PlotId;
import org.brametro.sens.domain.PlotOrigin;
import org.brametro.sens.domain.PlotProducer.Representation;
import org.brametro.sens.domain.sensitivity.EFormat;
import org.brametro.sens.domain.sensitivity.SensitivityPlotPath;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ProfileId;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityPlotId;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityConverter;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityIO;
import org.brametro.settings.Settings;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The screen jobs through SensitivityPlotsPanel, driven through its tree and controls.
 */
public class SensitivityPlotsPanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs the dialog answerers; shutdownNow in tearDown interrupts one still polling, so it
	 * cannot answer a dialog of the next test.
	 */
	private final ExecutorService dialogs = Executors.newSingleThreadExecutor();
	/**
	 * The object the panel stores its choices in, as the last_format check of
	 * loadOwnDataAddsEachFileOnceAtTheTop and the restore test show.
	 */
	private final Settings settings = SensitivitiesSettings.getInstance();
	private SensitivityPlotsPanel panel;
	private JTree tree;

	/**
	 * The panel's settings as the factory leaves them: each test starts from them and puts them
	 * back, so that no test, of this class or another, sees what one of them chose.
	 */
	private static final String[][] FACTORY = { { "representation", "PER_UNIT_LETHARGY" }, { "normalization", "NO_NORMALIZATION" },
			{ "energy_groups", "" }, { "display_card", "CARD_DISPLAY_PLOTS" }, { "stroke_width", "1.0" },
			{ "black_and_white", "false" }, { "combination", "" }, { "y_axis_log", "false" },
			{ "user_file.last_format", String.valueOf(EFormat.AUTO) }, { "save_as.last_format", "PNG" } };

	@Before
	public void setUp() {
		// Reset before the constructor, since a new panel restores its choices from these
		// settings.
		factorySettings();
		panel = new SensitivityPlotsPanel(null);
		tree = Screens.find(panel, JTree.class, null);
	}

	@After
	public void tearDown() {
		dialogs.shutdownNow();
		// Reset again after the test so that later tests, in any class, start from factory values.
		factorySettings();
	}

	private void factorySettings() {
		for (String[] kv : FACTORY) {
			// Each key gets the "sensitivities." prefix, for example
			// "sensitivities.representation" set to "PER_UNIT_LETHARGY".
			settings.setString("sensitivities." + kv[0], kv[1]);
		}
	}

	// --- Load own data, browse ---

	@Test
	public void loadOwnDataAddsEachFileOnceAtTheTop() throws Exception {
		File abbn = Samples.file("sample.abbn");
		File tsunami3d = Samples.gzip("case3d_SENS", tmp.getRoot());
		// Ticks the ABBN radio button in the chooser's accessory, then selects the sample, so the
		// chooser path both loads the file and records ABBN as the last format.
		Future<String> chooser = Screens.answerNextDialog(dialogs, fc -> {
			Screens.find((Container) fc.getAccessory(), JRadioButton.class, String.valueOf(EFormat.ABBN)).setSelected(true);
			fc.setSelectedFiles(new File[] { abbn });
		});
		Screens.find(panel, AbstractButton.class, "Load own data...").doClick();
		assertEquals("chooser", chooser.get(10, TimeUnit.SECONDS));
		panel.loadUserFile(tsunami3d, EFormat.AUTO);
		panel.loadUserFile(abbn, EFormat.ABBN);

		// The chooser added sample.abbn, case3d_SENS.gz went above it, and loading sample.abbn
		// again added no second node, leaving two children in that order.
		assertEquals(2, root().getChildCount());
		assertEquals("case3d_SENS.gz", root().getChildAt(0).toString());
		assertEquals("sample.abbn", root().getChildAt(1).toString());
		assertEquals(String.valueOf(EFormat.ABBN), settings.getString("sensitivities.user_file.last_format"));
	}

	@Test
	public void expandingAFileShowsItsIsotopesInEveryFormat() throws Exception {
		File binary = tmp.newFile("sample1d_SENB.dat");
		// Converts the SDF sample to the binary format so that every format is loaded once.
		BinarySensitivityIO.write(BinarySensitivityConverter.convert(Samples.file("sample1d.sdf")), binary);
		File[] files = { Samples.file("sample.abbn"), Samples.file("sample1d.sdf"), Samples.gzip("case3d_SENS", tmp.getRoot()),
				Samples.file("sample_mcnp.out"), Samples.gzip("sample_sens.sg33", tmp.getRoot()), binary };
		// Parallel to files: the label expected as the first isotope of each file, in that file's
		// own case.
		String[] firstIsotopes = { "U238", "h-1", "h-1", "h-1", "keff", "u-235" };
		for (File file : files) {
			panel.loadUserFile(file, EFormat.AUTO);
		}
		for (int i = 0; i < files.length; i++) {
			TreeNode fileNode = expand(files[i].getName());
			assertEquals(files[i].getName(), firstIsotopes[i], fileNode.getChildAt(0).toString());
			assertTrue(fileNode.getChildAt(0).getChildCount() > 0);
		}
	}

	@Test
	public void aFileOfAnotherFormatShowsItsErrorAndStaysClosed() throws Exception {
		panel.loadUserFile(Samples.file("sample.abbn"), EFormat.TSUNAMI3D);
		// Submitted before expanding because the parse, and so its error dialog, comes with the
		// expansion.
		Future<String> message = Screens.answerNextDialog(dialogs, null);
		TreeNode fileNode = expand("sample.abbn");
		// The ABBN text fails as TSUNAMI3D on its second line; the node then gets no children and
		// is left collapsed.
		assertEquals("Cannot parse line 2", message.get(10, TimeUnit.SECONDS));
		assertEquals(0, fileNode.getChildCount());
		assertFalse(tree.isExpanded(new TreePath(new Object[] { root(), fileNode })));
	}

	// --- Plot ---

	@Test
	public void tickingAProfilePlotsItAndUntickingRemovesIt() throws Exception {
		loadAbbn();
		tick("U235", "FISSION");
		XYDataset dataset = plot().getDataset(0);
		assertTrue(dataset instanceof SensitivityXYDataset);
		// 31 items for this profile; the overlay ends with its total, 0.465000.
		assertEquals(31, dataset.getItemCount(0));
		assertTrue(((SensitivityXYDataset) dataset).getOverlayText().endsWith(": 0.465000"));
		assertEquals("Energy (eV)", plot().getDomainAxis().getLabel());
		assertEquals("Sensitivity", plot().getRangeAxis().getLabel());

		// A second click on the same row unticks it and removes the curve.
		tick("U235", "FISSION");
		assertEquals(0, datasets().size());
	}

	@Test
	public void aProfileWithoutDataSaysSo() throws Exception {
		loadAbbn();
		Future<String> message = Screens.answerNextDialog(dialogs, null);
		// FE has a FISSION node but no data, so a message is shown and nothing is plotted.
		tick("FE", "FISSION");
		assertTrue(message.get(10, TimeUnit.SECONDS).startsWith("No data to plot"));
		assertEquals(0, datasets().size());
	}

	// --- Representation, energy groups ---

	@Test
	public void aRepresentationChangeRecomputesEveryCurve() throws Exception {
		loadAbbn();
		tick("U235", "FISSION");
		tick("U238", "FISSION");
		select(Representation.TOTAL_WITHIN_BIN);
		double[][] totals = { ys(datasets().get(0)), ys(datasets().get(1)) };
		select(Representation.PER_UNIT_ENERGY);
		for (int d = 0; d < 2; d++) {
			XYDataset perEnergy = datasets().get(d);
			for (int i = 0; i < perEnergy.getItemCount(0) - 1; i++) {
				// Energies descend along the series, so x at i minus x at i+1 is the positive
				// width of bin i; per-energy values must equal the bin totals divided by that
				// width, within a relative 1e-12.
				double width = perEnergy.getXValue(0, i) - perEnergy.getXValue(0, i + 1);
				assertEquals(totals[d][i] / width, perEnergy.getYValue(0, i), 1e-12 * Math.abs(totals[d][i] / width));
			}
		}
		// The table has one energy column plus one column per curve, here two.
		assertEquals(2, tableModel().getColumnCount() - 1);
	}

	@Test
	public void anEnergyGroupsChoiceRegroupsTheCurves() throws Exception {
		loadAbbn();
		select(Representation.TOTAL_WITHIN_BIN);
		tick("U235", "FISSION");
		// The groups combo is found by its first item, "<original>".
		JComboBox<?> groups = Screens.find(panel, JComboBox.class, "<original>");
		groups.setSelectedIndex(2);
		assertEquals("ABBN-93 299 groups (constructed)", String.valueOf(groups.getSelectedItem()));
		XYDataset regrouped = datasets().get(0);
		// 299 groups give 300 items, one more than the groups; the 299 values from ys still sum to
		// the original total 0.465 in TOTAL_WITHIN_BIN.
		assertEquals(300, regrouped.getItemCount(0));
		double total = 0;
		for (double y : ys(regrouped)) {
			total += y;
		}
		assertEquals(0.465, total, 1e-9);

		groups.setSelectedIndex(0);
		// Index 0 brings back the original 31 items.
		assertEquals(31, datasets().get(0).getItemCount(0));
	}

	// --- Table, comparison, style, clear ---

	@Test
	public void theTableCardHoldsThePlottedCurves() throws Exception {
		loadAbbn();
		tick("U235", "FISSION");
		tick("U235", "CAPTURE");
		Screens.find(panel, AbstractButton.class, "Table").doClick();
		assertEquals(PlotsPanel.CARD_DISPLAY_TABLE, panel.getVisibleDisplayCard());
		// The table's grandparent is the container the Table card shows, while the chart panel is
		// hidden.
		assertTrue(Screens.find(panel, JTable.class, null).getParent().getParent().isVisible());
		assertFalse(Screens.find(panel, ChartPanel.class, null).isVisible());
		// One energy column plus two curves, with one row per item of the 31-item curves.
		assertEquals(3, tableModel().getColumnCount());
		assertEquals(31, tableModel().getRowCount());
		// Curve column names span more than one line.
		assertTrue(tableModel().getColumnName(1).contains("\n"));
	}

	/** A regrouping onto the union of the plotted bounds gives new datasets on the same rows. */
	@Test
	public void theTableReadsTheNewDatasetsOnTheSameRows() {
		SensitivityPlotPath path = new SensitivityPlotPath(new PlotOrigin<String>(new File("a_SENB.dat"), EFormat.BINARY), EFormat.BINARY);
		BinarySensitivityPlotId<SensitivityPlotPath> a = new BinarySensitivityPlotId<>(path, new ProfileId("u-235", "fission"));
		BinarySensitivityPlotId<SensitivityPlotPath> b = new BinarySensitivityPlotId<>(path, new ProfileId("u-238", "fission"));
		XYDatasetsTableModel<SensitivityPlotPath> model = new XYDatasetsTableModel<>();
		// Curve a has bounds 3, 2, 1 and curve b only 3 and 1; their union is 3, 2, 1.
		model.addXYDataset(a, dataset(new double[] { 3, 2, 1 }, new double[] { 30, 20, 10 }));
		model.addXYDataset(b, dataset(new double[] { 3, 1 }, new double[] { 300, 100 }));
		Map<PlotId<SensitivityPlotPath>, XYDataset> regrouped = new LinkedHashMap<>();
		regrouped.put(a, dataset(new double[] { 3, 2, 1 }, new double[] { 31, 21, 11 }));
		regrouped.put(b, dataset(new double[] { 3, 2, 1 }, new double[] { 301, 201, 101 }));
		model.refreshXYDatasets(regrouped);
		// After the refresh both curves are read on the same three rows in ascending energy: row 0
		// holds x 1 with 11 and 101, row 2 holds x 3 with 31 and 301.
		assertEquals(3, model.getRowCount());
		for (int row = 0; row < 3; row++) {
			assertEquals(row + 1.0, model.getValueAt(row, 0));
			assertEquals(10.0 * row + 11, model.getValueAt(row, 1));
			assertEquals(100.0 * row + 101, model.getValueAt(row, 2));
		}
	}

	private static XYDataset dataset(double[] xs, double[] ys) {
		DefaultXYDataset dataset = new DefaultXYDataset();
		// DefaultXYDataset takes x values in row 0 and y values in row 1.
		dataset.addSeries("s", new double[][] { xs, ys });
		return dataset;
	}

	@Test
	public void ratioAndDifferenceCombineExactlyTwoCurves() throws Exception {
		loadAbbn();
		select(Representation.TOTAL_WITHIN_BIN);
		tick("U235", "FISSION");
		tick("U238", "FISSION");
		double[] a = ys(datasets().get(0));
		double[] b = ys(datasets().get(1));

		Screens.find(panel, JRadioButton.class, "Ratio").doClick();
		// With exactly two curves, Ratio replaces them by one XYCombinedDataset; item 3 holds a[3]
		// / b[3].
		assertEquals(1, datasets().size());
		assertTrue(datasets().get(0) instanceof XYCombinedDataset);
		assertEquals(a[3] / b[3], datasets().get(0).getYValue(0, 3), 1e-12);

		Screens.find(panel, JRadioButton.class, "Difference").doClick();
		assertEquals(a[3] - b[3], datasets().get(0).getYValue(0, 3), 1e-12);

		// Any other number of curves is shown as it is.
		tick("U235", "CAPTURE");
		assertEquals(3, datasets().size());

		Screens.find(panel, JRadioButton.class, "No comparison").doClick();
		tick("U235", "CAPTURE");
		// Back to No comparison and two curves, the original values return unchanged, checked with
		// zero tolerance.
		assertArrayEquals(a, ys(datasets().get(0)), 0);
		assertArrayEquals(b, ys(datasets().get(1)), 0);
	}

	@Test
	public void linesWidthAndBlackAndWhiteRestyleTheCurves() throws Exception {
		loadAbbn();
		tick("U235", "FISSION");
		tick("U235", "CAPTURE");
		// Width 3 applies to every plotted renderer, and Black & white paints each series black.
		Screens.find(panel, JSpinner.class, null).setValue(3d);
		Screens.find(panel, AbstractButton.class, "Black & white").doClick();
		for (int i = 0; i < 2; i++) {
			XYItemRenderer renderer = plot().getRenderer(i);
			assertEquals(Color.BLACK, renderer.getSeriesPaint(0));
			assertEquals(3f, ((BasicStroke) renderer.getSeriesStroke(0)).getLineWidth(), 0f);
		}
		// The second renderer's stroke carries a dash array, unlike a plain solid stroke.
		assertTrue(((BasicStroke) plot().getRenderer(1).getSeriesStroke(0)).getDashArray() != null);
	}

	@Test
	public void clearRemovesThePlottedDataAndUnticksTheTree() throws Exception {
		loadAbbn();
		tick("U235", "FISSION");
		tick("U238", "CAPTURE");
		Screens.find(panel, AbstractButton.class, "Clear").doClick();
		assertEquals(0, datasets().size());
		// Only the energy column remains once every curve is gone.
		assertEquals(1, tableModel().getColumnCount());
		assertTrue(((SelectionTreeModel<?, ?>) tree.getModel()).getSelectedCheckBoxTreeNodes().isEmpty());
	}

	// --- Save As, settings ---

	@Test
	public void saveAsWritesThePngOrPdfChosenInTheChooser() throws Exception {
		loadAbbn();
		tick("U235", "FISSION");
		for (String format : new String[] { "PNG", "PDF" }) {
			// Given without extension; the file is written as chart.png or chart.pdf after the
			// format ticked in the chooser's accessory.
			File target = new File(tmp.getRoot(), "chart");
			Future<String> chooser = Screens.answerNextDialog(dialogs, fc -> {
				Screens.find((Container) fc.getAccessory(), JRadioButton.class, format).setSelected(true);
				fc.setSelectedFile(target);
			});
			// Called with a null event, as the File menu item of the frame's test reaches the same
			// chooser.
			panel.getSaveAsAction().actionPerformed(null);
			assertEquals("chooser", chooser.get(10, TimeUnit.SECONDS));
			File saved = new File(tmp.getRoot(), "chart." + format.toLowerCase());
			assertTrue(saved.isFile());
			if ("PNG".equals(format)) {
				// The PNG is ChartPanel.DEFAULT_WIDTH pixels wide; the PDF is recognised by its
				// "%PDF" header.
				assertEquals(ChartPanel.DEFAULT_WIDTH, ImageIO.read(saved).getWidth());
			} else {
				assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("%PDF"));
			}
		}
	}

	@Test
	public void thePanelSettingsAreRestoredByTheNextPanel() throws Exception {
		select(Representation.PER_UNIT_ENERGY);
		// Index 1 of the groups combo is a choice whose bounds number 31, as the next panel
		// reports.
		Screens.find(panel, JComboBox.class, "<original>").setSelectedIndex(1);
		Screens.find(panel, AbstractButton.class, "Table").doClick();
		Screens.find(panel, JSpinner.class, null).setValue(2d);
		Screens.find(panel, JRadioButton.class, "Difference").doClick();
		// Writes the choices to settings; the second panel reads them when it is built.
		panel.storeSettings();

		SensitivityPlotsPanel next = new SensitivityPlotsPanel(null);
		assertEquals(Representation.PER_UNIT_ENERGY, next.getCurrentRepresentation());
		assertEquals(31, next.getCurrentEnergyGroups().getBounds().length);
		assertEquals(PlotsPanel.CARD_DISPLAY_TABLE, next.getVisibleDisplayCard());
		assertEquals(2f, next.getPlotsStrokeWidth(), 0f);
		assertTrue(Screens.find(next, JRadioButton.class, "Difference").isSelected());
	}

	// --- helpers ---

	private void loadAbbn() {
		panel.loadUserFile(Samples.file("sample.abbn"), EFormat.AUTO);
	}

	private CheckBoxTreeNode root() {
		return (CheckBoxTreeNode) tree.getModel().getRoot();
	}

	/**
	 * Follows labels down from the root by each node's toString, expanding every step; an unknown
	 * label fails the test with that label as message.
	 */
	private TreeNode expand(String... labels) {
		TreeNode node = root();
		List<Object> path = new ArrayList<>();
		path.add(node);
		for (String label : labels) {
			TreeNode child = null;
			for (int i = 0; i < node.getChildCount() && child == null; i++) {
				child = label.equals(node.getChildAt(i).toString()) ? node.getChildAt(i) : null;
			}
			assertNotNull(label, child);
			node = child;
			path.add(node);
			tree.expandPath(new TreePath(path.toArray()));
		}
		return node;
	}

	/** Clicks the row of a profile of the ABBN sample, as the user ticks it. */
	private void tick(String isotope, String profile) {
		// Expanding first lays out the row so that getPathBounds returns its place.
		TreeNode node = expand("sample.abbn", isotope, profile);
		List<Object> path = new ArrayList<>();
		// Rebuilds the path from the node up to the root, prepending each parent.
		for (TreeNode n = node; n != null; n = n.getParent()) {
			path.add(0, n);
		}
		Rectangle bounds = tree.getPathBounds(new TreePath(path.toArray()));
		// Presses button 1 five pixels inside the row's left edge at half its height.
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, bounds.x + 5, bounds.y + bounds.height / 2, 1, false, MouseEvent.BUTTON1));
	}

	private void select(Representation representation) {
		// The representation combo is found by its first item, PER_UNIT_LETHARGY.
		Screens.find(panel, JComboBox.class, String.valueOf(Representation.PER_UNIT_LETHARGY)).setSelectedItem(representation);
	}

	private XYPlot plot() {
		return Screens.find(panel, ChartPanel.class, null).getChart().getXYPlot();
	}

	private List<XYDataset> datasets() {
		List<XYDataset> result = new ArrayList<>();
		// Skips empty dataset slots, so the list holds only the curves now plotted.
		for (int i = 0; i < plot().getDatasetCount(); i++) {
			if (plot().getDataset(i) != null) {
				result.add(plot().getDataset(i));
			}
		}
		return result;
	}

	private XYDatasetsTableModel<?> tableModel() {
		return (XYDatasetsTableModel<?>) Screens.find(panel, JTable.class, null).getModel();
	}

	private static double[] ys(XYDataset dataset) {
		// Leaves out the last item, so a curve of 31 items gives 30 values and the 300-item
		// regrouping gives 299, one per group.
		double[] ys = new double[dataset.getItemCount(0) - 1];
		for (int i = 0; i < ys.length; i++) {
			ys[i] = dataset.getYValue(0, i);
		}
		return ys;
	}
}
