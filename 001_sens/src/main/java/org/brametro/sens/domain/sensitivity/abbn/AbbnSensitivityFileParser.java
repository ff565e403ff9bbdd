package org.brametro.sens.domain.sensitivity.abbn;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.brametro.tools.FileToolbox;

public class AbbnSensitivityFileParser {

	/**
	 * Fixed-width records: a 4-character group number plus six 12-character columns (4 + 6*12 =
	 * 76). Lines of any other length, such as blank or title lines, are skipped.
	 */
	private static final int LINE_LENGTH = 76;

	public static AbbnSensitivityFile parse(File f) throws IOException, SensitivityFormatException {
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

	public static AbbnSensitivityFile parse(InputStream is) throws IOException, SensitivityFormatException {
		List<AbbnSensitivityFile.Table> tables = new ArrayList<>();
		List<AbbnSensitivityFile.Group> groups = null;

		// ISO-8859-1 maps each byte to one char, so the substring offsets below match byte
		// columns.
		LineNumberReader r = new LineNumberReader(new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1)));

		try {
			String line;
			while ((line = r.readLine()) != null) {

				if (line.length() != LINE_LENGTH) {
					continue;
				}
				if (line.trim().startsWith("G")) { // line with column headers
					continue;
				}
				if (line.trim().startsWith("ZONE")) { // new table / new isotope
					// On a ZONE line the isotope code is in columns 40-52 and the concentration in
					// columns 64-76.
					String isotopeCode = line.substring(40, 52).trim();
					double concentration = Double.parseDouble(line.substring(64, 76).trim());

					groups = new ArrayList<>();
					AbbnSensitivityFile.Table zone = new AbbnSensitivityFile.Table(isotopeCode, concentration, groups);
					tables.add(zone);
				} else {
					int groupNumber = Integer.parseInt(line.substring(0, 4).trim());
					double fission = Double.parseDouble(line.substring(4, 16).trim());
					double capture = Double.parseDouble(line.substring(16, 28).trim());
					double inelastic = Double.parseDouble(line.substring(28, 40).trim());
					double elastic = Double.parseDouble(line.substring(40, 52).trim());
					double nubar = Double.parseDouble(line.substring(52, 64).trim());
					double mubar = Double.parseDouble(line.substring(64, 76).trim());
					AbbnSensitivityFile.Group group =
							new AbbnSensitivityFile.Group(groupNumber, fission, capture, inelastic, elastic, nubar, mubar);
					// Group lines seen before the first ZONE line are parsed but dropped.
					if (groups != null) { // ZONE should be in first line, but in case it is not so...
						groups.add(group);
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber(), e);
		} catch (NumberFormatException e) {
			throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber(), e);
		}

		// Every table must hold the same number of groups, because they share one energy group
		// structure.
		Integer nbGroups = null;
		for (AbbnSensitivityFile.Table table : tables) {
			int nb = table.getGroups().size();
			if (nbGroups == null) {
				nbGroups = nb;
			} else {
				if (nbGroups != nb) {
					throw new SensitivityFormatException(
							"Not the same number of groups in all tables, found " + nbGroups + " and " + nb + " groups");
				}
			}
		}

		EnergyGroups.Standards egStandard;
		// Only the 30-group and 299-group counts map to a known structure; any other count is
		// rejected.
		if (nbGroups == 30) {
			egStandard = EnergyGroups.Standards.ABBN_30G;
		} else if (nbGroups == 299) {
			egStandard = EnergyGroups.Standards.ABBN93_299G;
		} else {
			throw new SensitivityFormatException("Energy groups defitiion missing for " + nbGroups + "-group file");
		}

		EnergyGroups energyGroups = EnergyGroups.get(egStandard);

		return new AbbnSensitivityFile(energyGroups, tables);
	}
}
