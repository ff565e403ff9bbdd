package org.brametro.sens.domain.sensitivity.binary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.brametro.sens.domain.sensitivity.EnergyIntegratedCoefficients;

/**
 * (Energy) sensitivity values as read from native binary file (maybe converted from Tsunami3D).
 */

public class BinarySensitivity implements Serializable {


	/**
	 * The same serialVersionUID value is used by the nested ProfileId and Profile classes.
	 */
	public static final long serialVersionUID = 6000288198160566614L;

	/**
	 * Length of the magics.
	 */
	public static final int MAGICS_LENGTH = 4;
	/**
	 * Magic that begins the file.
	 */
	private static final byte[] MAGIC = new byte[] { (byte) 'N', (byte) 'S', (byte) 'N', (byte) 'S' }; // "NSNS"
	/**
	 * Magic for ABBN files.
	 */
	private static final byte[] MAGIC_ABBN = new byte[] { (byte) 'A', (byte) 'B', (byte) 'N', (byte) '\n' };
	/**
	 * Magic for Tsunami (1D) files.
	 */
	private static final byte[] MAGIC_TSUNAMI1D = new byte[] { (byte) 'T', (byte) '1', (byte) 'D', (byte) '\n' };
	/**
	 * Magic for Tsunami (3D) files.
	 */
	private static final byte[] MAGIC_TSUNAMI3D = new byte[] { (byte) 'T', (byte) '3', (byte) 'D', (byte) '\n' };
	/**
	 * Magic for Tsunami (3D / no deltas) files.
	 */
	private static final byte[] MAGIC_TSUNAMI3D_NO_DELTAS = new byte[] { (byte) 'T', (byte) '3', (byte) 'd', (byte) '\n' };
	/**
	 * Magic for SG33 files.
	 */
	private static final byte[] MAGIC_SG33 = new byte[] { (byte) 'S', (byte) '3', (byte) '3', (byte) '\n' };
	/**
	 * Magic for Canonical binary files with deltas.
	 */
	private static final byte[] MAGIC_CANONICAL_DELTAS = new byte[] { (byte) 'C', (byte) 'A', (byte) 'D', (byte) '\n' };
	/**
	 * Magic for Canonical binary files without deltas.
	 */
	private static final byte[] MAGIC_CANONICAL_NO_DELTAS = new byte[] { (byte) 'C', (byte) 'A', (byte) 'N', (byte) '\n' };


	/**
	 * Sensitivity file flavor.
	 */
	public enum Flavor {

		/**
		 * Each constant maps to a distinct 4-byte magic. Matching is exact, so T3D and T3d differ
		 * only by the case of one byte.
		 */
		ABBN,
		TSUNAMI1D,
		TSUNAMI3D,
		TSUNAMI3D_NO_DELTAS,
		SG33,
		CANONICAL_DELTAS,
		CANONICAL_NO_DELTAS;


		/**
		 * Returns the shared static array itself, so writing into the result changes the magic for
		 * every later caller.
		 */
		public byte[] getMagic() {
			switch (this) {
			case ABBN:
				return MAGIC_ABBN;
			case TSUNAMI1D:
				return MAGIC_TSUNAMI1D;
			case TSUNAMI3D:
				return MAGIC_TSUNAMI3D;
			case TSUNAMI3D_NO_DELTAS:
				return MAGIC_TSUNAMI3D_NO_DELTAS;
			case SG33:
				return MAGIC_SG33;
			case CANONICAL_DELTAS:
				return MAGIC_CANONICAL_DELTAS;
			case CANONICAL_NO_DELTAS:
				return MAGIC_CANONICAL_NO_DELTAS;
			default:
				throw new IllegalStateException("Unsupported Flavor : " + name());
			}
		}

		/**
		 * @return <code>true</code> if the flavor uses deltas, <code>false</code> otherwise
		 */
		public boolean hasDeltas() {
			switch (this) {
			case ABBN:
				return false;
			case TSUNAMI1D:
				return false;
			case TSUNAMI3D:
				return true;
			case TSUNAMI3D_NO_DELTAS:
				return false;
			case SG33:
				return false;
			case CANONICAL_DELTAS:
				return true;
			case CANONICAL_NO_DELTAS:
				return false;
			default:
				throw new IllegalStateException("Unsupported Flavor : " + name());
			}
		}

