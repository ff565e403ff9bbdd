package org.brametro.sens.domain.sensitivity;

import org.brametro.sens.domain.PlotOrigin;
import org.brametro.sens.domain.PlotPath;

/**
 * Path of a sensitivity plot: the origin (a user file) and the format its content is read with.
 */
public class SensitivityPlotPath extends PlotPath {

	private final PlotOrigin<String> plotOrigin;
	private final EFormat format;

	public SensitivityPlotPath(PlotOrigin<String> plotOrigin, EFormat format) {
		if (plotOrigin == null)
			throw new NullPointerException("plotOrigin is null");
		if (format == null)
			throw new NullPointerException("format is null");
		this.plotOrigin = plotOrigin;
		this.format = format;
	}

	@Override
	public PlotOrigin<String> getPlotOrigin() {
		return plotOrigin;
	}

	public EFormat getFormat() {
		return format;
	}

	@Override
	public int hashCode() {
		return plotOrigin.hashCode() * 31 + format.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SensitivityPlotPath))
			return false;
		SensitivityPlotPath other = (SensitivityPlotPath) obj;
		return plotOrigin.equals(other.plotOrigin) && format.equals(other.format);
	}

	/**
	 * Orders by origin, then by format. The other path must also be a SensitivityPlotPath.
	 */
	@Override
	public int compareTo(PlotPath o) {
		SensitivityPlotPath other = (SensitivityPlotPath) o;
		int r = plotOrigin.compareTo(other.plotOrigin);
		if (r != 0)
			return r;
		return format.compareTo(other.format);
	}

	/**
	 * The origin's text, e.g. the user file name.
	 */
	@Override
	public String toString() {
		return plotOrigin.toString();
	}

	@Override
	public String toMultiLineString() {
		return plotOrigin.toString();
	}
}
