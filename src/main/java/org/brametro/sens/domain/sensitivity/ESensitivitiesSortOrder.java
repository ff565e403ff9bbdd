package org.brametro.sens.domain.sensitivity;

/**
 * Order of the sensitivity profiles listed for one isotope.
 */
public enum ESensitivitiesSortOrder {
	/** by name */
	ALPHABETICAL,
	/** smallest sum of absolute sensitivities first */
	INCREASING_ABS,
	/** largest sum of absolute sensitivities first */
	DECREASING_ABS
}
