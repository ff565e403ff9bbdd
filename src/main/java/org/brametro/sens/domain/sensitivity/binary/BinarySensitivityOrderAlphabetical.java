/*
 * Orders profile ids by isotope name and then by reaction name, using String.compareTo, so
 * uppercase letters sort before lowercase ones.
 */
package org.brametro.sens.domain.sensitivity.binary;

public class BinarySensitivityOrderAlphabetical extends BinarySensitivityOrder {
    public static final long serialVersionUID = 6000288198160566614L;

    public BinarySensitivityOrderAlphabetical(BinarySensitivity bs) {
        super(bs);
    }

    @Override
    public int compare(BinarySensitivity.ProfileId o1, BinarySensitivity.ProfileId o2) {
        int r = o1.getIsotopeIdStr().compareTo(o2.getIsotopeIdStr());
        if (r != 0)
            return r;

        // Reached only when the isotope names are equal.
        return o1.getReactionIdStr().compareTo(o2.getReactionIdStr());
    }

}
