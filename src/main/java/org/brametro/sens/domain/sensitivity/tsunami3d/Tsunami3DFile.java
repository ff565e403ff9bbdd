/*
 * Holds the content of a sensitivity result: a title, keff with its uncertainty, an energy grid
 * and a map of profiles keyed by ProfileId. Each Profile pairs an immutable ProfileId with
 * details, integrated coefficients and group-wise sensitivity arrays, all of which are attached
 * through setters after construction. Unsorted queries scan the map keys and filter by isotope or
 * by integration. Sorted queries copy every profile into a TreeSet ordered by a comparator picked
 * from ESensitivitiesSortOrder, then filter while iterating. The absolute-value orders read the
 * integrated coefficients of every profile, so those coefficients must be set on all profiles
 * before such a query runs.
 */
package org.brametro.sens.domain.sensitivity.tsunami3d;

import java.io.Serializable;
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
 * Every nested type is Serializable as well; the profile map is a HashMap, so the unsorted queries
 * return sets with no defined order.
 */
public class Tsunami3DFile implements Serializable {

    /**
     * Each nested class declares this same value; it binds the serialized form to the current
     * field layout.
     */
    public static final long serialVersionUID = 6000288198160566614L;

    /**
     * Resulted file basic description.
     */
    private String title;
    /**
     * Stays 0.0 until setKeff or setDeltaKeff is called; neither setter checks its value.
     */
    private double keff;
    private double deltaKeff;

    /**
     * Resulted file energy grid description.
     */
    private double[] eValues;

    /**
     * Immutable map key. The sign of unitOrMaterialNumber carries meaning: positive is a unit
     * number, negative is a negated material number, and zero means integrated over units and
     * materials.
     */
    public static class ProfileId implements Comparable<ProfileId>, Serializable {

        public static final long serialVersionUID = 6000288198160566614L;

        private final String isotopeName;
        private final String sensitivityName;
        /**
         * For example, -3 gives material 3 and no unit, 4 gives unit 4 and no material, and 0
         * gives neither.
         */
        private final int unitOrMaterialNumber;
        private final int regionNumber;

        /**
         * Both names are rejected when null because hashCode, equals and the comparator
         * dereference them without checks.
         */
        public ProfileId(String isotopeName, String sensitivityName, int unitOrMaterialNumber, int regionNumber) {
            if (isotopeName == null) throw new NullPointerException("isotopeName is null");
            if (sensitivityName == null) throw new NullPointerException("sensitivityName is null");
            this.isotopeName = isotopeName;
            this.sensitivityName = sensitivityName;
            this.unitOrMaterialNumber = unitOrMaterialNumber;
            this.regionNumber = regionNumber;
        }

        public String getIsotopeName() {
            return isotopeName;
        }

        public String getSensitivityName() {
            return sensitivityName;
        }

        public int getInternalUnitOrMaterialNumber() {
            return unitOrMaterialNumber;
        }

        public int getInternalRegionNumber() {
            return regionNumber;
        }

        /**
         * True only when both numbers are zero; an id with unit/material 0 and region 2 is not
         * integrated.
         */
        public boolean isMaterialAndRegionIntegrated() {
            return unitOrMaterialNumber == 0 && regionNumber == 0;
        }

        public Integer getUnitNumber() {
            return unitOrMaterialNumber > 0 ? unitOrMaterialNumber : null;
        }

        public Integer getMaterialNumber() {
            return unitOrMaterialNumber < 0 ? -unitOrMaterialNumber : null;
        }

        /**
         * @return null if region integrated (regionNumber==0), else the regionNumber
         */
        public Integer getRegionNumber() {
            // Zero, and any negative region number, yields null.
            return regionNumber > 0 ? regionNumber : null;
        }

        /**
         * Combines the same four fields that equals compares, which keeps the hash consistent with
         * equality.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + isotopeName.hashCode();
            result = prime * result + sensitivityName.hashCode();
            result = prime * result + unitOrMaterialNumber;
            result = prime * result + regionNumber;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            // An exact class match is required, so an instance of a subclass never equals a
            // ProfileId.
            if (getClass() != obj.getClass()) return false;
            ProfileId other = (ProfileId) obj;
            return unitOrMaterialNumber == other.unitOrMaterialNumber
                    && regionNumber == other.regionNumber
                    && isotopeName.equals(other.isotopeName)
                    && sensitivityName.equals(other.sensitivityName);
        }

        /**
         * Consistent with equals, since the comparator returns 0 only when all four fields match.
         */
        @Override
        public int compareTo(ProfileId o) {
            return ProfileIdAlphabeticalOrder.INSTANCE.compare(this, o);
        }
    }

