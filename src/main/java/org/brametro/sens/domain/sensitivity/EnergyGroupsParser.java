package org.brametro.sens.domain.sensitivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.EnergyGroupsFormatException;

import org.apache.log4j.Logger;

/**
 * Parser used to analyze the flux file in order to find the energy groups.
 *
 */
public class EnergyGroupsParser {

   private static final Logger logger = Logger.getLogger(EnergyGroupsParser.class);

   private static final double DEFAULT_UPPER_ENERGY_OF_FIRST_GROUP = 20000000.0;
   private static final double DEFAULT_LOWER_ENERGY_OF_LAST_GROUP  = 0.00001;

   /**
    * Parse a {@link Sensfile}'s DataSet to extract energy group boundaries.
    * @param energyGroupsFile {@link Sensfile}'s response file.
    * @return energy group boundaries.
    * @throws EnergyGroupsFormatException If energy boundaries could not be read.
    */
   public static EnergyGroups parse(File energyGroupsFile) throws EnergyGroupsFormatException {

      LineNumberReader r = null;
      try {
         r = new LineNumberReader(new FileReader(energyGroupsFile));
         return parse(energyGroupsFile.getName(), r);
      } catch (FileNotFoundException e) {
         throw new EnergyGroupsFormatException("Cannot find file " + energyGroupsFile.getAbsolutePath(), e);
      } finally {
         if (r != null) {
            try {
               r.close();
            } catch (IOException e) {
               logger.error("Cannot close reader", e);
            }
         }
      }
   }

   /**
    * Parse a {@link Sensfile}'s DataSet to extract energy group boundaries.
    * @param resultName flux name
    * @param r reader
    * @return energy group boundaries.
    * @throws EnergyGroupsFormatException If energy group boundaries could not be read.
    */
   public static EnergyGroups parse(String resultName, LineNumberReader r) throws EnergyGroupsFormatException {
      try {
         // Descending order with duplicates removed: bounds run from the highest energy to the
         // lowest, and a value repeated in the file counts once.
         final Set<Double> boundsSet = new TreeSet<Double>(Collections.reverseOrder());
         // Both defaults are always present, so the result always spans this range and holds at
         // least two bounds.
         boundsSet.add(DEFAULT_UPPER_ENERGY_OF_FIRST_GROUP);
         boundsSet.add(DEFAULT_LOWER_ENERGY_OF_LAST_GROUP);
         String line = null;
         while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.length() <= 0)
               continue;
            // A non-numeric line aborts the whole parse; the catch below reports it with the
            // reader's line number.
            final double energy = Double.parseDouble(line);
            // Values outside the default range are silently dropped, so the defaults stay the
            // outermost bounds.
            if ((DEFAULT_LOWER_ENERGY_OF_LAST_GROUP <= energy) && (energy <= DEFAULT_UPPER_ENERGY_OF_FIRST_GROUP)) {
               boundsSet.add(energy);
            }
         }
         final double[] bounds = new double[boundsSet.size()];
         int i = 0;
         for (Double d : boundsSet)
            bounds[i++]= d;
         // Two bounds means only the defaults remain, e.g. an empty file or one whose values all
         // fall outside the range.
         if(bounds.length<=2){
            throw new EnergyGroupsFormatException("Bad format: unable to find any group");
         }
         return new EnergyGroups(resultName,bounds);
      } catch (NumberFormatException e) {
         if (r != null)
            throw new EnergyGroupsFormatException("Cannot parse line " + r.getLineNumber(), e);
         else
            throw new EnergyGroupsFormatException("Cannot parse file", e);
      } catch (IOException e) {
         if (r != null)
            throw new EnergyGroupsFormatException("Cannot parse line " + r.getLineNumber(), e);
         else
            throw new EnergyGroupsFormatException("Cannot parse file", e);
      }
   }

}
