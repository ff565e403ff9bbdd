package org.brametro.sens.domain.sensitivity.abbn;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.brametro.tools.FileToolbox;

/**
 * Class for parsing ABBN sensitivity files
 */
public class AbbnSensitivityFileParser {

	/*-------------------------------------------------------------------------------------------------
	 * Constants
	 *-------------------------------------------------------------------------------------------------
	 */
	/** Encoding of ABBN text files */
	public static final Charset CHARSET = StandardCharsets.ISO_8859_1;
	
	/**
	 * Only lines of exactly this length are parsed: a 4-character group number plus six
	 * 12-character fields gives 4 + 6*12 = 76. Lines of any other length are silently skipped.
	 */
	private static final int LINE_LENGTH = 76;


	/*-------------------------------------------------------------------------------------------------
	 * Public static entry point
	 *-------------------------------------------------------------------------------------------------
	 */
	/** 
	 * Read an ABBN sensisitivity file to a AbbnSensitivityFile object.
	 * @param f sensitivitiy file
	 * @return sensitivity
	 * @throws IOException if a system-dependent I/O error occurs, the file does not exist or an error occurs during parsing
	 * @throws SensitivityFormatException if an error occurs during parsing
	 */
	public static AbbnSensitivityFile parse(File f) throws IOException, SensitivityFormatException {			
		// This overload closes the stream it opened. parse(InputStream) leaves the stream open.
		InputStream is = null;

		try {
			is = FileToolbox.open(f);
			return parse(is);
		} finally {
			if (is != null)
				is.close();
		}
	}
	
	/** 
	 * Read an ABBN sensisitivity file to a AbbnSensitivityFile object.
	 * @param is sensitivity stream
	 * @return sensitivity
	 * @throws IOException if a system-dependent I/O error occurs, the file does not exist or an error occurs during parsing
	 * @throws SensitivityFormatException if an error occurs during parsing
	 */
	public static AbbnSensitivityFile parse(InputStream is) throws IOException, SensitivityFormatException {			
		List<AbbnSensitivityFile.Table> tables = new ArrayList<>();
		List<AbbnSensitivityFile.Group> groups = null;

		// The reader is not closed, so the caller's stream stays open.
		LineNumberReader reader = new LineNumberReader(new BufferedReader(new InputStreamReader(is, CHARSET)));
		try {
			String line;
			while ((line = reader.readLine()) != null){

				if (line.length() != LINE_LENGTH || line.trim().startsWith("G")) continue;

				if (line.trim().startsWith("ZONE")){

					// In a ZONE line, the isotope code takes columns 40-52 and the concentration
					// takes columns 64-76.
					String isotopeCode = line.substring(40, 52).trim();
					double concentration = Double.parseDouble(line.substring(64, 76).trim());

					groups = new ArrayList<>();
					AbbnSensitivityFile.Table zone = new AbbnSensitivityFile.Table(isotopeCode, concentration, groups);

					tables.add(zone);
				} else {
					// Columns follow the order of the Group constructor: fission, capture,
					// inelastic, elastic, nubar, mubar.
					int groupNumber  =   Integer.parseInt(line.substring(0, 4).trim());
					double fission   = Double.parseDouble(line.substring( 4, 16).trim());
					double capture   = Double.parseDouble(line.substring(16, 28).trim());
					double inelastic = Double.parseDouble(line.substring(28, 40).trim());
					double elastic   = Double.parseDouble(line.substring(40, 52).trim());
					double nubar     = Double.parseDouble(line.substring(52, 64).trim());
					double mubar     = Double.parseDouble(line.substring(64, 76).trim());

					AbbnSensitivityFile.Group group = new AbbnSensitivityFile.Group(groupNumber, fission, capture, inelastic, elastic, nubar, mubar);

					// Group rows before the first ZONE line are still parsed, so bad numbers there
					// still fail, but the rows are discarded.
					if (groups != null)
						groups.add(group);
				}
			}
		} catch (IndexOutOfBoundsException | NumberFormatException e) { //These exceptions are due to badly formated data
			// Short or non-numeric fields become SensitivityFormatException, carrying the number
			// of the last line read.
			throw new SensitivityFormatException("Cannot parse line " + reader.getLineNumber(), e);
		}
		
		// All tables must have the same number of groups, because one EnergyGroups instance serves
		// the whole file.
		Integer nbGroups = null;
		for(AbbnSensitivityFile.Table table : tables) {
			int nb = table.getGroups().size();
			if(nbGroups == null)
				nbGroups = nb;
			else if(nbGroups != nb)
				throw new SensitivityFormatException("Not the same number of groups in all tables, found " + nbGroups + " and " + nb + " groups");
		}
		
		// A file with no ZONE table gives no group count.
		if(nbGroups == null)
			throw new SensitivityFormatException("No ZONE table found");

		EnergyGroups.Standards egStandard;
		// Only 30-group and 299-group files are accepted; any other count is rejected.
		if(nbGroups == 30)
			egStandard = EnergyGroups.Standards.ABBN_30G;
		else if(nbGroups == 299)
			egStandard = EnergyGroups.Standards.ABBN93_299G;
		else
			throw new SensitivityFormatException("Energy groups defitiion missing for " + nbGroups + "-group file");
				
		EnergyGroups energyGroups = EnergyGroups.get(egStandard);

		return new AbbnSensitivityFile(energyGroups, tables);
	}
}
