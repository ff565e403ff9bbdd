package org.brametro.sens.domain;

import java.util.Arrays;

import org.brametro.tools.ArraysToolbox;

public class EnergyGroups {

	/**
	 * The standard group structures, shipped as resources under /org/brametro/sens/domain/groups/
	 * and loaded by {@link EnergyGroupsStandards}.
	 */
	public enum Standards {
		ABBN_30G("abbn_30g.txt"), //
		ABBN93_299G("abbn93_299g.txt");

		private final String resource;

		private Standards(String resource) {
			this.resource = resource;
		}

		/**
		 * @return the resource file name, relative to /org/brametro/sens/domain/groups/
		 */
		public String getResource() {
			return resource;
		}
	}

	/**
	 * @param std one of the standard structures
	 * @return its energy groups, or null if its resource could not be loaded
	 */
	public static EnergyGroups get(Standards std) {
		return EnergyGroupsStandards.getInstance().get(std);
	}

	/**
	 * @return the standard structures that could be loaded, in the declaration order of
	 *         {@link Standards}
	 */
	public static Iterable<EnergyGroups> standards() {
		return EnergyGroupsStandards.getInstance();
	}

	private String name;
	private double[] bounds;

	public EnergyGroups(String name, double[] bounds) {
		
		check( bounds );
		
		this.name = name;
		// The caller's array is kept as is, so later changes to it skip check and change hashCode.
		this.bounds = bounds;
	}

	private static void check(double[] bounds) {
		if (ArraysToolbox.containsNaN(bounds)) {
			throw new IllegalArgumentException( "bounds array contains NaN" );
		}
		// Reversing lets an ascending-order test enforce bounds in decreasing order.
		double[] revBounds = ArraysToolbox.reverseArray( bounds );
		if( ! ArraysToolbox.isSorted( revBounds ) ) {
			throw new IllegalArgumentException( "bounds array not in decreasing order" );
		}
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bounds);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EnergyGroups other = (EnergyGroups) obj;
		// Equality uses only the bounds and ignores the name, so two differently named groups with
		// the same bounds are equal.
		return Arrays.equals(bounds, other.bounds);
	}

	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}
	
	public double[] getBounds() {
		return bounds;
	}
	
	/**
	 * @param group index into the bounds array
	 * @return the energy bound at that index
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public double getE(int group) throws ArrayIndexOutOfBoundsException {
		return bounds[group];
	}

}
