/*
 * Turns sensitivity data from several source formats into the common BinarySensitivity model. A
 * file is first passed through AutoDecompress and its format is detected. The parsed result then
 * goes to the convert overload for that parsed type, while binary input is read directly by
 * BinarySensitivityIO. Each overload builds one Profile per isotope and reaction, trims trailing
 * zero energy groups, and tags the result with a flavor naming its source. All methods are static
 * and the private constructor prevents instances.
 */
package org.brametro.sens.domain.sensitivity.binary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.brametro.sens.domain.sensitivity.AutoDetectFormat;
import org.brametro.sens.domain.sensitivity.EFormat;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityFile;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityFileParser;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityFile;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityFileParser;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DFile;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DFileParser;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFileParser;
import org.brametro.tools.zip.AutoDecompress;

public class BinarySensitivityConverter {
    /**
     * Buffer size in bytes handed to AutoDecompress when it opens the file.
     */
    private static final int BUFFER_SIZE = 4 * 1024;

    private BinarySensitivityConverter() {
    }

    public static BinarySensitivity convert(File file) throws SensitivityFormatException, IOException {
        // The decompression wrapper is closed by try-with-resources once conversion returns or
        // throws.
        try (AutoDecompress decomp = AutoDecompress.fromFile(file, BUFFER_SIZE)) {
            return convert(decomp.getInputStream());
        }
    }
    
    public static BinarySensitivity convert(InputStream is) throws SensitivityFormatException, IOException {
        // Detection yields both the format and the stream to read next, so every branch below
        // parses from detect.getInputStream() rather than from is.
        AutoDetectFormat.Result detect = AutoDetectFormat.detect(is);
        EFormat fmt = detect.getFormat();
        
        switch (fmt) {
        case ABBN:
            return convert(AbbnSensitivityFileParser.parse(detect.getInputStream()));
        case TSUNAMI1D:
            return convert(Tsunami1DFileParser.parse(detect.getInputStream()));
        case TSUNAMI3D:
            return convert(Tsunami3DFileParser.parse(detect.getInputStream()));
        case SG33:
            return convert(SG33SensitivityFileParser.parse(detect.getInputStream()));
        case BINARY:
            // Binary input is read with deltas requested, so flavors that carry deltas keep them.
            return BinarySensitivityIO.read(detect.getInputStream(), true);
            
        default:
            // Any detected format without a branch above ends here with SensitivityFormatException
            // naming it.
            throw new SensitivityFormatException("Unsupported format : " + fmt);
        }
    }
    
    /**
     * Profiles come out in isotope-major order: for each isotope, one per ESensitivityData
     * constant in declaration order, identified by the constant's name(). For example, 3 isotopes
     * and 4 constants would give 12 profiles. ABBN data carries no deltas, so each profile gets
     * null for them.
     */
    public static BinarySensitivity convert(AbbnSensitivityFile abbn) {
        List<String> tIsotopes = abbn.getIsotopes();                
        int nbProfiles = tIsotopes.size() * AbbnSensitivityFile.ESensitivityData.values().length;
        
        // The bounds hold one more value than there are groups, and the array is passed to the
        // result as returned.
        double[] eValues = abbn.getEnergyGroups().getBounds();
        int nbEValues = eValues.length;
        int nbGroups = nbEValues - 1;
        
        BinarySensitivity.Profile[] bProfiles = new BinarySensitivity.Profile[nbProfiles];
        
        int iProf = 0;
        for (String tIsotope : tIsotopes) {
            for (AbbnSensitivityFile.ESensitivityData tReaction : AbbnSensitivityFile.ESensitivityData.values()) {
                BinarySensitivity.ProfileId bProfileId = new BinarySensitivity.ProfileId(tIsotope, tReaction.name());
                double[] tSens = abbn.getSensitivities(tIsotope, tReaction);

                int j;
                // Scans from the last group downward to the last nonzero sensitivity, and j++
                // turns that index into a length. For example, 5 groups holding {0.1, 0, 0.3, 0,
                // 0} stop the scan at j = 2, giving {0.1, 0, 0.3}. All zeros leave j = -1 and an
                // empty array, and interior zeros are kept.
                for (j = nbGroups - 1; j >= 0 && tSens[j] == 0; j--) {
                    /* empty */
                }
                j++;
                
                double[] bSens = new double[j];
                System.arraycopy(tSens, 0, bSens, 0, j);
                
                bProfiles[iProf++] = new BinarySensitivity.Profile(bProfileId, bSens, null);
            }
        }
        
        return new BinarySensitivity(BinarySensitivity.Flavor.ABBN, eValues, bProfiles);
    }
    
    /**
     * Applies the same trailing-zero trimming as the ABBN overload. It makes one profile per id
     * from getProfiles(true), in that order, names each from the profile's isotope and
     * sensitivity, and stores no deltas.
     */
    public static BinarySensitivity convert(Tsunami1DFile tsu) {
        Tsunami1DFile.ProfileId[] tProfileIds = tsu.getProfiles(true).toArray(new Tsunami1DFile.ProfileId[0]);
        
        int nbProfiles = tProfileIds.length;
        
        double[] eValues = tsu.getEValues();
        int nbEValues = eValues.length;
        int nbGroups = nbEValues - 1;

        
        BinarySensitivity.Profile[] bProfiles = new BinarySensitivity.Profile[nbProfiles];
        
        for (int iProf = 0; iProf < tProfileIds.length; iProf++) {
            Tsunami1DFile.Profile tProfile = tsu.getProfile(tProfileIds[iProf]);
            BinarySensitivity.ProfileId bProfileId = new BinarySensitivity.ProfileId(tProfile.getIsotopeName(), tProfile.getSensitivityName());
            double[] tSens = tProfile.getSensitivities();

            int j;
            for (j = nbGroups - 1; j >= 0 && tSens[j] == 0; j--) {
                /* empty */
            }
            j++;
            
            double[] bSens = new double[j];
            System.arraycopy(tSens, 0, bSens, 0, j);
            
            bProfiles[iProf] = new BinarySensitivity.Profile(bProfileId, bSens, null);
        }
        
        return new BinarySensitivity(BinarySensitivity.Flavor.TSUNAMI1D, eValues, bProfiles);
    }
    
