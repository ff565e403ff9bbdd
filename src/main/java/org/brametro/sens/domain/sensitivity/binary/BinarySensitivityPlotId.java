/*
 * Names one binary-sensitivity plot by pairing a plot path with a profile id. Equality and hashing
 * use both parts, and ordering uses both after the base comparison, so two ids with the same path
 * but different profiles are distinct keys.
 */
package org.brametro.sens.domain.sensitivity.binary;

import org.brametro.sens.domain.PlotPath;
import org.brametro.sens.domain.sensitivity.SensitivityPlotId;

public class BinarySensitivityPlotId<PLOTPATH extends PlotPath> extends SensitivityPlotId<PLOTPATH> {

  private final BinarySensitivity.ProfileId profileId;

  public BinarySensitivityPlotId(PLOTPATH plotPath, BinarySensitivity.ProfileId profileId) {
    super(plotPath);
    if (profileId == null)
      throw new NullPointerException("profileId is null");
    this.profileId = profileId;
  }

  @Override
  protected int getSortOrder() {
    // Every instance returns the same value, so this cannot tell two binary ids apart; compareTo
    // breaks such ties on profileId.
    return 5;
  }

  public BinarySensitivity.ProfileId getProfileId() {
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
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // instanceof ignores the type argument, so ids whose paths have different PLOTPATH types are
    // still compared by value.
    if (!(obj instanceof BinarySensitivityPlotId))
      return false;
    BinarySensitivityPlotId<?> other = (BinarySensitivityPlotId<?>) obj;
    if (!plotPath.equals(other.plotPath))
      return false;
    if (!profileId.equals(other.profileId))
      return false;
    return true;
  }

  @Override
  public int compareTo(SensitivityPlotId<PLOTPATH> o) {
    int r = super.compareToImpl(o);
    if (r != 0)
      return r;
    // Reached only when the base comparison ties. The argument must then be a
    // BinarySensitivityPlotId, or this cast throws ClassCastException.
    BinarySensitivityPlotId<?> other = (BinarySensitivityPlotId<?>) o;
    return profileId.compareTo(other.profileId);
  }

  @Override
  public String toString() {
    // Single-line form: path, reaction id and isotope id, separated by spaces.
    StringBuilder sb = new StringBuilder();
    sb.append(plotPath);
    sb.append(' ');
    sb.append(profileId.getReactionIdStr());
    sb.append(' ');
    sb.append(profileId.getIsotopeIdStr());
    return sb.toString();
  }
  
  @Override
  public String toMultiLineString() {
    // Same three parts as toString, but each part is on its own line.
    StringBuilder sb = new StringBuilder();
    sb.append(plotPath.toMultiLineString());
    sb.append('\n');
    sb.append(profileId.getReactionIdStr());
    sb.append('\n');
    sb.append(profileId.getIsotopeIdStr());
    return sb.toString();
  }

}
