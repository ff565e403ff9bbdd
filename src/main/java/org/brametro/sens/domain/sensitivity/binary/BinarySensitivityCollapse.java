/*
 * Re-bins binary sensitivity profiles onto a new energy grid, and maps profiles from ABBN, TSUNAMI
 * and SG33 sources onto canonical isotope and reaction ids, summing profiles that land on the same
 * id. collapseToGroups works one profile at a time through EnergyGroupsToolbox.
 * canonicalIsotopesReactions groups profiles by the id that canonicalIsotopeReaction builds from
 * the lookup maps filled in the static initializer, then hands the groups to collapseProfiles to
 * merge. The two public methods do not depend on each other, and each returns a new
 * BinarySensitivity.
 */
package org.brametro.sens.domain.sensitivity.binary;

import static org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId.CHI;
import static org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId.ELASTIC;
import static org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId.FISSION;
import static org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId.INELASTIC;
import static org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId.MU_BAR;
import static org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId.NU_BAR;
import static org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId.N_2N;
import static org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId.N_ALPHA;
import static org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId.N_D;
import static org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId.N_GAMMA;
import static org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId.N_HE3;
import static org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId.N_P;
import static org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId.N_T;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.EnergyGroupsToolbox;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityFile.ESensitivityData;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.Flavor;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.Profile;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ProfileId;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ReacId;
import org.brametro.sens.domain.sensitivity.tsunami.TsunamiFileCollapseCommon;

/** Collapses binary sensitivities into energy groups and into canonical isotopes and reactions. */
public class BinarySensitivityCollapse extends TsunamiFileCollapseCommon {

    /**
     * Private constructor: every method here is static, so the class is only used through its
     * static entry points.
     */
    private BinarySensitivityCollapse() {
    }


    /**
     * Re-bins every profile from the original grid onto the bounds of energyGroups. Deltas go
     * through applyGroupsUncertainties rather than plain re-binning, and only when the flavor
     * carries them. The flavor and the order of the profiles are kept.
     */
    public static BinarySensitivity collapseToGroups(BinarySensitivity orig, EnergyGroups energyGroups) {
        // Collapse into the energy groups
        double[] origEValues = orig.getEValues();
        double[] newEValues = energyGroups.getBounds();
        Profile[] origProfiles = orig.getProfiles();
        Profile[] newProfiles = new Profile[origProfiles.length];
        for (int iProf = 0; iProf < origProfiles.length; iProf++) {
            Profile origProfile = origProfiles[iProf];

            // N bounds define N-1 groups, so the sensitivities are forced to exactly that length.
            // With 5 bounds (4 groups), a 6-value profile is cut to 4 values and a 3-value profile
            // gets one trailing zero.
            double[] origSens = Arrays.copyOf(origProfile.getSens(), origEValues.length - 1);
            double[] newSens = EnergyGroupsToolbox.applyGroups(origEValues, origSens, newEValues);

            // Stays null for flavors without deltas, so those profiles are rebuilt with no deltas.
            double[] newDelt = null;
            if (orig.getFlavor().hasDeltas()) {
                double[] origDelt = Arrays.copyOf(origProfile.getDeltas(), origEValues.length - 1);
                newDelt = EnergyGroupsToolbox.applyGroupsUncertainties(origEValues, origDelt, newEValues);
            }
            newProfiles[iProf] = new Profile(origProfile.getProfileId(), newSens, newDelt);
        }

        // The bounds array from energyGroups becomes the energy grid of the result.
        return new BinarySensitivity(orig.getFlavor(), newEValues, newProfiles);
    }


