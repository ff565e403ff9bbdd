/*
 * Reads a fixed-column text sensitivity file into a Tsunami1DFile. The file holds a title, the
 * group and profile counts, keff, the energy bounds in decreasing order, and then one block per
 * profile. The File overload opens the stream and closes it once the InputStream overload returns
 * or throws; the stream overload leaves its argument open. All reads go in strict sequence through
 * one LineNumberReader, so each step depends on the line position the previous step left. Short
 * lines and bad numbers are rethrown as SensitivityFormatException carrying the current line
 * number.
 */
package org.brametro.sens.domain.sensitivity.tsunami1d;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.brametro.sens.domain.ParserSupport;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.StringToolbox;

public class Tsunami1DFileParser extends ParserSupport {
	/**
	 * ISO-8859-1 maps every byte to one char, so decoding cannot fail on unexpected bytes.
	 */
	public static final Charset CHARSET = StandardCharsets.ISO_8859_1;

	public static Tsunami1DFile parse(File f) throws IOException, SensitivityFormatException {
		InputStream is = null;
		try {
			is = FileToolbox.open(f);
			return parse(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	public static Tsunami1DFile parse(InputStream is) throws IOException, SensitivityFormatException {
		Tsunami1DFile result = new Tsunami1DFile();
		LineNumberReader r = new LineNumberReader(new InputStreamReader(is, CHARSET));
		try {
			// Line 1: title.
			result.setTitle(StringToolbox.cutLong(checkedReadLine(r).trim(), 80, null));
			String line;
			// Next lines: number of energy groups, then number of
			// sensitivity profiles, each in the first 10 columns
			line = checkedReadLine(r);
			int nbNeutronGroups = Integer.parseInt(line.substring(0, 10).trim());
			line = checkedReadLine(r);
			int nbSensitivityProfiles = Integer.parseInt(line.substring(0, 10).trim());
			// Next line: keff
			line = checkedReadLine(r);
			result.setKeff(Double.parseDouble(line.substring(0, 10).trim()));

			// This line is read and discarded before the energy bounds start.
			line = checkedReadLine(r);
			// Energy bounds: five 14-character fields per line
			double[] eValues = new double[nbNeutronGroups + 1];
			for (int iGroup = 0; iGroup < nbNeutronGroups + 1; iGroup++) {
				// A fresh line is read at every multiple of 5, so fields land at columns 0, 14,
				// 28, 42 and 56; for example, iGroup 7 reads columns 28 to 41 of the second line.
				if (iGroup % 5 == 0) {
					line = checkedReadLine(r);
				}
				int col = (iGroup % 5) * 14;
				eValues[iGroup] = Double.parseDouble(line.substring(col, col + 14).trim());
				// Equal neighbouring bounds are rejected too, and this raises IOException rather
				// than SensitivityFormatException.
				if (iGroup > 0 && eValues[iGroup] >= eValues[iGroup - 1]) {
					throw new IOException("Energy bounds not ordered in decreasing energy");
				}
			}
			result.setEValues(eValues);

			for (int iProfile = 0; iProfile < nbSensitivityProfiles; iProfile++) {
				line = checkedReadLine(r);
				// The line must not start with whitespace, otherwise split yields an empty first
				// field and every later field shifts by one.
				String[] fields = line.split("\\s+");
				if (fields.length < 5 || fields.length > 6) {
					throw new SensitivityFormatException(
							"Cannot parse line " + r.getLineNumber() + ": 5 or 6 fields expected, but was " + fields.length);
				}

				String isotopeName = fields[0];
				String sensitivityName = fields[1];
				int nuclideId = Integer.parseInt(fields[2]);
				int mt = Integer.parseInt(fields[3]);
				int zoneOrMaterialNumber = Integer.parseInt(fields[4]);
				// The zone volume defaults to 0 when the sixth field is absent.
				double zoneVolume = (fields.length == 6 ? Double.parseDouble(fields[5]) : 0.);

				Tsunami1DFile.ProfileId profileId = new Tsunami1DFile.ProfileId(isotopeName, sensitivityName, zoneOrMaterialNumber);
				Tsunami1DFile.Profile profile = new Tsunami1DFile.Profile(profileId);

				Tsunami1DFile.ProfileDetails profileDetails = new Tsunami1DFile.ProfileDetails(nuclideId, mt, zoneVolume);
				profile.setDetails(profileDetails);

				// This line holds three 14-character fields at columns 0-13, 14-27 and 28-41.
				line = checkedReadLine(r);
				double energyIntegralSensCoeff = Double.parseDouble(line.substring(0, 14).trim());
				double sumAbsValueGroupwiseSens = Double.parseDouble(line.substring(14, 28).trim());
				double osc = Double.parseDouble(line.substring(28, 42).trim());

				Tsunami1DFile.ProfileIntegratedCoeffs integratedCoeffs = new Tsunami1DFile.ProfileIntegratedCoeffs(energyIntegralSensCoeff, sumAbsValueGroupwiseSens, osc);
				profile.setIntegratedCoeffs(integratedCoeffs);

				// There is one value per group (N, not N+1), laid out five per line like the
				// bounds.
				double[] sensitivities = new double[nbNeutronGroups];
				for (int iGroup = 0; iGroup < nbNeutronGroups; iGroup++) {
					if (iGroup % 5 == 0) {
						line = checkedReadLine(r);
					}
					int col = (iGroup % 5) * 14;
					sensitivities[iGroup] = Double.parseDouble(line.substring(col, col + 14).trim());
				}
				profile.setSensitivities(sensitivities);

				result.addProfile(profile);
			}

			return result;
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
			throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber(), e);
		}
	}
}
