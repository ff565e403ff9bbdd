package org.brametro.sens.domain.sensitivity.mcnp;

import java.util.List;

/**
 * One MCNP sensitivity profile as read by MCNPFileParser: sensitivities and their absolute
 * uncertainties, energy bounds, cosine bounds (angular profiles only, null otherwise) and the line
 * that ended the section, which may be the next profile header.
 */
public class MCNPSens {

  private final List<Double> sensitivities;
  private final List<Double> deltaSensitivities;
  private final List<Double> eValues;
  private final List<Double> cosValues;
  private final String line;

  /**
   * The lists are kept by reference, not copied.
   */
  public MCNPSens( List<Double> sensitivities, List<Double> deltaSensitivities, List<Double> eValues, List<Double> cosValues, String line ) {
    this.sensitivities = sensitivities;
    this.deltaSensitivities = deltaSensitivities;
    this.eValues = eValues;
    this.cosValues = cosValues;
    this.line = line;
  }

  public List<Double> getSensitivities() {
    return sensitivities;
  }

  public List<Double> getDeltaSensitivities() {
    return deltaSensitivities;
  }

  /**
   * @return the energy bounds, one more than the number of groups
   */
  public List<Double> getEValues() {
    return eValues;
  }

  /**
   * @return the cosine bounds, one more than the number of cosine bins, or null
   */
  public List<Double> getCosValues() {
    return cosValues;
  }

  /**
   * @return the line read last, which may be the next profile header
   */
  public String getLine() {
    return line;
  }
}
