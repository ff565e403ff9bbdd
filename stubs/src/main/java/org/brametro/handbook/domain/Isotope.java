/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.handbook.domain;

/**
 * Chemical elements of isotopes.
 */
public final class Isotope {

	/** Element symbols indexed by atomic number; index 0 is the neutron */
	private static final String[] SYMBOLS = { "n", //
			"H", "He", "Li", "Be", "B", "C", "N", "O", "F", "Ne", //
			"Na", "Mg", "Al", "Si", "P", "S", "Cl", "Ar", "K", "Ca", //
			"Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn", //
			"Ga", "Ge", "As", "Se", "Br", "Kr", "Rb", "Sr", "Y", "Zr", //
			"Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn", //
			"Sb", "Te", "I", "Xe", "Cs", "Ba", "La", "Ce", "Pr", "Nd", //
			"Pm", "Sm", "Eu", "Gd", "Tb", "Dy", "Ho", "Er", "Tm", "Yb", //
			"Lu", "Hf", "Ta", "W", "Re", "Os", "Ir", "Pt", "Au", "Hg", //
			"Tl", "Pb", "Bi", "Po", "At", "Rn", "Fr", "Ra", "Ac", "Th", //
			"Pa", "U", "Np", "Pu", "Am", "Cm", "Bk", "Cf", "Es", "Fm", //
			"Md", "No", "Lr", "Rf", "Db", "Sg", "Bh", "Hs", "Mt", "Ds", //
			"Rg", "Cn", "Nh", "Fl", "Mc", "Lv", "Ts", "Og" };

	private Isotope() {
	}

	/**
	 * Returns the symbol of the element of the given atomic number, e.g. 92 gives "U". Atomic
	 * number 0 gives "n", the neutron.
	 *
	 * @throws IllegalArgumentException if no element has this atomic number
	 */
	public static String getSymbolFromZ(int z) {
		if (z < 0 || z >= SYMBOLS.length) {
			throw new IllegalArgumentException("Unknown atomic number : " + z);
		}
		return SYMBOLS[z];
	}
}
