/*
 * Identifies a plot by its plot path together with a profile id, so the same profile under two
 * paths gives two distinct ids. Equality and hashing combine both parts. Ordering first defers to
 * the superclass comparison and compares profile ids only on a tie. Both string forms show the
 * sensitivity, the isotope, and whichever of the zone and material numbers is non-null.
 */
package org.brametro.sens.domain.sensitivity.tsunami1d;

import org.brametro.sens.domain.PlotPath;
import org.brametro.sens.domain.sensitivity.SensitivityPlotId;

public class Tsunami1DSensitivityPlotId<PLOTPATH extends PlotPath> extends SensitivityPlotId<PLOTPATH> {
	private final Tsunami1DFile.ProfileId profileId;

	public Tsunami1DSensitivityPlotId(PLOTPATH plotPath, Tsunami1DFile.ProfileId profileId) {
		super(plotPath);
		// The check is made up front because hashCode, equals, compareTo and both toString methods
		// dereference profileId without a guard.
		if (profileId == null) {
			throw new NullPointerException("profileId is null");
		}
		this.profileId = profileId;
	}

	@Override
	protected int getSortOrder() {
		return 2;
	}

	public Tsunami1DFile.ProfileId getProfileId() {
		return profileId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + plotPath.hashCode();
		result = prime * result + profileId.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The instanceof test also accepts subclasses, and it ignores the generic path type.
		if (!(obj instanceof Tsunami1DSensitivityPlotId)) {
			return false;
		}
		Tsunami1DSensitivityPlotId<?> other = (Tsunami1DSensitivityPlotId<?>) obj;
		if (!plotPath.equals(other.plotPath)) {
			return false;
		}
		if (!profileId.equals(other.profileId)) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(SensitivityPlotId<PLOTPATH> o) {
		int r = super.compareToImpl(o);
		if (r != 0) {
			return r;
		}
		// This is reached only when compareToImpl returns 0; the cast then needs o to be a
		// Tsunami1DSensitivityPlotId, otherwise it throws ClassCastException.
		Tsunami1DSensitivityPlotId<?> other = (Tsunami1DSensitivityPlotId<?>) o;
		return profileId.compareTo(other.profileId);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(plotPath);
		sb.append(' ');
		sb.append(profileId.getSensitivityName());
		sb.append(' ');
		sb.append(profileId.getIsotopeName());
		if (profileId.getZoneNumber() != null) {
			sb.append(" zone #").append(profileId.getZoneNumber());
		}
		if (profileId.getMaterialNumber() != null) {
			sb.append(" material #").append(profileId.getMaterialNumber());
		}
		return sb.toString();
	}

	@Override
	public String toMultiLineString() {
		StringBuilder sb = new StringBuilder();
		sb.append(plotPath.toMultiLineString());
		sb.append('\n');
		sb.append(profileId.getSensitivityName());
		sb.append('\n');
		sb.append(profileId.getIsotopeName());
		if (profileId.getZoneNumber() != null) {
			sb.append("\nzone #").append(profileId.getZoneNumber());
		}
		if (profileId.getMaterialNumber() != null) {
			sb.append("\nmaterial #").append(profileId.getMaterialNumber());
		}
		return sb.toString();
	}
}