    /**
     * Immutable metadata of a profile; only the unit comment is altered on the way in.
     */
    public static class ProfileDetails implements Serializable {

        public static final long serialVersionUID = 6000288198160566614L;

        private final int nuclideId;
        private final int mt;

        private final String unitComment;

        private final double regionTotalVolume;

        private final int regionNbUses;

        private final int materialId;

        public ProfileDetails(int nuclideId, int mt, String unitComment, double regionTotalVolume, int regionNbUses, int materialId) {
            super();
            this.nuclideId = nuclideId;
            this.mt = mt;
            this.unitComment = canonicalizeComment(unitComment);
            this.regionTotalVolume = regionTotalVolume;
            this.regionNbUses = regionNbUses;
            this.materialId = materialId;
        }

        /**
         * Trims the text first, then maps blank text and the placeholder sentence to null. For
         * example, "  Fuel " becomes "Fuel", "   " becomes null, and the placeholder padded with
         * spaces also becomes null.
         */
        private static String canonicalizeComment(String unitComment) {
            if (unitComment == null) return unitComment;
            unitComment = unitComment.trim();
            if ("no comment was entered for this unit".equals(unitComment)) return null;
            if (unitComment.isEmpty()) return null;
            return unitComment;
        }

        public int getNuclideId() {
            return nuclideId;
        }

        public int getMt() {
            return mt;
        }

        public String getUnitComment() {
            return unitComment;
        }

        public double getRegionTotalVolume() {
            return regionTotalVolume;
        }

        public int getRegionNbUses() {
            return regionNbUses;
        }

        public int getMaterialId() {
            return materialId;
        }
    }

    /**
     * Immutable energy-integrated values of a profile; sumAbsValueGroupwiseSens is the key used by
     * the two absolute-value orders.
     */
    public static class ProfileIntegratedCoeffs implements Serializable {

        public static final long serialVersionUID = 6000288198160566614L;

        /**
         * E-integrated sens. coefficient.
         */
        private final double energyIntegratedSensCoeff;
        private final double stdDevEnergyIntegratedSensCoeff;

        /**
         * Sum of absolute values of sensitivities (G-wise)
         */
        private final double sumAbsValueGroupwiseSens;

        private final double osc;
        private final double stdDevOsc;

        public ProfileIntegratedCoeffs(double energyIntegratedSensCoeff, double stdDevEnergyIntegratedSensCoeff,
                double sumAbsValueGroupwiseSens, double osc, double stdDevOsc) {
            super();
            this.energyIntegratedSensCoeff = energyIntegratedSensCoeff;
            this.stdDevEnergyIntegratedSensCoeff = stdDevEnergyIntegratedSensCoeff;
            this.sumAbsValueGroupwiseSens = sumAbsValueGroupwiseSens;
            this.osc = osc;
            this.stdDevOsc = stdDevOsc;
        }

        public double getEnergyIntegratedSensCoeff() {
            return energyIntegratedSensCoeff;
        }

        public double getStdDevEnergyIntegratedSensCoeff() {
            return stdDevEnergyIntegratedSensCoeff;
        }

        public double getSumAbsValueGroupwiseSens() {
            return sumAbsValueGroupwiseSens;
        }

        public double getOsc() {
            return osc;
        }

        public double getStdDevOsc() {
            return stdDevOsc;
        }
    }

    /**
     * Only profileId is fixed at construction; details, integratedCoeffs and both arrays remain
     * null until their setters run.
     */
    public static class Profile implements Serializable {

        public static final long serialVersionUID = 6000288198160566614L;

        private final ProfileId profileId;

        private ProfileDetails details;

        private ProfileIntegratedCoeffs integratedCoeffs;

        /**
         * Both arrays are same length.
         */
        private double[] sensitivities;
        private double[] deltaSensitivities;

