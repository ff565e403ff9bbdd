package org.brametro.sens.domain.sensitivity.tsunami1d;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.sens.domain.sensitivity.ESensitivitiesSortOrder;

/**
 * TSUNAMI 1D sensitivity model: title, k-eff, energy bounds and one profile per isotope,
 * sensitivity and zone or material. It is the 1D sibling of Tsunami3DFile, without uncertainties.
 */
public class Tsunami1DFile {

	private String title;
	private double keff;

	/**
	 * Energy bounds, in decreasing order: one more than the number of groups.
	 */
	private double[] eValues;

	/**
	 * Identifies a profile by isotope, sensitivity and signed zone/material number. Neither name
	 * may be null.
	 */
	public static class ProfileId implements Comparable<ProfileId> {

		private final String isotopeName;
		private final String sensitivityName;
		private final int zoneOrMaterialNumber;

		public ProfileId(String isotopeName, String sensitivityName, int zoneOrMaterialNumber) {
			if (isotopeName == null) throw new NullPointerException("isotopeName is null");
			if (sensitivityName == null) throw new NullPointerException("sensitivityName is null");
			this.isotopeName = isotopeName;
			this.sensitivityName = sensitivityName;
			this.zoneOrMaterialNumber = zoneOrMaterialNumber;
		}

		public String getIsotopeName() {
			return isotopeName;
		}

		public String getSensitivityName() {
			return sensitivityName;
		}

		/**
		 * The sign of zoneOrMaterialNumber selects the meaning: positive is a zone, negative is a
		 * material, and 0 means the whole system. For example -3 gives material 3 and no zone.
		 * 
		 * @return the zone number, or null
		 */
		public Integer getZoneNumber() {
			return zoneOrMaterialNumber > 0 ? zoneOrMaterialNumber : null;
		}

		/**
		 * @return the material number, or null
		 */
		public Integer getMaterialNumber() {
			return zoneOrMaterialNumber < 0 ? -zoneOrMaterialNumber : null;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + isotopeName.hashCode();
			result = prime * result + sensitivityName.hashCode();
			result = prime * result + zoneOrMaterialNumber;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			ProfileId other = (ProfileId) obj;
			return zoneOrMaterialNumber == other.zoneOrMaterialNumber
					&& isotopeName.equals(other.isotopeName)
					&& sensitivityName.equals(other.sensitivityName);
		}

		/**
		 * Orders by isotope, then sensitivity, then puts the whole system (0) first, then the
		 * signed number ascending. Returns 0 only when all fields match, as equals does.
		 */
		@Override
		public int compareTo(ProfileId o) {
			int r = isotopeName.compareTo(o.isotopeName);
			if (r != 0) return r;

			r = sensitivityName.compareTo(o.sensitivityName);
			if (r != 0) return r;

			if (zoneOrMaterialNumber == 0 && o.zoneOrMaterialNumber != 0) return -1;
			if (zoneOrMaterialNumber != 0 && o.zoneOrMaterialNumber == 0) return 1;

			return Integer.compare(zoneOrMaterialNumber, o.zoneOrMaterialNumber);
		}
	}

	public static class ProfileDetails {

		private final int nuclideId;
		private final int mt;
		private final double zoneVolume;

		public ProfileDetails(int nuclideId, int mt, double zoneVolume) {
			this.nuclideId = nuclideId;
			this.mt = mt;
			this.zoneVolume = zoneVolume;
		}

		public int getNuclideId() {
			return nuclideId;
		}

		public int getMt() {
			return mt;
		}

		public double getZoneVolume() {
			return zoneVolume;
		}
	}

	public static class ProfileIntegratedCoeffs {

		/**
		 * E-integrated sens. coefficient.
		 */
		private final double energyIntegratedSensCoeff;

		/**
		 * Sum of absolute values of sensitivities (G-wise)
		 */
		private final double sumAbsValueGroupwiseSens;

		private final double osc;

		public ProfileIntegratedCoeffs(double energyIntegratedSensCoeff, double sumAbsValueGroupwiseSens, double osc) {
			this.energyIntegratedSensCoeff = energyIntegratedSensCoeff;
			this.sumAbsValueGroupwiseSens = sumAbsValueGroupwiseSens;
			this.osc = osc;
		}

		public double getEnergyIntegratedSensCoeff() {
			return energyIntegratedSensCoeff;
		}

		public double getSumAbsValueGroupwiseSens() {
			return sumAbsValueGroupwiseSens;
		}

		public double getOsc() {
			return osc;
		}
	}

	/**
	 * The details, coefficients and sensitivities start null and are filled later by setters.
	 */
	public static class Profile {

		private final ProfileId profileId;

		private ProfileDetails details;

		private ProfileIntegratedCoeffs integratedCoeffs;

		private double[] sensitivities;

		public Profile(ProfileId profileId) {
			this.profileId = profileId;
		}

		public ProfileId getProfileId() {
			return profileId;
		}

		public String getIsotopeName() {
			return profileId.getIsotopeName();
		}

		public String getSensitivityName() {
			return profileId.getSensitivityName();
		}

		public ProfileDetails getDetails() {
			return details;
		}

		public void setDetails(ProfileDetails details) {
			this.details = details;
		}

		public ProfileIntegratedCoeffs getIntegratedCoeffs() {
			return integratedCoeffs;
		}

		public void setIntegratedCoeffs(ProfileIntegratedCoeffs integratedCoeffs) {
			this.integratedCoeffs = integratedCoeffs;
		}

		/**
		 * Requires setIntegratedCoeffs to have been called first, otherwise this throws
		 * NullPointerException.
		 */
		public double getEnergyIntegratedSensCoeff() {
			return integratedCoeffs.getEnergyIntegratedSensCoeff();
		}

