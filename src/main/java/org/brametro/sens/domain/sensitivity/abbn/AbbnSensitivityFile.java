/*
 * Holds a parsed ABBN sensitivity file: one table per isotope code, where each table is a list of
 * energy groups carrying six coefficient values, plus a single energy group structure shared by
 * all tables. Tables are indexed by isotope code. A caller picks a profile by isotope and reaction
 * and gets one coefficient per group, in group list order. ProfileId pairs the two as a key, and
 * getProfilesIds offers every isotope crossed with every reaction.
 */
package org.brametro.sens.domain.sensitivity.abbn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.brametro.sens.domain.EnergyGroups;

/**
 * ABBN sensitivity model 
 */
public class AbbnSensitivityFile {

	/*-------------------------------------------------------------------------------------------------
	 * Nested class
	 *-------------------------------------------------------------------------------------------------
	 */
	public enum ESensitivityData { 
		/**
		 * Declaration order matters, because AbbnSensitivityPlotId sorts reactions by it.
		 */
		FISSION, CAPTURE, INELASTIC, ELASTIC, NU_BAR, MU_BAR 
	}
	
	public static class ProfileId {
		
		public ProfileId(String isotopeCode, ESensitivityData reaction) {
			// Both values are rejected when null, so hashCode and equals can dereference them
			// without checks.
			if (isotopeCode == null)
				throw new IllegalArgumentException("isotopeCode is null");
			if (reaction == null)
				throw new IllegalArgumentException("reaction is null");
			
			this.isotopeCode = isotopeCode;
			this.reaction = reaction;
		}
		
		@Override
		public int hashCode() {
			// Combines both fields, so ids that are equal under equals also get the same hash.
			return isotopeCode.hashCode() + 13*reaction.hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == this) return true;
			if (!(obj instanceof ProfileId)) return false;
			ProfileId other = (ProfileId) obj;
			
			return isotopeCode.equals(other.isotopeCode) &&
					reaction.equals(other.reaction);
		}
		
		public String getIsotopeCode() {
			return isotopeCode;
		}
		
		public ESensitivityData getReaction() {
			return reaction;
		}
		
		final private String isotopeCode;
		final private ESensitivityData reaction;
	}

	public static class Table {

		/**
		 * The group list is stored as passed, without a copy, and the parser keeps adding groups
		 * to it after the table is built.
		 */
		public Table(String isotopeCode, double concentration, List<Group> groups) {
			this.isotopeCode = isotopeCode;
			this.concentration = concentration;
			this.groups = groups;		
		}

		public String getIsotopeCode() {
			return isotopeCode;
		}

		public double getConcentration() {
			return concentration;
		}

		public List<Group> getGroups() {
			return groups;
		}

		final private String isotopeCode;
		final private double concentration;
		final private List<Group> groups;

	}	


	public static class Group {

		public Group(int groupNumber, double fission, double capture, double inelastic, double elastic, double nubar, double mubar) {			
			this.groupNumber = groupNumber;
			this.fission = fission;
			this.capture = capture;
			this.inelastic = inelastic;
			this.elastic = elastic;
			this.nubar = nubar;
			this.mubar = mubar;
		}

		public int getGroupNumber() {
			return groupNumber;
		}

		public double getFission() {
			return fission;
		}

		public double getCapture() {
			return capture;
		}

		public double getInelastic() {
			return inelastic;
		}

		public double getElastic() {
			return elastic;
		}

		public double getNuBar() {
			return nubar;
		}

		public double getMuBar() {
			return mubar;
		}

		final private int groupNumber;
		final private double fission;
		final private double capture;
		final private double inelastic;
		final private double elastic;
		final private double nubar;
		final private double mubar;

	}

	/*-------------------------------------------------------------------------------------------------
	 * Constructor and member variables
	 *-------------------------------------------------------------------------------------------------
	 */
	public AbbnSensitivityFile(EnergyGroups energyGroups, List<Table> tables) {
		this.energyGroups = energyGroups;
		// Tables with the same isotope code overwrite each other, so only the last one for a code
		// is kept.
		this.tables = new HashMap<>();
		for(Table table : tables) 
			this.tables.put(table.getIsotopeCode(), table);
	}

	private final EnergyGroups energyGroups;
	private final Map<String, Table> tables;

	/*-------------------------------------------------------------------------------------------------
	 * Public interface
	 *-------------------------------------------------------------------------------------------------
	 */
	public EnergyGroups getEnergyGroups() {
		return energyGroups;
	}	

	public Table getTable(String isotopeCode) {
		return tables.get(isotopeCode);
	}

	public List<String> 	getIsotopes() {

		// Returns a new list whose order follows the HashMap keys and carries no meaning.
		return new ArrayList<>(tables.keySet());
	}

	public Set<ProfileId> getProfilesIds() {
		// Every combination is produced, including reactions whose coefficients are all zero,
		// which isEmpty can detect. For example, two isotopes give 12 ids.
		return tables.keySet().stream()
			.flatMap(isotopeCode -> Stream.of(ESensitivityData.values()).map(en -> new ProfileId(isotopeCode, en)))
			.collect(Collectors.toSet());
	}
	
	public double[] getSensitivities(ProfileId profileId) {
		return getSensitivities(profileId.getIsotopeCode(), profileId.getReaction());
	}
	
	public double[] getSensitivities(String isotopeCode, ESensitivityData sensitivityData) {
		// An unknown isotope code throws instead of returning null or an empty array.
		if(!tables.containsKey(isotopeCode))
			throw new IllegalArgumentException("No sensitivity for " + isotopeCode);

		List<Group> groups = getTable(isotopeCode).getGroups();

		// The array length equals the table's group count, and index i holds the i-th group in
		// list order, not the group's groupNumber.
		double[] result = new double[groups.size()];
		int i = 0;
		for(Group group : groups) {
			switch(sensitivityData) {
			case FISSION : 
				result[i] = group.getFission(); 		
				break;
			case CAPTURE : 
				result[i] = group.getCapture();			
				break;
			case INELASTIC :
				result[i] = group.getInelastic();		
				break;
			case ELASTIC :
				result[i] = group.getElastic();			
				break;
			case NU_BAR :
				result[i] = group.getNuBar();			
				break;
			case MU_BAR :
				result[i] = group.getMuBar();		
				break;
			default :
				// This is reached only by a constant added to the enum without a matching case
				// here.
				throw new IllegalArgumentException("Unexpected sensitivityData [" + sensitivityData + "]");
			}
			i++;
		}

		return result;
	}
	
	public boolean isEmpty(String isotopeCode, ESensitivityData sensitivityData) {
        // Throws like getSensitivities for an unknown isotope, and a table with no groups counts
        // as empty.
        double[] ys = getSensitivities(isotopeCode, sensitivityData);
        for(int i = 0 ; i < ys.length ; i++)
            if(ys[i] != 0.)
                return false;
        
        return true;
    }   

}
