/*
 * Writes a Tsunami3DFile as fixed-width text. The header holds the title, the group count (energy
 * boundaries minus one), the two profile counts, k-eff with its uncertainty and the energy
 * boundaries. Then comes one block per profile, in ProfileId sort order, holding identification,
 * region data, integrated coefficients, and the groupwise sensitivities and their uncertainties. A
 * verification trailer stamped with the current date and time ends the file. The File overload
 * opens a buffered stream and delegates to the stream overload, and all numbers pass through the
 * three print helpers.
 */
package org.brametro.sens.domain.sensitivity.tsunami3d;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile.Profile;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile.ProfileDetails;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile.ProfileId;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile.ProfileIntegratedCoeffs;
import org.brametro.tools.StringToolbox;

public class Tsunami3DWriter {

    /**
     * Six mantissa digits and at least two exponent digits. Locale.US forces '.' as the separator,
     * so 1234.5 gives "1.234500E03" before printES14dot6 adds the sign.
     */
    private final static DecimalFormat DF_ES14dot6 =
            new DecimalFormat("0.000000E00", new DecimalFormatSymbols(Locale.US));
    /**
     * Fixed six decimals, e.g. 1.0023 gives "1.002300".
     */
    private final static DecimalFormat DF_KEFF =
            new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));

    private Tsunami3DWriter() {
    }

    public static void write(File file, Tsunami3DFile tsunami3DFile, String fileVerificationBlockFilename)
            throws IOException {
        // The 1 MiB buffer batches the many small prints, and try-with-resources closes the file
        // even when writing throws.
        try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file), 1048576)) {
            write(os, tsunami3DFile, fileVerificationBlockFilename);
        }
    }

    public static void write(OutputStream os, Tsunami3DFile tsunami3DFile, String fileVerificationBlockFilename)
            throws IOException {
        // Uses the parser's charset so a written file reads back with the same encoding. The
        // writer is flushed but never closed here, so the caller keeps ownership of os.
        final PrintWriter pw = new PrintWriter(new OutputStreamWriter(os, Tsunami3DFileParser.CHARSET));

        // line 1 title
        pw.println(StringToolbox.leftJustisfy(tsunami3DFile.getTitle(), 80));
        // line 2
        pw.print(StringToolbox.rightJustisfy(tsunami3DFile.getEValues().length - 1, 10)); // nb gr
        pw.println(" number of neutron groups");
        // line 3
        pw.print(StringToolbox.rightJustisfy(tsunami3DFile.getNbProfiles(false), 10)); // nb profiles
        // Padding the label to 35 characters puts the region-integrated count at a fixed column.
        pw.print(StringToolbox.leftJustisfy("   number of sensitivity profiles", 35));
        pw.print(StringToolbox.rightJustisfy(tsunami3DFile.getNbProfiles(true), 10)); // nb rg
        pw.println(" are region integrated");
        // line 4
        pw.print(StringToolbox.rightJustisfy(DF_KEFF.format(tsunami3DFile.getKeff()), 10));
        pw.print(" +/- ");
        pw.print(StringToolbox.rightJustisfy(DF_KEFF.format(tsunami3DFile.getDeltaKeff()), 10));
        pw.println("  k-eff from the forward case");
        // line 5
        pw.println("energy boundaries:");
        // Boundaries wrap five per line.
        print5ES14dot6(pw, tsunami3DFile.getEValues());

        // The TreeSet orders profiles by ProfileId's natural ordering, so output order does not
        // depend on the source collection, and ids that compare equal collapse into one.
        final SortedSet<ProfileId> sortedPrfIds = new TreeSet<>(tsunami3DFile.getProfiles(false));
        for (ProfileId prfId : sortedPrfIds) {
            final Profile prf = tsunami3DFile.getProfile(prfId);
            final ProfileDetails prfDetails = prf.getDetails();
            // line 9
            pw.print(StringToolbox.leftJustisfy(prfId.getIsotopeName(), 12));
            pw.print(' ');
            pw.print(StringToolbox.leftJustisfy(prfId.getSensitivityName(), 15));
            printI7(pw, prfDetails.getNuclideId());
            printI7(pw, prfDetails.getMt());
            pw.println();
            // line 10
            printI7(pw, prfId.getInternalUnitOrMaterialNumber());
            printI7(pw, prfId.getInternalRegionNumber());
            // A null unit comment is written as a blank padded line rather than "null".
            pw.println(StringToolbox.leftJustisfy(prfDetails.getUnitComment() != null ? prfDetails.getUnitComment() : "", 50));
            printES14dot6(pw, prfDetails.getRegionTotalVolume());
            printES14dot6(pw, 0.0);
            printI7(pw, prfDetails.getRegionNbUses());
            printI7(pw, prfDetails.getMaterialId());
            pw.println();
            // line 11
            final ProfileIntegratedCoeffs integratedCoeffs = prf.getIntegratedCoeffs();
            printES14dot6(pw, integratedCoeffs.getEnergyIntegratedSensCoeff());
            printES14dot6(pw, integratedCoeffs.getStdDevEnergyIntegratedSensCoeff());
            printES14dot6(pw, integratedCoeffs.getSumAbsValueGroupwiseSens());
            printES14dot6(pw, integratedCoeffs.getOsc());
            printES14dot6(pw, integratedCoeffs.getStdDevOsc());
            pw.println();
            // line 12 sensitivities
            print5ES14dot6(pw, prf.getSensitivities());
            // line 13 uncertainties
            print5ES14dot6(pw, prf.getDeltaSensitivities());
        }

        // trailer
        final SimpleDateFormat dfDate = new SimpleDateFormat("dd_MMM_yyyy", Locale.US);
        // SS is milliseconds with at least two digits: 7 ms prints "07" and 345 ms prints "345".
        final SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm:ss.SS", Locale.US);
        // One Date instance keeps the date and time lines on the same instant.
        final Date now = new Date();
        pw.println("");
        pw.println("");
        pw.println(" file verification information");
        pw.println(" code system: OECD NEA Data Bank");
        pw.println(" version: n/a");
        pw.println(" program: custom ");
        pw.println("   creation date:  21_aug_2014");
        pw.println("   library: n/a");
        pw.println(" jobname: n/a");
        pw.println(" machine name: n/a");
        pw.println(" date of file creation:  " + dfDate.format(now));
        pw.println(" time of file creation:  " + dfTime.format(now));
        // This name appears only in the trailer and the error message; the target is already open.
        pw.println(" filename:  " + fileVerificationBlockFilename);

        // Pushes the text buffered in the PrintWriter and its encoder into os before checkError is
        // read.
        pw.flush();
        // PrintWriter hides the errors of os: a failed write would leave a truncated file.
        if (pw.checkError()) {
            throw new IOException("Cannot write TSUNAMI 3D file " + fileVerificationBlockFilename);
        }
    }

    private static void printI7(PrintWriter pw, int value) {
        pw.print(StringToolbox.rightJustisfy(value, 7));
    }

    /**
     * DecimalFormat prints no sign for positive exponents, so "E" becomes "E+" unless "E-" is
     * present. For example, 1234.5 becomes "1.234500E+03", padded to 14 with two leading spaces;
     * 0.0 becomes "0.000000E+00" and 0.00123 stays "1.230000E-03".
     */
    private static void printES14dot6(PrintWriter pw, double value) {
        String s = DF_ES14dot6.format(value);
        if (s.indexOf("E-") < 0) {
            s = s.replace("E", "E+");
        }
        pw.print(StringToolbox.rightJustisfy(s, 14));
    }

    private static void print5ES14dot6(PrintWriter pw, double[] values) {
        for (int i = 0; i < values.length; i++) {
            // Breaks the line before every fifth value except the first, so 12 values print as
            // lines of 5, 5 and 2, and the trailing println ends the last line. An empty array
            // prints one empty line.
            if ((i > 0) && (i % 5) == 0) {
                pw.println();
            }
            printES14dot6(pw, values[i]);
        }
        pw.println();
    }

}