		/**
		 * The array is kept by reference, not copied.
		 */
		public void setSensitivities(double[] sensitivities) {
			this.sensitivities = sensitivities;
		}

		/**
		 * Returns a fresh copy each call, so callers may modify the result freely.
		 */
		public double[] getSensitivities() {
			double[] r = new double[sensitivities.length];
			System.arraycopy(sensitivities, 0, r, 0, sensitivities.length);
			return r;
		}

		/**
		 * True when every value is 0 (or -0.0), and for a zero-length array.
		 */
		public boolean isEmpty() {
			for (int i = 0; i < sensitivities.length; i++)
				if (sensitivities[i] != 0) return false;
			return true;
		}
	}

	/**
	 * Orders profiles by id (alphabetical order).
	 */
	private static final Comparator<Profile> ALPHABETICAL_ORDER = new Comparator<Profile>() {
		@Override
		public int compare(Profile p1, Profile p2) {
			return p1.getProfileId().compareTo(p2.getProfileId());
		}
	};

	/**
	 * Smallest sum of absolute values first; equal sums fall back to the alphabetical order, so a
	 * TreeSet never treats two different profiles as duplicates.
	 */
	private static final Comparator<Profile> ABS_VALUE_ORDER = new Comparator<Profile>() {
		@Override
		public int compare(Profile p1, Profile p2) {
			int c = Double.compare(p1.getIntegratedCoeffs().getSumAbsValueGroupwiseSens(), p2.getIntegratedCoeffs().getSumAbsValueGroupwiseSens());
			return c != 0 ? c : ALPHABETICAL_ORDER.compare(p1, p2);
		}
	};

	/**
	 * Largest sum of absolute values first; the alphabetical tie-break is not reversed.
	 */
	private static final Comparator<Profile> REVERSE_ABS_VALUE_ORDER = new Comparator<Profile>() {
		@Override
		public int compare(Profile p1, Profile p2) {
			int c = Double.compare(p2.getIntegratedCoeffs().getSumAbsValueGroupwiseSens(), p1.getIntegratedCoeffs().getSumAbsValueGroupwiseSens());
			return c != 0 ? c : ALPHABETICAL_ORDER.compare(p1, p2);
		}
	};

	private final Map<ProfileId, Profile> profilesMap = new HashMap<>();

	public String getTitle() {
		return title;
	}

	/**
	 * Rejects null and any title longer than 80 characters, leaving the old title in place.
	 */
	public void setTitle(String title) {
		if (title == null) throw new IllegalArgumentException("title is null");
		if (title.length() > 80) throw new IllegalArgumentException("title length (" + title.length() + ") greater than max (80)");
		this.title = title;
	}

	public double getKeff() {
		return keff;
	}

	public void setKeff(double keff) {
		this.keff = keff;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public double[] getEValues() {
		return eValues;
	}

	public void setEValues(double[] values) {
		eValues = values;
	}

	/**
	 * A duplicate ProfileId leaves the file as it was and throws.
	 */
	public void addProfile(Profile profile) {
		Profile old = profilesMap.put(profile.getProfileId(), profile);
		if (old != null) {
			profilesMap.put(profile.getProfileId(), old);
			throw new IllegalArgumentException("Profile [" + profile.getProfileId().getIsotopeName() + " "
					+ profile.getProfileId().getSensitivityName() + "] already present");
		}
	}

	/**
	 * Throws NoSuchElementException instead of returning null for an unknown id.
	 */
	public Profile getProfile(ProfileId profileId) {
		Profile p = profilesMap.get(profileId);
		if (p == null) throw new NoSuchElementException("No such Profile [" + profileId.getIsotopeName() + " " + profileId.getSensitivityName() + "]");
		return p;
	}

	/**
	 * Names are de-duplicated and sorted by natural String order.
	 */
	public SortedSet<String> getIsotopeNames() {
		SortedSet<String> result = new TreeSet<>();
		for (ProfileId prfId : profilesMap.keySet()) {
			result.add(prfId.getIsotopeName());
		}
		return result;
	}

	/**
	 * @return set of profiles; with onlyWholeSystem, only those of the whole system (zone and
	 *         material number 0)
	 */
	public Set<ProfileId> getProfiles(boolean onlyWholeSystem) {
		Set<ProfileId> result = new HashSet<>();
		for (ProfileId profileId : profilesMap.keySet()) {
			if (onlyWholeSystem && profileId.zoneOrMaterialNumber != 0) continue;
			result.add(profileId);
		}
		return result;
	}

	/**
	 * @return list of profiles matching isotopeName and sorted by sortOrder
	 */
	public List<ProfileId> getProfiles(String isotopeName, ESensitivitiesSortOrder sortOrder) {
		Comparator<Profile> comp;
		switch (sortOrder) {
		case ALPHABETICAL:
			comp = ALPHABETICAL_ORDER;
			break;
		case DECREASING_ABS:
			comp = REVERSE_ABS_VALUE_ORDER;
			break;
		case INCREASING_ABS:
			comp = ABS_VALUE_ORDER;
			break;
		default:
			throw new IllegalArgumentException("Unexpected sortOrder : " + sortOrder);
		}
		SortedSet<Profile> sortedProfiles = new TreeSet<>(comp);
		sortedProfiles.addAll(profilesMap.values());
		List<ProfileId> result = new ArrayList<>();
		for (Profile profile : sortedProfiles) {
			if (isotopeName.equals(profile.getIsotopeName()))
				result.add(profile.getProfileId());
		}
		return result;
	}

	/**
	 * Throws NoSuchElementException if the id is absent.
	 */
	public boolean isEmpty(ProfileId profileId) {
		return getProfile(profileId).isEmpty();
	}

}