    /**
     * Maps the profiles to their canonical isotopes and reactions and merges those sharing the same canonical id.
     * @param orig input BinarySensitivity, whatever collapse state it is currently in
     * @param collapseToElements if true produce element info only, except for fissile elements (will cause a loss of info)
     * @param discardDeltas if true produce a flavor without deltas
     * @return a new BinarySensitivity
     */
    public static BinarySensitivity canonicalIsotopesReactions(BinarySensitivity orig, boolean collapseToElements,
            boolean discardDeltas) {
        // Family profiles according to their canonical isotopes and reaction
        Map<ProfileId, List<Profile>> collapseMap = new HashMap<>();
        for (Profile prf : orig.getProfiles()) {
            // Throws IllegalArgumentException on an unknown isotope, an unknown ABBN reaction or
            // an unsupported flavor, which aborts the whole call. It returns null only for an
            // unmapped TSUNAMI or SG33 reaction.
            ProfileId canonicalPrfId = canonicalIsotopeReaction(orig.getFlavor(), prf.getProfileId(), collapseToElements);
            // Profiles with an unsupported reaction are skipped.
            if (canonicalPrfId != null) {
                // Each list is created together with its first profile, so no group is ever empty.
                // Profiles whose canonical ids are equal as map keys share one list.
                List<Profile> list = collapseMap.get(canonicalPrfId);
                if (list == null) {
                    collapseMap.put(canonicalPrfId, list = new ArrayList<>());
                }
                list.add(prf);
            }
        }

        // collapse each family into a single profile
        Flavor newflavor = discardDeltas ? Flavor.CANONICAL_NO_DELTAS : Flavor.CANONICAL_DELTAS;
        // The order of the output profiles follows HashMap iteration, not the input order.
        return collapseProfiles(orig, collapseMap, newflavor);
    }

    /* Various fixed maps of reactions and isotopes to their canonical forms */
    private static final Set<String> fissileElements = new HashSet<>();
    /**
     * Keys are the ESensitivityData constant names and are looked up with exact case. CAPTURE is
     * mapped to N_GAMMA.
     */
    private static final Map<String, ReacId> abbnReactionsMap;
    /**
     * Keys are lowercase because lookups lowercase the reaction first. "n,n'" and "inelastic" both
     * map to INELASTIC, so profiles with either name are merged.
     */
    private static final Map<String, ReacId> tsunamiReactionsMap;
    /**
     * Keys are the full SG33 labels, matched exactly. "Chi" and "Chi-p" both map to CHI, so their
     * profiles are summed into one.
     */
    private static final Map<String, ReacId> sg33ReactionsMap;

    /**
     * ABBN codes to canonical names; for example "PU39" becomes "Pu239" and "FE" becomes "Fe". A
     * code that is missing from this map yields null, which canonicalIsotopeReaction rejects.
     */
    private static final Map<String, String> abbnIsotopesMap;