        public Profile(ProfileId profileId) {
            super();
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

        public Integer getUnitNumber() {
            return profileId.getUnitNumber();
        }

        public Integer getMaterialNumber() {
            return profileId.getMaterialNumber();
        }

        /**
         * @return null in case of region-integrated
         */
        public Integer getRegionNumber() {
            return profileId.getRegionNumber();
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
         * Throws NullPointerException if setIntegratedCoeffs has not been called; the next getter
         * behaves the same way.
         */
        public double getEnergyIntegratedSensCoeff() {
            return integratedCoeffs.getEnergyIntegratedSensCoeff();
        }

        public double getStdDevEnergyIntegratedSensCoeff() {
            return integratedCoeffs.getStdDevEnergyIntegratedSensCoeff();
        }

        /**
         * The length check runs only when assertions are enabled. Both arrays are stored by
         * reference, so later changes the caller makes to them show in this profile.
         */
        public void setSensitivitiesAndDelta(double[] sensitivities, double[] deltaSensitivities) {
            assert sensitivities.length == deltaSensitivities.length;
            this.sensitivities = sensitivities;
            this.deltaSensitivities = deltaSensitivities;
        }

        /**
         * Returns the internal array; writing to it changes the profile. The same holds for
         * getDeltaSensitivitiesNoCopy.
         */
        public double[] getSensitivitiesNoCopy() {
            return sensitivities;
        }

        public double[] getDeltaSensitivitiesNoCopy() {
            return deltaSensitivities;
        }

        /**
         * Returns a fresh copy, so callers may modify it freely; it throws NullPointerException if
         * no arrays have been set.
         */
        public double[] getSensitivities() {
            double[] r = new double[sensitivities.length];
            System.arraycopy(sensitivities, 0, r, 0, sensitivities.length);
            return r;
        }

        public double[] getDeltaSensitivities() {
            double[] r = new double[deltaSensitivities.length];
            System.arraycopy(deltaSensitivities, 0, r, 0, deltaSensitivities.length);
            return r;
        }

        /**
         * Looks only at the sensitivities, not the deltas. A zero-length array counts as empty,
         * and -0.0 counts as zero because -0.0 != 0 is false.
         */
        public boolean isEmpty() {
            for (int i = 0; i < sensitivities.length; i++)
                if (sensitivities[i] != 0) return false;
            return true;
        }
    }

    /**
     * Stateless singleton; it orders profiles purely by their ids.
     */
    public static class ProfileAlphabeticalOrder implements Comparator<Profile> {
        public static final ProfileAlphabeticalOrder INSTANCE = new ProfileAlphabeticalOrder();

        private ProfileAlphabeticalOrder() {
        }

        @Override
        public int compare(Profile p1, Profile p2) {
            return ProfileIdAlphabeticalOrder.INSTANCE.compare(p1.getProfileId(), p2.getProfileId());
        }
    }

    public static class ProfileIdAlphabeticalOrder implements Comparator<ProfileId> {
        public static final ProfileIdAlphabeticalOrder INSTANCE = new ProfileIdAlphabeticalOrder();

        private ProfileIdAlphabeticalOrder() {
        }

        /**
         * Orders by isotope name, then by sensitivity name, then puts the unit/material-integrated
         * id (0) first. Other ids follow in ascending signed order, so materials come before
         * units. For example, numbers 0, -1, 2, -5 sort as 0, -5, -1, 2. Region numbers then sort
         * ascending, which places region 0 before regions 1 and up.
         */
        @Override
        public int compare(ProfileId pid1, ProfileId pid2) {
            int r = pid1.getIsotopeName().compareTo(pid2.getIsotopeName());
            if (r != 0) return r;

            r = pid1.getSensitivityName().compareTo(pid2.getSensitivityName());
            if (r != 0) return r;

            if (pid1.getInternalUnitOrMaterialNumber() == 0 && pid2.getInternalUnitOrMaterialNumber() != 0) return -1;
            if (pid1.getInternalUnitOrMaterialNumber() != 0 && pid2.getInternalUnitOrMaterialNumber() == 0) return 1;

            if (pid1.getInternalUnitOrMaterialNumber() < pid2.getInternalUnitOrMaterialNumber()) return -1;
            if (pid1.getInternalUnitOrMaterialNumber() > pid2.getInternalUnitOrMaterialNumber()) return 1;

            if (pid1.getInternalRegionNumber() < pid2.getInternalRegionNumber()) return -1;
            if (pid1.getInternalRegionNumber() > pid2.getInternalRegionNumber()) return 1;

            return 0;
        }
    }

    /**
     * Ascending by sum of absolute group-wise sensitivities. Ties fall back to the id order, so
     * two distinct profiles never compare as 0; a TreeSet would otherwise drop one of them. It
     * throws NullPointerException when either profile lacks integrated coefficients.
     */
    public static class ProfileAbsValueOrder implements Comparator<Profile> {
        public static final ProfileAbsValueOrder INSTANCE = new ProfileAbsValueOrder();

        private ProfileAbsValueOrder() {
        }

        @Override
        public int compare(Profile p1, Profile p2) {
            ProfileIntegratedCoeffs pi1 = p1.getIntegratedCoeffs();
            ProfileIntegratedCoeffs pi2 = p2.getIntegratedCoeffs();
            int c = Double.compare(pi1.getSumAbsValueGroupwiseSens(), pi2.getSumAbsValueGroupwiseSens());
            return c != 0 ? c : ProfileAlphabeticalOrder.INSTANCE.compare(p1, p2);
        }
    }

    /**
     * Swapping the arguments to Double.compare gives descending magnitude. Ties still fall back to
     * the ascending id order rather than a reversed one.
     */
    public static class ProfileReverseAbsValueOrder implements Comparator<Profile> {
        public static final ProfileReverseAbsValueOrder INSTANCE = new ProfileReverseAbsValueOrder();

        private ProfileReverseAbsValueOrder() {
        }

        @Override
        public int compare(Profile p1, Profile p2) {
            ProfileIntegratedCoeffs pi1 = p1.getIntegratedCoeffs();
            ProfileIntegratedCoeffs pi2 = p2.getIntegratedCoeffs();
            int c = Double.compare(pi2.getSumAbsValueGroupwiseSens(), pi1.getSumAbsValueGroupwiseSens());
            return c != 0 ? c : ProfileAlphabeticalOrder.INSTANCE.compare(p1, p2);
        }
    }

    /**
     * Every profile is stored under its own getProfileId(), which addProfile guarantees.
     */
    private final Map<ProfileId, Profile> profilesMap = new HashMap<>();

    public String getTitle() {
        return title;
    }

    /**
     * Accepts at most 80 characters; a null title and longer strings are rejected, and the current
     * title is left unchanged.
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

    public double getDeltaKeff() {
        return deltaKeff;
    }

    public void setDeltaKeff(double deltaKeff) {
        this.deltaKeff = deltaKeff;
    }

    /**
     * The array is both stored and returned by reference, with no copy.
     */
    public double[] getEValues() {
        return eValues;
    }

    public void setEValues(double[] values) {
        eValues = values;
    }

    /**
     * A single put both inserts and detects a duplicate. On a duplicate, the earlier profile is
     * put back before the throw, so the map ends up as it was before the call.
     */
    public void addProfile(Profile profile) {
        Profile old = profilesMap.put(profile.getProfileId(), profile);
        if (old != null) {
            profilesMap.put(profile.getProfileId(), old);
            throw new IllegalArgumentException("Profile [" + profile.getProfileId() + "] already present");
        }
    }

    /**
     * An unknown id raises IllegalArgumentException rather than being ignored.
     */
    public void removeProfile(ProfileId profileId) {
        Profile old = profilesMap.remove(profileId);
        if (old == null) throw new IllegalArgumentException("Profile [" + profileId + "] not found");
    }

    public boolean hasProfile(ProfileId profileId) {
        return profilesMap.containsKey(profileId);
    }

    /**
     * Never returns null; callers that are unsure should check hasProfile first, or catch
     * NoSuchElementException.
     */
    public Profile getProfile(ProfileId profileId) {
        Profile p = profilesMap.get(profileId);
        if (p == null) throw new NoSuchElementException("No such Profile [" + profileId + "]");
        return p;
    }

    /**
     * A null sortOrder fails with NullPointerException at the switch. The default branch only
     * catches enum constants that have no case here.
     */
    private Comparator<Profile> getComparator(ESensitivitiesSortOrder sortOrder) {
        switch (sortOrder) {
        case ALPHABETICAL:
            return ProfileAlphabeticalOrder.INSTANCE;
        case DECREASING_ABS:
            return ProfileReverseAbsValueOrder.INSTANCE;
        case INCREASING_ABS:
            return ProfileAbsValueOrder.INSTANCE;
        default:
            throw new IllegalArgumentException("Unexpected sortOrder : " + sortOrder);
        }
    }

    /**
     * Distinct isotope names, sorted by String natural order; the next method does the same for
     * sensitivity names.
     */
    public SortedSet<String> getIsotopeNames() {
        SortedSet<String> result = new TreeSet<>();
        for (ProfileId prfId : profilesMap.keySet()) {
            result.add(prfId.getIsotopeName());
        }
        return result;
    }

    public SortedSet<String> getSensitivityNames() {
        SortedSet<String> result = new TreeSet<>();
        for (ProfileId prfId : profilesMap.keySet()) {
            result.add(prfId.getSensitivityName());
        }
        return result;
    }

    /**
     * Sorts every profile before filtering, so the cost grows with the whole map. A sensitivity
     * name appears once per matching profile, so it repeats across units, materials and regions. A
     * null isotopeName matches nothing.
     */
    public List<String> getSensitivityNames(String isotopeName, ESensitivitiesSortOrder sortOrder) {
        Comparator<Profile> comp = getComparator(sortOrder);
        SortedSet<Profile> sortedProfiles = new TreeSet<>(comp);
        sortedProfiles.addAll(profilesMap.values());
        List<String> result = new ArrayList<>();
        for (Profile profile : sortedProfiles) {
            if (profile.getIsotopeName().equals(isotopeName)) result.add(profile.getSensitivityName());
        }
        return result;
    }

    /**
     * @return number of profiles matching onlyMaterialAndRegionIntegrated
     */
    public int getNbProfiles(boolean onlyMaterialAndRegionIntegrated) {
        int r = 0;
        for (ProfileId profileId : profilesMap.keySet()) {
            if (onlyMaterialAndRegionIntegrated && !profileId.isMaterialAndRegionIntegrated()) continue;
            r++;
        }
        return r;
    }

    /**
     * @return set of profiles matching onlyMaterialAndRegionIntegrated
     */
    public Set<ProfileId> getProfiles(boolean onlyMaterialAndRegionIntegrated) {
        Set<ProfileId> result = new HashSet<>();
        for (ProfileId profileId : profilesMap.keySet()) {
            if (onlyMaterialAndRegionIntegrated && !profileId.isMaterialAndRegionIntegrated()) continue;
            result.add(profileId);
        }
        return result;
    }

    /**
     * @return set of profiles matching onlyMaterialAndRegionIntegrated and isotopeName
     */
    public Set<ProfileId> getProfiles(String isotopeName, boolean onlyMaterialAndRegionIntegrated) {
        Set<ProfileId> result = new HashSet<>();
        for (ProfileId profileId : profilesMap.keySet()) {
            // A null isotopeName matches nothing, because equals is called on the stored name.
            if (!profileId.getIsotopeName().equals(isotopeName)) continue;
            if (onlyMaterialAndRegionIntegrated && !profileId.isMaterialAndRegionIntegrated()) continue;
            result.add(profileId);
        }
        return result;
    }

    /**
     * @return list of profiles matching isotopeName and sensitivityName and sorted by sortOrder
     */
    public List<ProfileId> getProfiles(String isotopeName, String sensitivityName, ESensitivitiesSortOrder sortOrder) {
        Comparator<Profile> comp = getComparator(sortOrder);
        SortedSet<Profile> sortedProfiles = new TreeSet<>(comp);
        sortedProfiles.addAll(profilesMap.values());
        List<ProfileId> result = new ArrayList<>();
        for (Profile profile : sortedProfiles) {
            ProfileId profileId = profile.getProfileId();
            if (isotopeName.equals(profileId.getIsotopeName()) && sensitivityName.equals(profileId.getSensitivityName()))
                result.add(profileId);
        }
        return result;
    }

    /**
     * @return list of profiles matching isotopeName and sorted by sortOrder
     */
    public List<ProfileId> getProfiles(String isotopeName, ESensitivitiesSortOrder sortOrder) {
        // Same procedure as the previous method, without the sensitivity filter; a null
        // isotopeName throws NullPointerException here too.
        Comparator<Profile> comp = getComparator(sortOrder);
        SortedSet<Profile> sortedProfiles = new TreeSet<>(comp);
        sortedProfiles.addAll(profilesMap.values());
        List<ProfileId> result = new ArrayList<>();
        for (Profile profile : sortedProfiles) {
            ProfileId profileId = profile.getProfileId();
            if (isotopeName.equals(profileId.getIsotopeName()))
                result.add(profileId);
        }
        return result;
    }

    /**
     * Throws NoSuchElementException for an unknown id, and NullPointerException if that profile
     * has no sensitivities set.
     */
    public boolean isEmpty(ProfileId profileId) {
        return getProfile(profileId).isEmpty();
    }

}
