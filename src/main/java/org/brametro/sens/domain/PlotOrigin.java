package org.brametro.sens.domain;

import java.io.File;

/**
 * Origin of plots: either a case, identified by its id, or a file loaded by the user together with
 * the format chosen for it (which may be null). Equal origins compare equal, so an origin can be
 * used both as a map key and in sorted sets.
 * 
 * @param <ID> type of the case ids
 */
public class PlotOrigin<ID extends Comparable<ID>> implements Comparable<PlotOrigin<ID>> {

	private final ID caseId;
	private final File userFile;
	private final Object userFileFormat;

	/**
	 * Origin of a case.
	 */
	public PlotOrigin(ID caseId) {
		if (caseId == null)
			throw new NullPointerException("caseId is null");
		this.caseId = caseId;
		this.userFile = null;
		this.userFileFormat = null;
	}

	/**
	 * Origin of a user file, read with the given format.
	 */
	public PlotOrigin(File userFile, Object userFileFormat) {
		if (userFile == null)
			throw new NullPointerException("userFile is null");
		this.caseId = null;
		this.userFile = userFile;
		this.userFileFormat = userFileFormat;
	}

	public boolean isUserFile() {
		return userFile != null;
	}

	/**
	 * @return the user file, or null for a case origin
	 */
	public File getUserFile() {
		return userFile;
	}

	/**
	 * @return the format chosen for the user file, or null
	 */
	public Object getUserFileFormat() {
		return userFileFormat;
	}

	/**
	 * @return the case id, or null for a user file origin
	 */
	public ID getCaseId() {
		return caseId;
	}

	@Override
	public int hashCode() {
		if (isUserFile())
			return userFile.hashCode() * 31 + (userFileFormat == null ? 0 : userFileFormat.hashCode());
		return caseId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PlotOrigin))
			return false;
		PlotOrigin<?> other = (PlotOrigin<?>) obj;
		if (isUserFile() != other.isUserFile())
			return false;
		if (isUserFile()) {
			if (!userFile.equals(other.userFile))
				return false;
			return userFileFormat == null ? other.userFileFormat == null : userFileFormat.equals(other.userFileFormat);
		}
		return caseId.equals(other.caseId);
	}

	/**
	 * Cases come first, ordered by id, then user files, ordered by file and then by the text of
	 * their format.
	 */
	@Override
	public int compareTo(PlotOrigin<ID> o) {
		if (isUserFile() != o.isUserFile())
			return isUserFile() ? 1 : -1;
		if (!isUserFile())
			return caseId.compareTo(o.caseId);
		int r = userFile.compareTo(o.userFile);
		if (r != 0)
			return r;
		return String.valueOf(userFileFormat).compareTo(String.valueOf(o.userFileFormat));
	}

	/**
	 * The file name for a user file (shown as the tree label), the case id otherwise.
	 */
	@Override
	public String toString() {
		if (isUserFile())
			return userFile.getName();
		return String.valueOf(caseId);
	}
}
