/*
 * Represents one sensitivity plot as a plot path plus a 3D profile id, and supplies equality,
 * hashing, ordering and text forms built from these two parts. The constructor passes the path to
 * the base class and keeps the profile id. compareTo lets the base comparison decide first and
 * uses the profile id order only on a tie. toString gives a single-line label, and
 * toMultiLineString gives the same parts one per line.
 */
package org.brametro.sens.domain.sensitivity.tsunami3d;

import org.brametro.sens.domain.PlotPath;
import org.brametro.sens.domain.sensitivity.SensitivityPlotId;

/**
 * Identity is the plot path plus the 3D profile id, used consistently by equals, hashCode and
 * compareTo. MCNP outputs, parsed into a Tsunami3DFile, use this id too.
 */
public class Tsunami3DSensitivityPlotId<PLOTPATH extends PlotPath> extends SensitivityPlotId<PLOTPATH> {
    private final Tsunami3DFile.ProfileId profileId;

    public Tsunami3DSensitivityPlotId(PLOTPATH plotPath, Tsunami3DFile.ProfileId profileId) {
        super(plotPath);
        // Checked up front because equals, hashCode and compareTo dereference profileId without
        // null checks.
        if (profileId == null) {
            throw new NullPointerException("profileId is null");
        }
        this.profileId = profileId;
    }

    @Override
    protected int getSortOrder() {
        return 3;
    }

    public Tsunami3DFile.ProfileId getProfileId() {
        return profileId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses the same two fields that equals compares, so ids that are equal always
        // hash alike.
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
        // instanceof accepts subclasses as well, and the erased PLOTPATH parameter is not checked,
        // so only the two fields decide equality.
        if (!(obj instanceof Tsunami3DSensitivityPlotId)) {
            return false;
        }
        Tsunami3DSensitivityPlotId<?> other = (Tsunami3DSensitivityPlotId<?>) obj;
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
        // Profile ids only break ties left by the base comparison.
        int r = super.compareToImpl(o);
        if (r != 0) {
            return r;
        }
        // Reached only when the base comparison ties, so o is a Tsunami3DSensitivityPlotId too.
        Tsunami3DSensitivityPlotId<?> other = (Tsunami3DSensitivityPlotId<?>) o;
        return profileId.compareTo(other.profileId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(plotPath);
        // The sensitivity name is written before the isotope name, for example "<path> total u-235
        // material #3" for material 3 with no unit or region.
        sb.append(' ');
        sb.append(profileId.getSensitivityName());
        sb.append(' ');
        sb.append(profileId.getIsotopeName());
        // Unit, material and region are each optional, in the order of the tree labels.
        if (profileId.getUnitNumber() != null) {
            sb.append(" unit #").append(profileId.getUnitNumber());
        }
        if (profileId.getMaterialNumber() != null) {
            sb.append(" material #").append(profileId.getMaterialNumber());
        }
        if (profileId.getRegionNumber() != null) {
            sb.append(" region #").append(profileId.getRegionNumber());
        }
        return sb.toString();
    }

    @Override
    public String toMultiLineString() {
        StringBuilder sb = new StringBuilder();
        // There is no trailing newline: each part after the path starts with its own '\n', so an
        // id with no optional numbers yields the path lines, then the sensitivity line, then the
        // isotope line.
        sb.append(plotPath.toMultiLineString());
        sb.append('\n');
        sb.append(profileId.getSensitivityName());
        sb.append('\n');
        sb.append(profileId.getIsotopeName());
        if (profileId.getUnitNumber() != null) {
            sb.append("\nunit #").append(profileId.getUnitNumber());
        }
        if (profileId.getMaterialNumber() != null) {
            sb.append("\nmaterial #").append(profileId.getMaterialNumber());
        }
        if (profileId.getRegionNumber() != null) {
            sb.append("\nregion #").append(profileId.getRegionNumber());
        }
        return sb.toString();
    }
}
