/*
 * Turns one profile of a BinarySensitivity into a SensitivityPlot. It looks up the profile by the
 * plot id and pads its stored values to the full group count. GroupCalculations then regroups the
 * values onto the requested energy groups, representation and normalization. The profile's
 * energy-integrated coefficient is attached to the plot. When deltas are stored, the plot also
 * gets min/max bands and a coefficient standard deviation; otherwise it gets values only.
 */
package org.brametro.sens.domain.sensitivity.binary;

import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.GroupCalculations;
import org.brametro.sens.domain.PlotProducer;
import org.brametro.sens.domain.sensitivity.EnergyIntegratedCoefficients;
import org.brametro.sens.domain.sensitivity.SensitivityPlot;

public class BinarySensitivityPlotProducer implements PlotProducer {

  private final BinarySensitivityPlotId<?> plotId;
  private final BinarySensitivity binarySensitivity;

  public BinarySensitivityPlotProducer(BinarySensitivityPlotId<?> plotId,
      BinarySensitivity binarySensitivity) {
    this.plotId = plotId;
    this.binarySensitivity = binarySensitivity;
  }

  @Override
  public SensitivityPlot getPlot(EnergyGroups energyGroups, Representation representation,
      Normalization normalization) {
    BinarySensitivity.Profile profile = binarySensitivity.getProfile(plotId.getProfileId());
    double[] xs = binarySensitivity.getEValues();
    // The energies are group boundaries, so four boundaries give three groups.
    int nbGroups = xs.length - 1;
    double[] nonZeroHighYs = profile.getSens();
    double[] nonZeroHighDys = profile.getDeltas();
    // A null delta array selects the values-only branch below.
    boolean hasDeltas = nonZeroHighDys != null;
    // stored arrays may be truncated after the last non-zero value; pad them with zeros
    double[] ys = new double[nbGroups];
    double[] dys = hasDeltas ? new double[nbGroups] : null;
    // Example with 3 groups: stored [0.2, 0.1] becomes ys [0.2, 0.1, 0.0]. A stored array longer
    // than nbGroups makes arraycopy throw IndexOutOfBoundsException.
    System.arraycopy(nonZeroHighYs, 0, ys, 0, nonZeroHighYs.length);
    if (hasDeltas)
      System.arraycopy(nonZeroHighDys, 0, dys, 0, nonZeroHighDys.length);
    // The coefficient comes straight from the profile id, so the regrouping choices do not affect
    // it.
    EnergyIntegratedCoefficients ei = binarySensitivity.getEnergyIntegratedCoefficients(plotId.getProfileId());
    if (hasDeltas) {
      // This overload also returns per-group lower and upper bounds derived from dys, which feed
      // the plot's uncertainty band.
      GroupCalculations.GroupDataUncertainties gd = GroupCalculations.computeGroupData(xs, ys, dys,
          energyGroups, representation, normalization);
      return new SensitivityPlot(plotId,
          gd.getXs(), gd.getYs(), gd.getYMins(), gd.getYMaxs(),
          ei.getSensitivityCoeff(), ei.getSensitivityCoeffStdDev(), null);
    } else {
      GroupCalculations.GroupData gd = GroupCalculations.computeGroupData(xs, ys, energyGroups,
          representation, normalization);
      return new SensitivityPlot(plotId,
          gd.getXs(), gd.getYs(),
          ei.getSensitivityCoeff(), null);
    }
  }

}