		/**
		 * @return the associated flavor without deltas
		 */
		public Flavor stripDeltas() {
			switch (this) {
			case ABBN:
				return this;
			case TSUNAMI1D:
				return this;
			case TSUNAMI3D:
				return TSUNAMI3D_NO_DELTAS;
			case TSUNAMI3D_NO_DELTAS:
				return this;
			case SG33:
				return this;
			case CANONICAL_DELTAS:
				return CANONICAL_NO_DELTAS;
			case CANONICAL_NO_DELTAS:
				return this;
			default:
				throw new IllegalStateException("Unsupported Flavor : " + name());
			}
		}




		/**
		 * Returns the flavor corresponding to the given magic, or <code>null</code> if not found.
		 * @param flavorMagic Magic bytes
		 * @return the flavor corresponding to the given magic, or <code>null</code> if not found
		 */
		public static Flavor fromMagic(byte[] flavorMagic) {
			// Unknown or null magic yields null here. flavorFromMagic is the throwing variant used
			// while parsing.
			for (Flavor f : Flavor.values()) {
				if (Arrays.equals(flavorMagic, f.getMagic())) {
					return f;
				}
			}
			return null;
		}

	}


	/**
	 * Reaction identifiers with their labels.
	 */
	public enum ReacId {

		TOTAL        ("total"),
		ELASTIC      ("elastic"),
		INELASTIC    ("inelastic"),
		N_2N         ("n,2n"),
		FISSION      ("fission"),
		CAPTURE      ("capture"),
		N_GAMMA      ("n,gamma"),
		N_P          ("n,p"),
		N_D          ("n,d"),
		N_T          ("n,t"),
		N_HE3        ("n,He3"),
		N_ALPHA      ("n,alpha"),
		NU_BAR       ("nu bar"),
		SCATTER      ("scatter"),
		CHI          ("chi"),
		MU_BAR       ("mu bar");

		private final String label;


		ReacId(String label) {
			this.label = label;
		}


		public String getLabel() {
			return label;
		}

	}




	/**
	 * Profile identifier.
	 */
	public static class ProfileId implements Comparable<ProfileId>, Serializable {

		public static final long serialVersionUID = 6000288198160566614L;


		/**
		 *  Nuclide identifier.
		 */
		private final String    isotopeIdStr;
		/**
		 *  Reaction identifier string.
		 */
		private final String    reactionIdStr;


		public ProfileId(String isotopeIdStr, String reactionIdStr) {
			// Both strings must be non-null because equals, hashCode and compareTo dereference
			// them without checks.
			if (isotopeIdStr == null)  throw new IllegalArgumentException("isotopeIdStr is null");
			if (reactionIdStr == null) throw new IllegalArgumentException("reactionIdStr is null");
			this.isotopeIdStr  = isotopeIdStr;
			this.reactionIdStr = reactionIdStr;
		}


		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ProfileId other = (ProfileId) obj;
			return    isotopeIdStr.equals(other.isotopeIdStr)
			       && reactionIdStr.equals(other.reactionIdStr);
		}


		@Override
		public int hashCode() {
			// Uses the same two fields as equals, so equal ids always hash alike.
			return isotopeIdStr.hashCode() + 31 * reactionIdStr.hashCode();
		}