    static {
        // Compile the list of fissile elements
        fissileElements.add("Am");
        fissileElements.add("Cm");
        fissileElements.add("Np");
        fissileElements.add("Pu");
        fissileElements.add("Th");
        fissileElements.add("U");

        // build all lookup maps
        abbnReactionsMap = new HashMap<>();
        abbnReactionsMap.put(ESensitivityData.FISSION.name(), FISSION);
        abbnReactionsMap.put(ESensitivityData.CAPTURE.name(), N_GAMMA);
        abbnReactionsMap.put(ESensitivityData.INELASTIC.name(), INELASTIC);
        abbnReactionsMap.put(ESensitivityData.ELASTIC.name(), ELASTIC);
        abbnReactionsMap.put(ESensitivityData.NU_BAR.name(), NU_BAR);
        abbnReactionsMap.put(ESensitivityData.MU_BAR.name(), MU_BAR);

        tsunamiReactionsMap = new HashMap<>();
        tsunamiReactionsMap.put("elastic", ELASTIC);
        tsunamiReactionsMap.put("n,n'", INELASTIC);
        tsunamiReactionsMap.put("inelastic", INELASTIC);
        tsunamiReactionsMap.put("n,2n", N_2N);
        tsunamiReactionsMap.put("fission", FISSION);
        tsunamiReactionsMap.put("n,gamma", N_GAMMA);
        tsunamiReactionsMap.put("n,p", N_P);
        tsunamiReactionsMap.put("n,d", N_D);
        tsunamiReactionsMap.put("n,t", N_T);
        tsunamiReactionsMap.put("n,he-3", N_HE3);
        tsunamiReactionsMap.put("n,alpha", N_ALPHA);
        tsunamiReactionsMap.put("nubar", NU_BAR);
        tsunamiReactionsMap.put("chi", CHI);

        sg33ReactionsMap = new HashMap<>();
        sg33ReactionsMap.put("Elas. MF3/MT2", ELASTIC);
        sg33ReactionsMap.put("Inel. MF3/MT4", INELASTIC);
        sg33ReactionsMap.put("Fiss. MF3/MT18", FISSION);
        sg33ReactionsMap.put("Mu-bar MF3/MT251", MU_BAR);
        sg33ReactionsMap.put("Nu MF1/MT452", NU_BAR);
        sg33ReactionsMap.put("Chi MF5/MT18", CHI);
        sg33ReactionsMap.put("Chi-p MF5/MT18", CHI);

        abbnIsotopesMap = new HashMap<>();
        abbnIsotopesMap.put("AL", "Al");
        abbnIsotopesMap.put("AM41", "Am241");
        abbnIsotopesMap.put("B-10", "B10");
        abbnIsotopesMap.put("C", "C");
        abbnIsotopesMap.put("CA", "Ca");
        abbnIsotopesMap.put("CD", "Cd");
        abbnIsotopesMap.put("CL", "Cl");
        abbnIsotopesMap.put("CO", "Co");
        abbnIsotopesMap.put("CR", "Cr");
        abbnIsotopesMap.put("CU", "Cu");
        abbnIsotopesMap.put("F", "F");
        abbnIsotopesMap.put("FE", "Fe");
        abbnIsotopesMap.put("GA", "Ga");
        abbnIsotopesMap.put("H", "H");
        abbnIsotopesMap.put("K", "K");
        abbnIsotopesMap.put("MG", "Mg");
        abbnIsotopesMap.put("MN", "Mn");
        abbnIsotopesMap.put("MO", "Mo");
        abbnIsotopesMap.put("N", "N");
        abbnIsotopesMap.put("NA", "Na");
        abbnIsotopesMap.put("NI", "Ni");
        abbnIsotopesMap.put("O", "O");
        abbnIsotopesMap.put("P", "P");
        abbnIsotopesMap.put("PU38", "Pu238");
        abbnIsotopesMap.put("PU39", "Pu239");
        abbnIsotopesMap.put("PU40", "Pu240");
        abbnIsotopesMap.put("PU41", "Pu241");
        abbnIsotopesMap.put("PU42", "Pu242");
        abbnIsotopesMap.put("S", "S");
        abbnIsotopesMap.put("SI", "Si");
        abbnIsotopesMap.put("TA", "Ta");
        abbnIsotopesMap.put("TI", "Ti");
        abbnIsotopesMap.put("U233", "U233");
        abbnIsotopesMap.put("U234", "U234");
        abbnIsotopesMap.put("U235", "U235");
        abbnIsotopesMap.put("U236", "U236");
        abbnIsotopesMap.put("U238", "U238");
        abbnIsotopesMap.put("V", "V");
        abbnIsotopesMap.put("W", "W");
        abbnIsotopesMap.put("ZN", "Zn");

    }


