package org.brametro.sens.domain.sensitivity.tsunami;

/**
 * Common base of the classes that collapse sensitivity profiles (energy groups, canonical isotopes
 * and reactions). They only have static members, so the base cannot be instantiated either.
 */
public abstract class TsunamiFileCollapseCommon {

    protected TsunamiFileCollapseCommon() {
    }
}
