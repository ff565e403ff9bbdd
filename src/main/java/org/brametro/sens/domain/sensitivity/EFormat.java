package org.brametro.sens.domain.sensitivity;

/**
 * Formats of the sensitivity files. AUTO asks for the format to be detected from the content.
 */
public enum EFormat {
	AUTO("Auto detect"), //
	ABBN("ABBN"), //
	TSUNAMI1D("TSUNAMI 1D"), //
	TSUNAMI3D("TSUNAMI 3D"), //
	MCNP_OUTPUT("MCNP output"), //
	SG33("SG33"), //
	BINARY("Binary");

	private final String label;

	private EFormat(String label) {
		this.label = label;
	}

	/**
	 * toString gives the display label, not the constant name; use name() for the identifier.
	 */
	@Override
	public String toString() {
		return label;
	}
}