    public static BinarySensitivity convert(Tsunami3DFile tsu) {
        Tsunami3DFile.ProfileId[] tProfileIds = tsu.getProfiles(true).toArray(new Tsunami3DFile.ProfileId[0]);
        
        int nbProfiles = tProfileIds.length;
        
        double[] eValues = tsu.getEValues();
        int nbEValues = eValues.length;
        int nbGroups = nbEValues - 1;

        
        BinarySensitivity.Profile[] bProfiles = new BinarySensitivity.Profile[nbProfiles];
        
        for (int iProf = 0; iProf < tProfileIds.length; iProf++) {
            Tsunami3DFile.Profile tProfile = tsu.getProfile(tProfileIds[iProf]);
            BinarySensitivity.ProfileId bProfileId = new BinarySensitivity.ProfileId(tProfile.getIsotopeName(), tProfile.getSensitivityName());
            // The NoCopy arrays are only read here, and arraycopy below puts the kept groups into
            // fresh arrays.
            double[] tSens = tProfile.getSensitivitiesNoCopy();
            double[] tDelt = tProfile.getDeltaSensitivitiesNoCopy();

            int j;
            // A trailing group is dropped only when both its sensitivity and its delta are zero,
            // so both trimmed arrays share one length. For example, sens {1, 0, 0} with delta {0,
            // 0.2, 0} keeps 2 groups.
            for (j = nbGroups - 1; j >= 0 && tSens[j] == 0 && tDelt[j] == 0; j--) {
                /* empty */
            }
            j++;
            
            double[] bSens = new double[j];
            double[] bDelt = new double[j];
            System.arraycopy(tSens, 0, bSens, 0, j);
            System.arraycopy(tDelt, 0, bDelt, 0, j);
            
            bProfiles[iProf] = new BinarySensitivity.Profile(bProfileId, bSens, bDelt);
        }
        
        return new BinarySensitivity(BinarySensitivity.Flavor.TSUNAMI3D, eValues, bProfiles);
    }
    
    /**
     * Requires exactly one parameter in the file; zero or several raise SensitivityFormatException
     * before any table is read.
     */
    public static BinarySensitivity convert(SG33SensitivityFile sg33) throws SensitivityFormatException {
        Set<String> sg33Parameters = sg33.getParameters();
        if (sg33Parameters.size() != 1) {
            throw new SensitivityFormatException("Only support SG33 sensitivities files with a single parameter"); 
        }
        String sg33Parameter = sg33Parameters.iterator().next();
        
        // Taken from the first column seen; nbGroups then sets where each trimming scan starts.
        double[] commonEValues = null;
        int nbGroups = 0;
        
        List<BinarySensitivity.Profile> bProfilesList = new ArrayList<>();
        Set<String> sg33Isotopes = sg33.getIsotopeNames(sg33Parameter);
        for (String sg33Isotope : sg33Isotopes) {
            SG33SensitivityFile.Table table = sg33.getTable(sg33Parameter, sg33Isotope);
            String[] sg33Columns = table.getColumns();
            
            for (int iCol = 0; iCol < sg33Columns.length; iCol++) {
                String sg33Column = sg33Columns[iCol];
                // Each column of an isotope's table becomes its own profile, named by the isotope
                // and the column header.
                BinarySensitivity.ProfileId prfId = new BinarySensitivity.ProfileId(sg33Isotope, sg33Column);
                
                double[] eValues = table.getGroups();
                if (commonEValues == null) {
                    commonEValues = eValues;
                    nbGroups = commonEValues.length - 1;
                }
                else if (!Arrays.equals(commonEValues, eValues)) {
                    throw new SensitivityFormatException("Only support SG33 sensitivities files with a single energy group structure");
                }
                
                double[] tSens = table.getSensitivities(sg33Column);
                // Relative uncertainties become the profile deltas and are trimmed together with
                // the sensitivities, the same way as in the TSUNAMI3D overload.
                double[] tDelt = table.getRelativeUncertainties(sg33Column);
                
                int j;
                for (j = nbGroups - 1; j >= 0 && tSens[j] == 0 && tDelt[j] == 0; j--) {
                    /* empty */
                }
                j++;
                
                double[] bSens = new double[j];
                double[] bDelt = new double[j];
                System.arraycopy(tSens, 0, bSens, 0, j);
                System.arraycopy(tDelt, 0, bDelt, 0, j);
                
                bProfilesList.add(new BinarySensitivity.Profile(prfId, bSens, bDelt));
            }
        }
        
        return new BinarySensitivity(BinarySensitivity.Flavor.SG33, commonEValues, bProfilesList.toArray(new BinarySensitivity.Profile[0]));
    }
}