		@Override
		public int compareTo(ProfileId other) {
			int r;
			// Orders by isotope first, then by reaction.
			r = isotopeIdStr .compareTo(other.isotopeIdStr);  if (r != 0) return r;
			r = reactionIdStr.compareTo(other.reactionIdStr); if (r != 0) return r;
			return 0;
		}


		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder()
			.append('(')
			.append(isotopeIdStr)
			.append('|')
			.append(reactionIdStr)
			.append(')');
			return sb.toString();
		}


		public String getIsotopeIdStr() {
			return isotopeIdStr;
		}


		public String getReactionIdStr() {
			return reactionIdStr;
		}

	}




	/**
	 * Elementary energy sensitivity profile.
	 */
	public static class Profile implements Serializable {

		public static final long serialVersionUID = 6000288198160566614L;

		/**
		 * Profile identifier.
		 */
		private final ProfileId profileId;
		/**
		 * Sensitivities, for each energy group.
		 */
		private final double[]  sens;
		/**
		 * Sensitivities deltas, for each energy group.
		 * Array may be <code>null</code> if no deltas.
		 */
		private final double[]  deltas;


		public Profile(ProfileId profileId, double[] sens, double[] deltas) {
			// Deltas may be null. When present, they need one value per group, like sens. Sens is
			// only dereferenced here when deltas are given.
			if (deltas != null && (sens.length != deltas.length)) {
				throw new IllegalArgumentException(
						  "sens.length=" + sens  .length
						+ " deltas.length=" + deltas.length);
			}
			this.profileId = profileId;
			// The arrays are kept as given, and getSens and getDeltas hand out these same arrays.
			this.sens      = sens;
			this.deltas    = deltas;
		}


		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(profileId.toString())
			.append(' ').append(sens.length).append(" groups");
			if (deltas != null) {
				sb.append(" with deltas");
			}
			return sb.toString();
		}


		public ProfileId getProfileId() {
			return profileId;
		}


		public double[] getSens() {
			return sens;
		}


		/**
		 * @return the deltas, or <code>null</code>
		 */
		public double[] getDeltas() {
			return deltas;
		}

	}




	/**
	 * Type of file.
	 */
	private final Flavor flavor;
	/**
	 * Energy groups bounds. The number of groups is nbEValues - 1.
	 */
	private final double[] eValues;
	/**
	 * Elementary profiles.
	 */
	private final Profile[] profiles;

	/**
	 * Same profiles as {@link #profiles}, but stored by [nuclide, reaction]
	 */
	private final Map<ProfileId, Profile> profilesMap;

	/**
	 * Energy-integrated sensitivities and deltas, stored by profile.
	 */
	private final Map<ProfileId, EnergyIntegratedCoefficients> energIntegCoeffsMap;


	public BinarySensitivity(Flavor flavor, double[] eValues, Profile[] profiles) {
		this.flavor   = flavor;
		this.eValues  = eValues;
		this.profiles = profiles;

		// Map construction :
		//====================

		profilesMap          = new HashMap<>();
		energIntegCoeffsMap  = new HashMap<>();

		// A repeated ProfileId replaces the earlier entry in both maps, but profiles keeps every
		// element. So getProfilesIds can be smaller than profiles.length.
		for (int i = 0 ; i < profiles.length ; i++) {
			profilesMap.put(this.profiles[i].profileId, this.profiles[i]);
			energIntegCoeffsMap.put(this.profiles[i].profileId,
					new EnergyIntegratedCoefficients(this.profiles[i].sens, this.profiles[i].deltas));
		}
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName())
				.append('[')
				.append(flavor)
				.append(',')
				.append(eValues.length - 1)
				.append(" groups")
				.append(',')
				.append(profiles.length)
				.append(" profiles")
				.append(']');
		return sb.toString();
	}


	// static
	//=======


	/**
	 * Test if first bytes contain all the magic.
	 * @param firstBytes First bytes of the buffer/stream/file
	 * @return <code>true</code> if {@link #MAGIC} is here
	 */
	public static boolean isMagic(byte[] firstBytes) {
		// Only an array of exactly 4 bytes can match. A longer prefix returns false.
		return Arrays.equals(MAGIC, firstBytes);
	}


	// public
	//=======


	/**
	 * @return the flavor
	 */
	public Flavor      getFlavor()  { return flavor;  }

	/**
	 * @return the energy bounds
	 */
	public double[]    getEValues() { return eValues; }


	/**
	 * @return the elementary profiles (ordered as read in the file)
	 */
	public Profile[]   getProfiles() {
		return profiles;
	}


	/**
	 * @return the set of available profile ids.
	 */
	public Set<ProfileId>  getProfilesIds() {
		// This is a live view of the map's keys, not a copy.
		return profilesMap.keySet();
	}


	/**
	 * @return the profile with the given ID, or throws <code>NoSuchElementException</code>.
	 */
	public Profile getProfile(ProfileId id) {
		Profile p = profilesMap.get(id);
		if (p == null) {
			throw new NoSuchElementException("Profile " + id + " not found");
		}
		return p;
	}


	/**
	 * @return the profile with the given ID, or <code>null</code>.
	 */
	public Profile getProfileUnchecked(ProfileId id) {
		return profilesMap.get(id);
	}


	/**
	 * @return <code>true</code> if the given ID is an available profile ID.
	 */
	public boolean hasProfile(ProfileId id) {
		return profilesMap.containsKey(id);
	}


	/**
	 * Retrieve energy-integrated sensitivities and deltas for a given profile ID.
	 * @param id Profile ID.
	 */
	public EnergyIntegratedCoefficients getEnergyIntegratedCoefficients(ProfileId id) {
		EnergyIntegratedCoefficients eic = energIntegCoeffsMap.get(id);
		if (eic == null) {
			throw new NoSuchElementException("Profile " + id + " not found");
		}
		return eic;
	}


	// private/package
	//=================


	/**
	 * Computes fast the number of bytes required to serialize the object,
	 * WITHOUT the bytes required for Profiles Ids (strings).
	 */
	private int estimateBytesSizeWithoutProfileIds() {

		// The result is only an initial capacity for ByteArrayOutputStream, which grows past it.
		// Example: 3 profiles of 33 groups with deltas gives 16 + 6 + 34*8 + 3*16*33 = 1878 bytes.
		int     nbProfiles   = profiles.length;
		int     nbEValues    = eValues .length;
		int     r = 0;

		r += MAGIC.length; // magic
		r += flavor.getMagic().length;
		r += 2*1;          // nbProfiles
		r += 2*1;          // nbGroups
		r += 4;            // bytes for profilesIds stream !!

		r += 2*nbProfiles; // short[] lengths
		r += 8*nbEValues;  // energy bounds
		int valsLen = flavor.hasDeltas() ? 2*8 : 8;
		for (int iProf = 0 ; iProf < nbProfiles ; iProf++) {
			r += valsLen * profiles[iProf].sens.length;
		}

		return r;
	}


	/**
	 * Computes fast the number of bytes used for Profiles Ids (strings).
	 */
	private int estimateBytesSizeProfileIds() {

		int     nbProfiles   = profiles.length;
		int     r = 0;

		for (int iProf = 0 ; iProf < nbProfiles ; iProf++) {
			ProfileId id = profiles[iProf].profileId;
			r += estimateBytesSize_UTFString(id.isotopeIdStr);
			r += estimateBytesSize_UTFString(id.reactionIdStr);
		}
		return r;
	}


	private int estimateBytesSize_UTFString(String str) {
		int strlen = str.length();
		int utflen = 0;
		int c;
		for (int i = 0 ; i < strlen ; i++) {
			c = str.charAt(i);
			// This mirrors the modified UTF-8 of writeUTF. Char 0 and 0x80..0x7FF take 2 bytes,
			// above 0x7FF take 3. "U235" costs 2 + 4 = 6 bytes.
			if ((c >= 0x0001) && (c <= 0x007F)) {
				utflen++;
			} else if (c > 0x07FF) {
				utflen += 3;
			} else {
				utflen += 2;
			}
		}
		return 2 + utflen; // 2 for writeUTF() length
	}


	/**
	 * @return data bytes for writing to native binary file.
	 * @throws IOException Data bytes could not be generated.
	 */
	public byte[] toByteArray() throws IOException {

		int     nbProfiles   = profiles   .length;
		int     nbGroups     = eValues    .length - 1;

		// write profileIds first in a dedicated DataOutputStream
		int estimBytesProfilesIds = estimateBytesSizeProfileIds();
		ByteArrayOutputStream baosIDs = new ByteArrayOutputStream(estimBytesProfilesIds);
		DataOutputStream        dosIDs = new DataOutputStream(baosIDs);
		for (int iProf = 0 ; iProf < nbProfiles ; iProf++) {
			ProfileId id = profiles[iProf].profileId;
			// writeUTF throws UTFDataFormatException if a string encodes to more than 65535 bytes.
			dosIDs.writeUTF(id.isotopeIdStr);
			dosIDs.writeUTF(id.reactionIdStr);
		}

		// write everything in more performant in-memory ByteArrayOutputStream
		int estimBytes = estimateBytesSizeWithoutProfileIds() + estimBytesProfilesIds;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(estimBytes);
		DataOutputStream        dos = new DataOutputStream(baos);
		dos.write(MAGIC);
		dos.write(flavor.getMagic()); // always 4 bytes
		// writeShort keeps only the low 16 bits. The parser reads them back signed, so counts and
		// lengths above 32767 do not come back intact.
		dos.writeShort(nbProfiles);
		dos.writeShort(nbGroups);
		// This is the byte length of the ID block that follows.
		dos.writeInt(baosIDs.size());
		dos.write(baosIDs.toByteArray());
		// write arrays lengths
		for (int iProf = 0 ; iProf < nbProfiles ; iProf++) {
			// Lengths are written in profiles order, which is also the order of the sens and delta
			// arrays below.
			dos.writeShort(profiles[iProf].sens.length);
		}
		// write E-values
		for (int i = 0 ; i < eValues.length ; i++) {
			dos.writeDouble(eValues[i]);
		}
		// write sens arrays
		for (int iProf = 0 ; iProf < nbProfiles ; iProf++) {
			double[] sens = profiles[iProf].sens;
			for (int i = 0 ; i < sens.length ; i++) {
				dos.writeDouble(sens[i]);
			}
		}
		// write delt arrays
		if (flavor.hasDeltas()) {
			for (int iProf = 0 ; iProf < nbProfiles ; iProf++) {
				double[] delt = profiles[iProf].deltas;
				for (int i = 0 ; i < delt.length ; i++) {
					dos.writeDouble(delt[i]);
				}
			}
		}

		// Closing flushes the DataOutputStream. The ByteArrayOutputStream still returns its bytes
		// afterwards.
		dos.close();
		baos.close();

		return baos.toByteArray();
	}


	/**
	 * Returns flavor, or throws <code>IOException</code> if not found.
	 */
	private static Flavor flavorFromMagic(byte[] flavorMagic) throws IOException {
		for (Flavor f : Flavor.values()) {
			if (Arrays.equals(flavorMagic, f.getMagic())) {
				return f;
			}
		}
		throw new IOException("Unrecognized flavor magic [" + Arrays.toString(flavorMagic) + "]");
	}


	/**
	 * Parse native binary sensitivity data from the given buffer.
	 * @param buf Data bytes.
	 * @param bufSize Number of available bytes in data bytes array.
	 * @return Sensitivity values
	 * @throws IOException Magic not found, unknown flavor, or data bytes could not be parsed.
	 */
	public static BinarySensitivity fromByteBuffer(ByteBuffer buf, int bufSize) throws IOException {

		// The header is 4 magic + 4 flavor magic + 2 nbProfiles + 2 nbGroups + 4 ids length = 16
		// bytes, as toByteArray writes it. It is counted as an absolute array index, so parsing
		// must start at index 0 of the backing array.
		long lenHeader = 4 + 4 + 2 + 2 + 4;

		byte[] magic = new byte[MAGICS_LENGTH];
		buf.get(magic);
		if (!BinarySensitivity.isMagic(magic)) {
			throw new IOException("Magic not found");
		}

		byte[] flavorMagic = new byte[MAGICS_LENGTH];
		buf.get(flavorMagic);
		Flavor flavor = flavorFromMagic(flavorMagic);

		// getShort is signed. A stored count above 32767 turns negative, and new short[] then
		// throws NegativeArraySizeException.
		int nbProfiles = buf.getShort();
		int nbGroups   = buf.getShort();
		int nbEValues  = nbGroups + 1;

		// The profile ids (strings) follow the header. They are read from the backing array
		// below, so buf only skips them.
		int lenProfilesHeaders = buf.getInt();
		buf.position(buf.position() + lenProfilesHeaders);

		short[] profilesArraysLength = new short[nbProfiles];
		buf.asShortBuffer().get(profilesArraysLength);
		// The short view has its own position, so reading through it leaves buf where it was.
		buf.position(buf.position() + 2*nbProfiles); // !! update position manually !!

		// The double view starts at buf's current position, after the lengths table. Example: 33
		// groups give 34 bounds = 272 bytes, then three 33-value profiles of sensitivities and,
		// with deltas, three of deltas.
		DoubleBuffer dBuf = buf.asDoubleBuffer();
		double[] eValues = new double[nbEValues];
		dBuf.get(eValues);

		// All the sensitivities come first, then all the deltas, each in profiles order.
		double[][] sens = new double[nbProfiles][];
		double[][] delt = new double[nbProfiles][];
		for (int iProf = 0 ; iProf < nbProfiles ; iProf++) {
			// The length is read signed, so a stored value above 32767 makes the allocation fail.
			int len = profilesArraysLength[iProf];
			sens[iProf] = new double[len];
			dBuf.get(sens[iProf], 0, len);
		}
		for (int iProf = 0 ; iProf < nbProfiles ; iProf++) {
			int len = profilesArraysLength[iProf];
			if (flavor.hasDeltas()) {
				delt[iProf] = new double[len];
				dBuf.get(delt[iProf], 0, len);
			}
			else {
				delt[iProf] = null;
			}
		}

		// The profile ids start at index lenHeader of the array: the buffer must be backed by an
		// accessible array (no direct ByteBuffer), with offset 0.
		// wrap byte[] with offset and len thanks to ByteArrayInputStream
		ByteArrayInputStream bais = new ByteArrayInputStream(buf.array(), (int) lenHeader, lenProfilesHeaders);

		DataInputStream dis = new DataInputStream(bais);

		Profile[] profiles = new Profile[nbProfiles];

		for (int iProf = 0 ; iProf < nbProfiles ; iProf++) {
			// readUTF throws EOFException if the remaining bytes end before nbProfiles pairs are
			// read.
			String isotopeIdStr  = dis.readUTF();
			String reactionIdStr = dis.readUTF();
			ProfileId profileId = new ProfileId(isotopeIdStr, reactionIdStr);
			profiles[iProf] = new Profile(profileId, sens[iProf], delt[iProf]);
		}
		dis.close();


		return new BinarySensitivity(flavor, eValues, profiles);
	}

}
