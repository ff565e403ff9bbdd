/*
 * Identifies the plot of one ABBN profile as a plot path plus a reaction and an isotope code.
 * Equality, hashing and display all use these three values. Ordering first defers to the base
 * class through compareToImpl and its sort rank, then compares reaction order and finally isotope
 * code.
 */
package org.brametro.sens.domain.sensitivity.abbn;

import org.brametro.sens.domain.PlotPath;
import org.brametro.sens.domain.sensitivity.SensitivityPlotId;

/**
 * Plot ID specific to ABBN format sensitivity files.
 */
public class AbbnSensitivityPlotId<PLOTPATH extends PlotPath> extends SensitivityPlotId<PLOTPATH> {

	public AbbnSensitivityPlotId(PLOTPATH plotPath, AbbnSensitivityFile.ESensitivityData sensitivityData, String isotopeCode) {
		super(plotPath);

		// Nulls are rejected here, so hashCode, equals and compareTo can dereference both fields
		// freely.
		if(sensitivityData == null)
			throw new NullPointerException("sensitivityData is null");		
		if(isotopeCode == null)
			throw new NullPointerException("isotopeCode is null");
		
		this.sensitivityData = sensitivityData;
		this.isotopeCode = isotopeCode;
	}

	@Override
	protected int getSortOrder() {
		// This is the fixed rank this type reports to the base class comparison.
		return 1;
	}

	public AbbnSensitivityFile.ESensitivityData getSensitivityData() {
		return sensitivityData;
	}

	public String getIsotopeCode() {
		return isotopeCode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + super.plotPath.hashCode();
		result = prime * result + sensitivityData.hashCode();
		result = prime * result + isotopeCode.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof AbbnSensitivityPlotId)) return false;
		AbbnSensitivityPlotId<?> other = (AbbnSensitivityPlotId<?>) obj;
		// The plot path is compared first, then the reaction, then the isotope code, matching the
		// fields used in hashCode.
		if (!plotPath.equals(other.plotPath)) return false;
		if (!sensitivityData.equals(other.sensitivityData)) return false;
		if (!isotopeCode.equals(other.isotopeCode)) return false;
		return true;
	}

	@Override
	public int compareTo(SensitivityPlotId<PLOTPATH> o) {
		int result = super.compareToImpl(o);
		if(result != 0) return result;

		// The cast assumes that a zero from the base comparison means o is also an
		// AbbnSensitivityPlotId; any other type throws ClassCastException here.
		AbbnSensitivityPlotId<?> other = (AbbnSensitivityPlotId<?>) o;

		// Reactions compare by enum declaration order, so FISSION sorts before CAPTURE.
		result = sensitivityData.compareTo(other.sensitivityData);
		if(result != 0) return result;

		return isotopeCode.compareTo(other.isotopeCode);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(plotPath);
		sb.append(' ');
		sb.append(sensitivityData);
		sb.append(' ');
		sb.append(isotopeCode);
		return sb.toString();
	}

	@Override
	public String toMultiLineString() {
		// Holds the same three parts as toString, one per line.
		StringBuilder sb = new StringBuilder();
		sb.append(plotPath.toMultiLineString());
		sb.append('\n');
		sb.append(sensitivityData);
		sb.append('\n');
		sb.append(isotopeCode);
		return sb.toString();
	}


	private final AbbnSensitivityFile.ESensitivityData sensitivityData;
	private final String isotopeCode;

}
