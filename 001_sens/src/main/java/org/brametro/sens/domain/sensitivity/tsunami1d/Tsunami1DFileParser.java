package org.brametro.sens.domain.sensitivity.tsunami1d;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;

import org.brametro.sens.domain.ParserSupport;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.StringToolbox;

/**
 * Parses the fixed-column 1D sensitivity file. Numeric fields are cut out by column position, so
 * widths and offsets must match the file exactly.
 */
public class Tsunami1DFileParser extends ParserSupport{

	/**
	 * The stream is closed even when parsing throws.
	 */
	public static Tsunami1DFile parse(File f) throws IOException, SensitivityFormatException {
		InputStream is = null;
		try {
			is = FileToolbox.open(f);
			return Tsunami1DFileParser.parse(is);
		} finally {
			if (is != null)
				is.close();
		}
	}

	public static Tsunami1DFile parse(InputStream is) throws IOException, SensitivityFormatException {
		Tsunami1DFile result = new Tsunami1DFile();
		// ISO-8859-1 maps every byte to exactly one char, so the column offsets used below stay
		// byte offsets.
		LineNumberReader r = new LineNumberReader(new InputStreamReader(is,StandardCharsets.ISO_8859_1));
		try {
			// Line 1: title
			result.setTitle(StringToolbox.cutLong(checkedReadLine(r).trim(), 80, null));
			// Line 2: (Number of neutron groups)10
			String line = checkedReadLine(r);
			int nbNeutronGroups = Integer.parseInt(line.substring(0, 10).trim());
			// Line 3: (Number of sensitivity profiles)10
			line = checkedReadLine(r);
			int nbSensitivityProfiles = Integer.parseInt(line.substring(0, 10).trim());
			// Line 4: (k-eff)10
			line = checkedReadLine(r);
			result.setKeff(Double.parseDouble(line.substring(0, 10).trim()));
			// Energy boundaries: one header line, then 5 values of 14 columns per line
			line = checkedReadLine(r);
			// N groups have N + 1 boundaries. For example, 44 groups give 45 values spread over 9
			// lines of 5.
			double[] eValues = new double[nbNeutronGroups + 1];
			for (int iGroup = 0; iGroup < nbNeutronGroups + 1; iGroup++) {
				if (iGroup % 5 == 0)
					line = checkedReadLine(r);
				// The offset of the value within its line. For example, group 7 gives 7 % 5 = 2,
				// so columns 28-42.
				int iLine = (iGroup % 5) * 14;
				eValues[iGroup] = Double.parseDouble(line.substring(iLine, iLine + 14).trim());
				// Bounds must strictly decrease; an equal neighbour is rejected too.
				if (iGroup > 0 && eValues[iGroup] >= eValues[iGroup - 1])
					throw new IOException("Energy bounds not ordered in decreasing energy");
			}
			result.setEValues(eValues);
			// Blocks
			for (int iProfile = 0; iProfile < nbSensitivityProfiles; iProfile++) {
				// Header line
				line = checkedReadLine(r);
				// A line with leading whitespace splits into an empty first field, which counts
				// toward the 5-or-6 check.
				String[] fields = line.split("\\s+");
				if (fields.length < 5 || fields.length > 6)
					throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber() + ": 5 or 6 fields expected, but was " + fields.length);
				String isotopeName = fields[0];
				String sensitivityName = fields[1];
				int nuclideId = Integer.parseInt(fields[2]);
				int mt = Integer.parseInt(fields[3]);
				int zoneOrMaterialNumber = Integer.parseInt(fields[4]);
				// The volume is optional; without a sixth field it is stored as 0.0.
				double zoneVolume = (fields.length == 6 ? Double.parseDouble(fields[5]) : 0.0);
				Tsunami1DFile.ProfileId profileId = new Tsunami1DFile.ProfileId(isotopeName, sensitivityName, zoneOrMaterialNumber);
				Tsunami1DFile.Profile profile = new Tsunami1DFile.Profile(profileId);
				Tsunami1DFile.ProfileDetails profileDetails = new Tsunami1DFile.ProfileDetails(nuclideId, mt, zoneVolume);
				profile.setDetails(profileDetails);
				// First line, after header: 3e14.6
				line = checkedReadLine(r);
				double energyIntegralSensCoeff = Double.parseDouble(line.substring(0, 14).trim());
				double sumAbsValueGroupwiseSens = Double.parseDouble(line.substring(14, 28).trim());
				double osc = Double.parseDouble(line.substring(28, 42).trim());
				Tsunami1DFile.ProfileIntegratedCoeffs integratedCoeffs = new Tsunami1DFile.ProfileIntegratedCoeffs(energyIntegralSensCoeff ,sumAbsValueGroupwiseSens, osc);
				profile.setIntegratedCoeffs(integratedCoeffs);
				// Sensitivities: 5es14.6
				double[] sensitivities = new double[nbNeutronGroups];
				for (int iGroup = 0; iGroup < nbNeutronGroups; iGroup++) {
					if (iGroup % 5 == 0)
						line = checkedReadLine(r);
					int iLine = (iGroup % 5) * 14;
					sensitivities[iGroup] = Double.parseDouble(line.substring(iLine, iLine + 14).trim());
				}
				profile.setSensitivities(sensitivities);
				// Add profile
				result.addProfile(profile);
			}
			return result;
		} catch (IndexOutOfBoundsException e) { 
			throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber(), e);
		} catch (NumberFormatException e) { 
			throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber(), e);
		}
	}

}
