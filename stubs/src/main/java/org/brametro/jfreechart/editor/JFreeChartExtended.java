/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.jfreechart.editor;

import org.jfree.chart.editor.ChartEditorManager;
import org.jfree.chart.editor.DefaultChartEditorFactory;

/**
 * Installs the chart editor opened by the "Properties..." entry of a chart panel's popup menu.
 * This replacement installs JFreeChart's standard editor.
 */
public final class JFreeChartExtended {

	private JFreeChartExtended() {
	}

	/**
	 * Installs the chart editor for all chart panels.
	 */
	public static void install() {
		ChartEditorManager.setChartEditorFactory(new DefaultChartEditorFactory());
	}
}
