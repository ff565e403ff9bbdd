/*
 * Reads energy group boundaries from a text file or stream into an EnergyGroups object. The File
 * overload opens a stream, delegates to the stream overload and closes the stream in finally. The
 * stream overload reads UTF-8 lines, takes an optional "#label=" line as the name and parses every
 * other non-blank line as a number. Every parse or read failure surfaces as
 * EnergyGroupsFormatException.
 */
package org.brametro.sens.domain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class EnergyGroupsParser {
	private static final Logger logger = Logger.getLogger(EnergyGroupsParser.class);

	public static EnergyGroups parse(File energyGroupsFile) throws EnergyGroupsFormatException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(energyGroupsFile);
			return parse(energyGroupsFile.getName(), fis);
		} catch (FileNotFoundException e) {
			throw new EnergyGroupsFormatException("Cannot find file " + energyGroupsFile.getAbsolutePath(), e);
		} finally {
	       if (fis != null) {
	           try {
                fis.close();
            } catch (IOException e) {
                logger.error("Cannot close file [" + energyGroupsFile + "]", e);
            }
		   }
		}
	}

	/**
	 * Leaves the stream open; the File overload closes its own stream, and other callers must
	 * close theirs.
	 */
	public static EnergyGroups parse(String defaultName, InputStream in) throws EnergyGroupsFormatException {
		LineNumberReader r = null;
		try {
			r = new LineNumberReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			String name = defaultName;
			Set<Double> boundsSet = new TreeSet<>(Collections.reverseOrder());
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() <= 0) {
					continue;
				} else if (line.startsWith("#label=")) {
					// An empty label keeps the current name, and a later label line overrides an
					// earlier one.
					String label = line.substring("#label=".length()).trim();
					if (!label.isEmpty()) {
						name = label;
					}
				} else {
					double energy = Double.parseDouble(line);
					boundsSet.add(energy);
				}
			}
			double[] bounds = new double[boundsSet.size()];
			int i = 0;
			for (Double d : boundsSet) {
				bounds[i++] = d.doubleValue();
			}
			// At least two distinct bounds, one group, are required; fewer are rejected.
			if (bounds.length < 2) {
				throw new EnergyGroupsFormatException("Bad format: unable to find any group");
			}
			return new EnergyGroups(name, bounds);
		} catch (NumberFormatException e) {
			if (r != null) {
				// LineNumberReader counts the lines read so far, so this reports the line that
				// failed to parse.
				throw new EnergyGroupsFormatException("Cannot parse line " + r.getLineNumber(), e);
			} else {
				throw new EnergyGroupsFormatException("Cannot parse file", e);
			}
		} catch (IOException e) {
			throw new EnergyGroupsFormatException("Cannot parse file", e);
		}
	}
}
