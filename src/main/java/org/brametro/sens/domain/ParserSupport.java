package org.brametro.sens.domain;

import java.io.IOException;
import java.io.LineNumberReader;

import org.brametro.sens.domain.sensitivity.SensitivityFormatException;

/**
 * Line reading helpers shared by the text file parsers. A premature end of file or a line that is
 * not the expected one raises a SensitivityFormatException carrying the line number.
 */
public abstract class ParserSupport {

	protected ParserSupport() {
	}

	/**
	 * Reads the next line, which must exist.
	 * @throws SensitivityFormatException at end of file
	 */
	protected static String checkedReadLine(LineNumberReader r) throws IOException, SensitivityFormatException {
		String line = r.readLine();
		if (line == null)
			throw new SensitivityFormatException("Unexpected end of file after line " + r.getLineNumber());
		return line;
	}

	/**
	 * Reads lines until one contains the given text, and returns that line.
	 * @throws SensitivityFormatException if the end of file comes first
	 */
	protected static String skipUntilFind(LineNumberReader r, String match) throws IOException, SensitivityFormatException {
		String line;
		while ((line = r.readLine()) != null) {
			if (line.contains(match))
				return line;
		}
		throw new SensitivityFormatException("Encountered end of file while searching [" + match.trim() + "]");
	}

	/**
	 * Reads the given number of lines, each of which must be blank.
	 * @throws SensitivityFormatException if one is not blank, or at end of file
	 */
	protected static void skipBlankLines(LineNumberReader r, int nbLines) throws IOException, SensitivityFormatException {
		for (int i = 0; i < nbLines; i++) {
			String line = checkedReadLine(r);
			if (!line.trim().isEmpty())
				throw new SensitivityFormatException("Blank line expected at line " + r.getLineNumber());
		}
	}

	/**
	 * Reads the next line, which must contain the given header text.
	 * @throws SensitivityFormatException if it does not, or at end of file
	 */
	protected static void skipHeader(LineNumberReader r, String header) throws IOException, SensitivityFormatException {
		String line = checkedReadLine(r);
		if (!line.contains(header))
			throw new SensitivityFormatException("Header [" + header + "] expected at line " + r.getLineNumber());
	}
}