    /**
     * @param origFlavor flavor of the profile currently reading
     * @param prfId profile object
     * @param collapseToElements "true" implies that no isotope information is retained (only elements- except fissionable)
     * @return the canonical profile Id, made of the canonical isotope and the reaction label. <br/>
     *         If "collapseToElements" then non-fissile isotopes are reduced to their element. <br/>
     *         null if this original reaction is unsupported and must be skipped.
     */
    private static ProfileId canonicalIsotopeReaction(Flavor origFlavor, ProfileId prfId,
            boolean collapseToElements) {
        String origIsotope = prfId.getIsotopeIdStr();
        String canoIsotope;
        switch (origFlavor) {
        case ABBN:
            // Among the ABBN entries, B10 is the only isotope whose element is not fissile. The
            // other entries are already elements or belong to fissile elements, so only B10 needs
            // handling when collapsing.
            canoIsotope = abbnIsotopesMap.get(origIsotope);
            if (collapseToElements && "B10".equals(canoIsotope)) {
                canoIsotope = "B";
            }
            break;
        case TSUNAMI1D:
        case TSUNAMI3D:
        case TSUNAMI3D_NO_DELTAS:
            canoIsotope = tsunamiIsotopeToCanonical(origIsotope, collapseToElements);
            break;
        case SG33:
            canoIsotope = sg33IsotopeToCanonical(origIsotope, collapseToElements);
            break;
        default:
            throw new IllegalArgumentException("Unsupported flavor : " + origFlavor);
        }
        // An isotope that cannot be mapped is an error. An unmapped reaction, by contrast, only
        // drops the profile.
        if (canoIsotope == null) {
            throw new IllegalArgumentException("Unsupported isotope : [" + origIsotope + "]");
        }

        String origReaction = prfId.getReactionIdStr();
        ReacId canonicalReacId;
        switch (origFlavor) {
        case ABBN:
            canonicalReacId = abbnReactionsMap.get(origReaction);
            if (canonicalReacId == null) {
                throw new IllegalArgumentException("Unsupported ABBN reaction : [" + origReaction + "]");
            }
            break;
        case TSUNAMI1D:
        case TSUNAMI3D:
        case TSUNAMI3D_NO_DELTAS:
            // Lowercasing first lets "N,Gamma" or "Fission" match the lowercase keys.
            canonicalReacId = tsunamiReactionsMap.get(origReaction.toLowerCase());
            break;
        case SG33:
            canonicalReacId = sg33ReactionsMap.get(origReaction);
            break;
        default:
            throw new IllegalArgumentException("Unsupported flavor : " + origFlavor);
        }
        if (canonicalReacId == null) { // reaction not in the lookup maps: skipped
            return null;
        }
        // The id carries the ReacId label instead of the source string, so profiles from
        // differently named sources end up with the same reaction id.
        return new ProfileId(canoIsotope, canonicalReacId.getLabel());
    }



    /** element with a capital initial, followed by the isotope or compound unless collapsed to the element */
    private static String tsunamiIsotopeToCanonical(String tsunamiIsotope, boolean collapseToElements) {
        String element, isotopeOrCompound;
        int iDash = tsunamiIsotope.indexOf('-');
        // The dash must be neither first nor last, so both parts are non-empty. "u-" falls through
        // to the last branch and becomes "U-".
        if (iDash > 0 && iDash < tsunamiIsotope.length() - 1) {
            element = tsunamiIsotope.substring(0, iDash);
            isotopeOrCompound = tsunamiIsotope.substring(iDash + 1);
        } else if (tsunamiIsotope.endsWith("freegas")) {
            element = tsunamiIsotope.substring(0, tsunamiIsotope.length() - "freegas".length());
            isotopeOrCompound = "freegas";
        } else if (tsunamiIsotope.endsWith("bebound")) {
            // Every name ending in "bebound" is mapped to beryllium, whatever comes before the
            // suffix.
            element = "be";
            isotopeOrCompound = "bound";
        } else { // unknown form: the whole name is taken as the element
            element = tsunamiIsotope;
            isotopeOrCompound = "";
        }
        // A one-letter element is uppercased whole. An empty element, as from the input "freegas",
        // stays empty instead of failing on charAt.
        if (element.length() > 1) {
            element = Character.toUpperCase(element.charAt(0)) + element.substring(1);
        } else {
            element = element.toUpperCase();
        }

        // fissile elements always keep their isotope
        boolean isFissile = fissileElements.contains(element);
        if (collapseToElements && !isFissile) {
            return element;
        } else {
            return element + isotopeOrCompound;
        }
    }

    /**
     * Returns null when the name matches neither the element-first form nor the mass-first form;
     * the caller then throws "Unsupported isotope". The patterns are compiled on every call.
     */
    private static String sg33IsotopeToCanonical(String sg33Isotope, boolean collapseToElements) {
        // normalizes to element followed by mass number (eg. U234)
        Pattern patZA = Pattern.compile("([A-Z][A-Za-z]*)-?([0-9]+)");
        Matcher matZA = patZA.matcher(sg33Isotope);
        String element;
        String isotope;
        if (matZA.matches()) {
            element = matZA.group(1);
            isotope = matZA.group(2);
            element = sg33NormalizeElement(element);
            boolean isFissile = fissileElements.contains(element);
            if (collapseToElements && !isFissile) {
                return element;
            } else {
                return element + isotope;
            }

        }

        // 234-U, 234U forms
        Pattern patAZ = Pattern.compile("([0-9]+)-?([A-Z][A-Za-z]*)");
        Matcher matAZ = patAZ.matcher(sg33Isotope);
        if (matAZ.matches()) {
            isotope = matAZ.group(1);
            element = matAZ.group(2);
            element = sg33NormalizeElement(element);
            boolean isFissile = fissileElements.contains(element);
            if (collapseToElements && !isFissile) {
                return element;
            } else {
                return element + isotope;
            }
        }

        return null;
    }

