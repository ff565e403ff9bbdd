/*
 * Pairs a flavor with a profile id as one value usable as a map key; both parts must be non-null,
 * and equality, hash and text all come from the pair.
 */
package org.brametro.sens.domain.sensitivity;

import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;

/**
 * Identifies a profile whatever the file format: the flavor of the file plus the profile id.
 * Usable as a map key.
 */
public class SensitivityGenericProfileId {

	public SensitivityGenericProfileId(BinarySensitivity.Flavor flavor, BinarySensitivity.ProfileId profileId) {
		// Rejecting null here lets hashCode, equals and toString dereference both fields without
		// checks.
		if (flavor == null)
			throw new IllegalArgumentException("flavor is null");
		if (profileId == null)
			throw new IllegalArgumentException("profileId is null");
		this.flavor = flavor;
		this.profileId = profileId;
	}

	public BinarySensitivity.Flavor getFlavor() {
		return flavor;
	}

	public BinarySensitivity.ProfileId getProfileId() {
		return profileId;
	}

	@Override
	public int hashCode() {
		return flavor.hashCode() + 31 * profileId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SensitivityGenericProfileId))
			return false;
		SensitivityGenericProfileId other = (SensitivityGenericProfileId) obj;
		// The flavor is compared by identity and the profile id by equals; hashCode uses the same
		// two parts, so equal ids get equal hashes.
		return flavor == other.flavor && profileId.equals(other.profileId);
	}

	@Override
	public String toString() {
		return flavor + " " + profileId;
	}

	final private BinarySensitivity.Flavor flavor;
	final private BinarySensitivity.ProfileId profileId;
}
