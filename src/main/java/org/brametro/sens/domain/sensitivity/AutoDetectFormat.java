/*
 * Guesses which sensitivity data format a file or stream holds by inspecting at most its first
 * 16384 bytes. A binary header check on the first eight bytes comes first. Otherwise the bytes are
 * decoded as UTF-8 and the first five lines are tested in a fixed order: TSUNAMI3D, TSUNAMI1D,
 * ABBN, MCNP output, then SG33, which alone is also searched in the rest of the buffer. The stream
 * variant returns a rewound buffered wrapper so the caller can still read the data from its start.
 */
package org.brametro.sens.domain.sensitivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;

public class AutoDetectFormat {

	/**
	 * Holds the detected format with the stream to read from next; callers read from this stream
	 * because the wrapper has already pulled bytes from the original.
	 */
	public static class Result {
		private final EFormat format;
		private final InputStream is;

		public Result(EFormat format, InputStream is) {
			this.format = format;
			this.is = is;
		}

		public EFormat getFormat() {
			return format;
		}

		public InputStream getInputStream() {
			return is;
		}
	}

	private AutoDetectFormat() {
	}

	/**
	 * Tries to determine sensitivity file format - reads about 5 first lines of the data
	 */
	public static EFormat detect(File file) throws IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			return detectImpl(fis);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Serves as both the mark window and the size of the single read, so detection never reads
	 * past the mark and reset stays valid.
	 */
	private static final int READAHEAD_LIMIT = 16384;

	/**
	 * Tries to determine sensitivity file format - reads about 5 first lines of the data
	 */
	public static Result detect(InputStream is) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is, READAHEAD_LIMIT);
		// Marks before detection reads anything, so the reset below rewinds to the first byte.
		bis.mark(READAHEAD_LIMIT);
		EFormat format = detectImpl(bis);
		bis.reset();
		return new Result(format, bis);
	}

	private static EFormat detectImpl(InputStream in) throws IOException {
		byte[] firstBytes = new byte[READAHEAD_LIMIT];
		// A single read may return fewer bytes than the stream holds; only those bytes are
		// inspected.
		int nbBytes = in.read(firstBytes);

		// The binary check needs more than eight bytes: four for the magic and four for the
		// flavour.
		if (nbBytes > 8) {
			byte[] magic = Arrays.copyOfRange(firstBytes, 0, 4);
			byte[] flavorMagic = Arrays.copyOfRange(firstBytes, 4, 8);
			if (BinarySensitivity.isMagic(magic)) {
				BinarySensitivity.Flavor detectedFlavor = BinarySensitivity.Flavor.fromMagic(flavorMagic);
				if (detectedFlavor != null) {
					return EFormat.BINARY;
				}
			}
		}

		String[] lines = new String[5];

		LineNumberReader lnr = new LineNumberReader(
				new InputStreamReader(new ByteArrayInputStream(firstBytes, 0, nbBytes), StandardCharsets.UTF_8),
				READAHEAD_LIMIT);
		// Text detection needs all five lines; with only two lines, for example, the message
		// reports 2.
		for (int i = 0; i < lines.length; i++) {
			lines[i] = lnr.readLine();
			if (lines[i] == null) {
				if (i == 0) {
					throw new IOException("Cannot detect format : empty file?");
				} else {
					throw new IOException("Cannot detect format : file too short (only " + i + " line(s))");
				}
			}
		}

		final Pattern patTSUNAMI3D = Pattern.compile(
				"^\\s*([0-9.Ee+\\-]+)\\s*\\+/-\\s*([0-9.Ee+\\-]+)\\s+(k-eff from the forward case|rho=diff in forward lambdas)$");
		for (int i = 0; i < lines.length; i++) {
			if (patTSUNAMI3D.matcher(lines[i]).matches()) {
				return EFormat.TSUNAMI3D;
			}
		}

		final Pattern patTSUNAMI1D = Pattern.compile("^\\s+\\d\\.\\d+\\s+k-eff from the forward case$");
		for (int i = 0; i < lines.length; i++) {
			if (patTSUNAMI1D.matcher(lines[i]).matches()) {
				return EFormat.TSUNAMI1D;
			}
		}

		final Pattern patABBN1 = Pattern.compile("^ +ZONE +ALL +ISOTOP +[A-Z0-9-]+ +CONCEN +[0-9E.+-]+ *$");
		final Pattern patABBN3 = Pattern.compile("^ +G +FISSION +CAPTURE +INELASTIC +ELASTIC +NU-BAR +MU-BAR *$");
		// ABBN requires this exact layout: blank line, zone header, blank line, column header.
		if (lines[0].trim().length() <= 0 && patABBN1.matcher(lines[1]).matches() && lines[2].trim().length() <= 0 &&
			patABBN3.matcher(lines[3]).matches()) {
			return EFormat.ABBN;
		}

		if (lines[0].trim().startsWith("Code Name & Version = MCNP6, 1.0") && lines[1].trim().isEmpty()) {
			return EFormat.MCNP_OUTPUT;
		}

		// SG33 file type please..
		final Pattern patSG33 = Pattern.compile("^# *Data: *Sensitivity *of *I=(.*) to p=(.*)$");

		for (int i = 0; i < lines.length; i++) {
			if (patSG33.matcher(lines[i]).matches()) {
				return EFormat.SG33;
			}
		}

		// Keeps scanning for SG33 beyond the fifth line, but only within the bytes already read.
		String line = lnr.readLine();
		while (line != null) {
			if (patSG33.matcher(line).matches()) {
				return EFormat.SG33;
			}
			line = lnr.readLine();
		}

		throw new IOException("Cannot detect format");

	}
}
