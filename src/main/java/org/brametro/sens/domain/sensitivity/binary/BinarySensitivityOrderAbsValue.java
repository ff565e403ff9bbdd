/*
 * Orders profile ids by the absolute energy-integrated sensitivity coefficient that the held
 * BinarySensitivity reports for each, ascending or descending as chosen at construction.
 */
package org.brametro.sens.domain.sensitivity.binary;

import org.brametro.sens.domain.sensitivity.EnergyIntegratedCoefficients;

public class BinarySensitivityOrderAbsValue extends BinarySensitivityOrder {

    public static final long serialVersionUID = 6000288198160566614L;
    
    private final boolean increasing;

    public BinarySensitivityOrderAbsValue(BinarySensitivity bs, boolean increasing) {
        super(bs);
        this.increasing = increasing;
    }

    @Override
    public int compare(BinarySensitivity.ProfileId o1, BinarySensitivity.ProfileId o2) {
        // Coefficients are looked up afresh for both ids on every comparison.
        EnergyIntegratedCoefficients ei1 = bs.getEnergyIntegratedCoefficients(o1);
        EnergyIntegratedCoefficients ei2 = bs.getEnergyIntegratedCoefficients(o2);

        // Double.compare ranks NaN above every number, and the branches below flip the sign for
        // descending. For example, 0.2 against 0.5 returns -1 when increasing and 1 when
        // decreasing.
        int c = Double.compare(
                ei1.getAbsValueSensitivityCoeff(),
                ei2.getAbsValueSensitivityCoeff()
                );

        if (c < 0) {
            return increasing ? -1 : 1;
        } else if (c > 0) {
            return increasing ? 1 : -1;
        } else {
            return 0;
        }
    }

}