    /**
     * Forces capitalisation such as "Pu" so that lookups in fissileElements match; "PU" gives "Pu"
     * and "u" gives "U". Unlike the TSUNAMI parser, letters after the first are lowercased.
     */
    private static String sg33NormalizeElement(String element) {
        if (element == null || element.length() == 0) {
            throw new IllegalArgumentException("Unexpected empty element");
        } else if (element.length() == 1) {
            return element.toUpperCase();
        } else {
            return Character.toUpperCase(element.charAt(0)) + element.substring(1).toLowerCase();
        }
    }


    /**
     * Builds exactly one profile per map entry: a lone profile is kept, and larger groups are
     * summed. The energy grid of orig is kept unchanged, and the result is tagged with newFlavor.
     */
    private static BinarySensitivity collapseProfiles(BinarySensitivity orig,
            Map<ProfileId, List<Profile>> collapseMap, Flavor newFlavor) {
        // Every entry either fills one slot or throws, so iProf ends exactly at the array length.
        Profile[] profiles = new Profile[collapseMap.size()];
        int iProf = 0;
        for (Map.Entry<ProfileId, List<Profile>> en : collapseMap.entrySet()) {
            ProfileId prfId = en.getKey();
            List<Profile> prfsToCollapse = en.getValue();
            if (prfsToCollapse.isEmpty()) {
                throw new IllegalArgumentException("collapseMap gives an empty list for " + prfId);
            } else if (prfsToCollapse.size() == 1) {
                Profile p = prfsToCollapse.get(0);
                double[] delt = null;
                // A lone profile keeps its deltas if both flavors carry them. When only newFlavor
                // does, it gets all-zero deltas as a merged profile does; otherwise null.
                if (newFlavor.hasDeltas()) {
                    // The zero array has the same length as the sensitivities, so profiles of a
                    // delta-carrying flavor always have deltas of matching size.
                    delt = orig.getFlavor().hasDeltas() ? p.getDeltas() : new double[p.getSens().length];
                }
                profiles[iProf++] = new Profile(prfId, p.getSens(), delt);
            } else { // begin = case when "merging" needed
                // Profiles of different lengths are allowed. With lengths 3 and 5 the sum has 5
                // values, and the last two come only from the longer profile.
                int maxProfileLength = 0;
                for (Profile p : prfsToCollapse) {
                    maxProfileLength = Math.max(maxProfileLength, p.getSens().length);
                }
                double[] sumSens = new double[maxProfileLength];
                for (Profile p : prfsToCollapse) {
                    double[] prfSens = p.getSens();
                    for (int i = 0; i < prfSens.length; i++) {
                        // Sensitivities add linearly, group by group.
                        sumSens[i] += prfSens[i];
                    }
                }
                double[] sumDelt = null;
                if (newFlavor.hasDeltas()) {
                    sumDelt = new double[maxProfileLength];
                    // When the source flavor has no deltas, the merged deltas remain all zeros.
                    if (orig.getFlavor().hasDeltas()) { // the array is kept even when no deltas can be computed, to match newFlavor.
                        for (Profile p : prfsToCollapse) {
                            double[] prfDelt = p.getDeltas();
                            // the deltas are assumed uncorrelated.
                            for (int i = 0; i < prfDelt.length; i++) {
                                // Root-sum-square per group: deltas 3 and 4 combine to sqrt(9+16)
                                // = 5.
                                sumDelt[i] += prfDelt[i] * prfDelt[i];
                            }
                        }
                        for (int i = 0; i < sumDelt.length; i++) {
                            sumDelt[i] = Math.sqrt(sumDelt[i]);
                        }
                    }
                }
                profiles[iProf++] = new Profile(prfId, sumSens, sumDelt);
            } // end case when "merging" needed
        } // end loop over collapseMap entries.

        return new BinarySensitivity(newFlavor, orig.getEValues(), profiles);
    }


}
