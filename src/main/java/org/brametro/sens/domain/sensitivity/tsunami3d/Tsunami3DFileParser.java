/*
 * Reads a fixed-column text sensitivity file into a Tsunami3DFile: a title, group and profile
 * counts, k-eff with its uncertainty, the energy bounds, and then one block per profile. The File
 * overload opens the stream and closes it afterwards. The stream overload reads the header lines
 * in order and then calls parseProfile once per profile on the same LineNumberReader. It turns
 * column and number errors into SensitivityFormatException tagged with the current line number.
 */
package org.brametro.sens.domain.sensitivity.tsunami3d;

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

public class Tsunami3DFileParser extends ParserSupport{

	/** Encoding of TSUNAMI 3D text files, also used by Tsunami3DWriter */
	public static final Charset CHARSET = StandardCharsets.ISO_8859_1;

	public static Tsunami3DFile parse(File f) throws IOException, SensitivityFormatException {
		InputStream is = null;
		try {
			is = FileToolbox.open(f);
			return Tsunami3DFileParser.parse(is);
		} finally {
			// If open throws, is is still null, and this check keeps a NullPointerException from
			// hiding that error.
			if (is != null)
				is.close();
		}
	}

	public static Tsunami3DFile parse(InputStream is) throws IOException, SensitivityFormatException {
		Tsunami3DFile result = new Tsunami3DFile();
		// ISO-8859-1 maps each byte to one char, so the character offsets below match the file's
		// byte columns.
		LineNumberReader r = new LineNumberReader(new InputStreamReader(is,StandardCharsets.ISO_8859_1));
		try {
			// Line 1: title
			result.setTitle(StringToolbox.cutLong(checkedReadLine(r).trim(), 80, null));
			// Line 2: (Number of neutron groups)10
			String line = checkedReadLine(r);
			// Only columns 0-10 hold the group count; for example, "        44" gives 44.
			int nbNeutronGroups = Integer.parseInt(line.substring(0, 10).trim());
			// Line 3: (Number of sensitivity profiles)10, (Region integrated)10
			line = checkedReadLine(r);
			int nbSensitivityProfiles = Integer.parseInt(line.substring(0, 10).trim());
			// Line 4: (k-eff)11, "+/-" (delta k-eff)11
			line = checkedReadLine(r);
			result.setKeff(Double.parseDouble(line.substring( 0, 11).trim()));
			// Columns 11-14 hold the "+/-" separator, so delta k-eff starts at column 14.
			result.setDeltaKeff(Double.parseDouble(line.substring(14, 25).trim()));
			// Energy boundaries: one header line, then 5 values of 14 columns per line
			line = checkedReadLine(r);
			double[] eValues = new double[nbNeutronGroups + 1];
			for (int iGroup = 0; iGroup < nbNeutronGroups + 1; iGroup++) {
				// A new line is read before every fifth value; for example, 238 groups give 239
				// bounds over 48 lines, with 4 values on the last.
				if (iGroup % 5 == 0)
					line = checkedReadLine(r);
				// Value k on a line spans columns k*14 to k*14+14, so the fifth value ends at 70.
				int iLine = (iGroup % 5) * 14;
				eValues[iGroup] = Double.parseDouble(line.substring(iLine, iLine + 14).trim());
				// Bounds must strictly decrease, so equal neighbours also fail; this failure is a
				// plain IOException.
				if (iGroup > 0 && eValues[iGroup] >= eValues[iGroup - 1])
					throw new IOException("Energy bounds not ordered in decreasing energy");
			}
			result.setEValues(eValues);
			// Blocks
			for (int iProfile = 0; iProfile < nbSensitivityProfiles; iProfile++) {
				// Parse one profile
				Tsunami3DFile.Profile profile = parseProfile(r, nbNeutronGroups);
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

	/**
	 * Reads one block starting at r's current line, for nbNeutronGroups groups, and leaves r on
	 * the line after the block. Parse errors escape as raw runtime exceptions unless the caller
	 * catches them, as parse does.
	 */
	public static Tsunami3DFile.Profile parseProfile(LineNumberReader r, int nbNeutronGroups) throws IOException, SensitivityFormatException {
		// Header line
		String line = checkedReadLine(r);
		// If the line starts with spaces, the split yields an empty first field, and the count of
		// 4 fails.
		String[] fields = line.split("\\s+");
		if (fields.length != 4)
			throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber() + ": 4 fields expected, but was " + fields.length);
		String isotopeName = fields[0];
		String sensitivityName = fields[1];
		int nuclideId = Integer.parseInt(fields[2]);
		int mt = Integer.parseInt(fields[3]);
		// The rename happens before the ProfileId is built, so lookups must use "nubar".
		if (mt == 452 && "nu-fission".equals(sensitivityName))
			sensitivityName = "nubar";
		// Second line, after header: (unit or material number)7, (region)7, comment
		line = checkedReadLine(r);
		int unitOrMaterialNumber = Integer.parseInt(line.substring( 0,  7).trim());
		int regionNumber = Integer.parseInt(line.substring( 7,  14).trim());
		String unitComment = line.substring(14).trim();
		Tsunami3DFile.ProfileId profileId = new Tsunami3DFile.ProfileId(isotopeName, sensitivityName, unitOrMaterialNumber, regionNumber);
		Tsunami3DFile.Profile profile = new Tsunami3DFile.Profile(profileId);
		// Third line, after header: (region total volume)14, 0, (number of zones)7, (corresponding material number)7
		line = checkedReadLine(r);
		double regionTotalVolume = Double.parseDouble(line.substring( 0,  14).trim());
		double zero = Double.parseDouble(line.substring( 14,  28).trim());
		// Double.compare tells -0.0 apart from 0.0, so "-0.0" is rejected too.
		if (Double.compare(zero, 0.0) != 0)
			throw new IOException("Expected 0.0 at line " + r.getLineNumber() + " columns 14-28");
		int regionNbUses = Integer.parseInt(line.substring(28,  35).trim());
		int materialId = Integer.parseInt(line.substring(35, 42).trim());
		Tsunami3DFile.ProfileDetails profileDetails = new Tsunami3DFile.ProfileDetails(nuclideId, mt, unitComment, regionTotalVolume, regionNbUses, materialId);
		profile.setDetails(profileDetails);
		// Fourth line, after header: 5e14.6
		line = checkedReadLine(r);
		double energyIntegratedSensCoeff = Double.parseDouble(line.substring( 0, 14).trim());
		double stdDevEnergyIntegratedSensCoeff = Double.parseDouble(line.substring(14, 28).trim());
		double sumAbsValueGroupwiseSens = Double.parseDouble(line.substring(28, 42).trim());
		double osc = Double.parseDouble(line.substring(42, 56).trim());
		double stdDevOsc = Double.parseDouble(line.substring(56, 70).trim());
		Tsunami3DFile.ProfileIntegratedCoeffs integratedCoeffs = new Tsunami3DFile.ProfileIntegratedCoeffs(energyIntegratedSensCoeff, stdDevEnergyIntegratedSensCoeff, sumAbsValueGroupwiseSens, osc, stdDevOsc);
		profile.setIntegratedCoeffs(integratedCoeffs);
		// Sensitivities
		double[] sensitivities = new double[nbNeutronGroups];
		// Sensitivities use the same five-per-line layout as the bounds but hold N values; for
		// example, 44 groups fill 9 lines, with 4 values on the last.
		for (int iGroup = 0; iGroup < nbNeutronGroups; iGroup++) {
			if (iGroup % 5 == 0)
				line = checkedReadLine(r);
			int iLine = (iGroup % 5) * 14;
			sensitivities[iGroup] = Double.parseDouble(line.substring(iLine, iLine + 14).trim());
		}
		// Delta sensitivities
		double[] deltaSensitivities = new double[nbNeutronGroups];
		// iGroup restarts at 0, so the uncertainties always begin on a new line, even when the
		// last sensitivity line is short.
		for (int iGroup = 0; iGroup < nbNeutronGroups; iGroup++) {
			if (iGroup % 5 == 0)
				line = checkedReadLine(r);
			int iLine = (iGroup % 5) * 14;
			deltaSensitivities[iGroup] = Double.parseDouble(line.substring(iLine, iLine + 14).trim());
		}
		profile.setSensitivitiesAndDelta(sensitivities, deltaSensitivities);
		return profile;
	}
}
