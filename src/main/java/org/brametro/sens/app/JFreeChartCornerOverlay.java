/*
 * Draws a stack of text lines in black at the top-left corner of a chart panel's data area,
 * stepping down one font line height per entry, and restores the previous colour afterwards.
 * Callers fill the list with addLine, which drops null and blank strings, and empty it with
 * clearLines. The list is read again on every paint.
 */
package org.brametro.sens.app;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.panel.AbstractOverlay;
import org.jfree.chart.panel.Overlay;

public class JFreeChartCornerOverlay extends AbstractOverlay implements Overlay {
	private List<String> lines = new ArrayList<>();

	public JFreeChartCornerOverlay() {
	}

	public void clearLines() {
		lines.clear();
	}

	public void addLine(String line) {
		if (line == null) {
			return;
		}
		// Whitespace-only strings are rejected as well as empty ones, so every stored line draws
		// something visible.
		if (line.trim().length() <= 0) {
			return; // no blank lines
		}
		lines.add(line);
	}

	@Override
	public void paintOverlay(Graphics2D g2, ChartPanel chartPanel) {
		Color savedColor = g2.getColor();

		Rectangle2D dataArea = chartPanel.getScreenDataArea();
		Font font = g2.getFont();
		FontMetrics fm = g2.getFontMetrics(font);
		int fontAscent = fm.getAscent();
		int fontHeight = fm.getHeight();
		g2.setColor(Color.black);

		float margin = 10;
		// The baseline starts one ascent plus the margin below the data area's top, so the first
		// line's glyphs sit fully inside it. For example, minY 50 and ascent 12 give a baseline of
		// 72.
		float y = (float) dataArea.getMinY() + fontAscent + margin;
		for (String line : lines) {
			g2.drawString(line, (float) dataArea.getMinX() + margin, y);
			y += fontHeight;
		}

		g2.setColor(savedColor);
	}

}
