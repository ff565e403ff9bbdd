/*
 * Base for comparators of profile ids that consult a BinarySensitivity, plus a factory picking the
 * concrete comparator for a sort order. ALPHABETICAL orders by names; INCREASING_ABS and
 * DECREASING_ABS order by absolute energy-integrated coefficient. Any other order raises
 * IllegalArgumentException.
 */
package org.brametro.sens.domain.sensitivity.binary;

import java.io.Serializable;
import java.util.Comparator;

import org.brametro.sens.domain.sensitivity.ESensitivitiesSortOrder;

public abstract class BinarySensitivityOrder implements Comparator<BinarySensitivity.ProfileId>, Serializable {

    public static final long serialVersionUID = 6000288198160566614L;

    /**
     * The sensitivity whose values subclasses look up for the ids they compare.
     */
    protected final BinarySensitivity bs;

    protected BinarySensitivityOrder(BinarySensitivity bs) {
        this.bs = bs;
    }
    
    public static Comparator<BinarySensitivity.ProfileId> getComparator(BinarySensitivity bs, ESensitivitiesSortOrder sortOrder) {
        switch (sortOrder) {
        case ALPHABETICAL:
            return new BinarySensitivityOrderAlphabetical(bs);
        case INCREASING_ABS:
            return new BinarySensitivityOrderAbsValue(bs, true);
        case DECREASING_ABS:
            return new BinarySensitivityOrderAbsValue(bs, false);

        default:
            throw new IllegalArgumentException("Unsupported sort order : " + sortOrder);
        }
    }
}
