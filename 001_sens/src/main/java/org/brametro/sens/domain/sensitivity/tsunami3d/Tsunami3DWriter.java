package org.brametro.sens.domain.sensitivity.tsunami3d;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.tools.StringToolbox;

/**
 * Writes the fixed-column layout that Tsunami3DFileParser reads, followed by a file verification
 * block.
 */
public class Tsunami3DWriter {

	/**
	 * Locale.US keeps '.' as the decimal separator whatever the default locale is.
	 */
	private static final DecimalFormat DF_ES14dot6 = new DecimalFormat("0.000000E00", new DecimalFormatSymbols(Locale.US));
	private static final DecimalFormat DF_KEFF = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
	
	private Tsunami3DWriter() {
	}

	public static void write(File file, Tsunami3DFile tsunami3DFile, String fileVerificationBlockFilename) throws IOException {
		BufferedOutputStream os = null;
		try {
		// 1 MiB buffer. The stream is closed even when writing throws.
		os = new BufferedOutputStream(new FileOutputStream(file),1048576);
		write(os, tsunami3DFile, fileVerificationBlockFilename);
		} finally {
			if (os != null)
				os.close();
		}
	}

	/**
	 * The caller owns os; it is only flushed here, never closed.
	 */
	public static void write(OutputStream os, Tsunami3DFile tsunami3DFile, String fileVerificationBlockFilename) {
		PrintWriter pw = new PrintWriter(os);
		// Line 1: title
		pw.println(StringToolbox.leftJustisfy(tsunami3DFile.getTitle(), 80));
		// Line 2: (Number of neutron groups)10
		pw.print(StringToolbox.rightJustisfy(tsunami3DFile.getEValues().length-1, 10));
		pw.println(" number of neutron groups");
		// Line 3: (Number of sensitivity profiles)10, (Region integrated)10
		pw.print(StringToolbox.rightJustisfy(tsunami3DFile.getNbProfiles(false), 10));
		pw.print(StringToolbox.leftJustisfy("   number of sensitivity profiles", 35));
		pw.print(StringToolbox.rightJustisfy(tsunami3DFile.getNbProfiles(true), 10));
		pw.println(" are region integrated");
		// Line 4: (k-eff)10, "+/-" (delta k-eff)10
		pw.print(StringToolbox.rightJustisfy(DF_KEFF.format(tsunami3DFile.getKeff()), 10));
		pw.print(" +/- ");
		// The 10-column k-eff, then " +/- ", then the 10-column delta place the delta in columns
		// 15-25, which the parser reads from 14-25.
		pw.print(StringToolbox.rightJustisfy(DF_KEFF.format(tsunami3DFile.getDeltaKeff()), 10));
		pw.println("  k-eff from the forward case");
		// Energy boundaries: one header line, then 5 values of 14 columns per line
		pw.println("energy boundaries:");
		print5ES14dot6(pw, tsunami3DFile.getEValues());
		// Blocks
		SortedSet<Tsunami3DFile.ProfileId> sortedPrfIds = new TreeSet<Tsunami3DFile.ProfileId>(tsunami3DFile.getProfiles(false));
		for (Tsunami3DFile.ProfileId prfId : sortedPrfIds) {
			Tsunami3DFile.Profile prf = tsunami3DFile.getProfile(prfId);
			Tsunami3DFile.ProfileDetails prfDetails = prf.getDetails();
			// First line of a block
			pw.print(StringToolbox.leftJustisfy(prfId.getIsotopeName(), 12));
			pw.print(' ');
			pw.print(StringToolbox.leftJustisfy(prfId.getSensitivityName(), 15));
			printI7(pw, prfDetails.getNuclideId());
			printI7(pw, prfDetails.getMt());
			pw.println();
			// Second line of a block
			printI7(pw, prfId.getInternalUnitOrMaterialNumber());
			printI7(pw, prfId.getInternalRegionNumber());
			// A null comment is written as blanks; the parser reads it back as an empty string.
			pw.println(StringToolbox.leftJustisfy(prfDetails.getUnitComment() != null ? prfDetails.getUnitComment() : "",50));
			// Third line of a block
			printES14dot6(pw, prfDetails.getRegionTotalVolume());
			// The parser requires exactly 0.0 in columns 14-28.
			printES14dot6(pw, 0.0);
			printI7(pw, prfDetails.getRegionNbUses());
			printI7(pw, prfDetails.getMaterialId());
			pw.println();
			// Fourth line of a block
			Tsunami3DFile.ProfileIntegratedCoeffs integratedCoeffs = prf.getIntegratedCoeffs();
			printES14dot6(pw, integratedCoeffs.getEnergyIntegratedSensCoeff());
			printES14dot6(pw, integratedCoeffs.getStdDevEnergyIntegratedSensCoeff());
			printES14dot6(pw, integratedCoeffs.getSumAbsValueGroupwiseSens());
			printES14dot6(pw, integratedCoeffs.getOsc());
			printES14dot6(pw, integratedCoeffs.getStdDevOsc());
			pw.println();
			// Then sensitivities and delta sensitivities
			print5ES14dot6(pw, prf.getSensitivities());
			print5ES14dot6(pw, prf.getDeltaSensitivities());
		}
		// file verification information
		SimpleDateFormat dfDate = new SimpleDateFormat("dd_MMM_yyyy", Locale.US);
		SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm:ss.SS", Locale.US);
		Date now = new Date();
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
		pw.println(" filename:  " + fileVerificationBlockFilename);
		pw.flush();
	}

	private static void printI7(PrintWriter pw, int i) {
		pw.print(StringToolbox.rightJustisfy(i, 7));
	}

	private static void printES14dot6(PrintWriter pw, double d) {
		String str = DF_ES14dot6.format(d);
		// DecimalFormat writes "1.234560E03" but "1.234560E-03", so a '+' is added for
		// non-negative exponents, giving "1.234560E+03".
		if (str.indexOf("E-") < 0)
			str = str.replace("E", "E+");
		pw.print(StringToolbox.rightJustisfy(str, 14));
	}

	private static void print5ES14dot6(PrintWriter pw, double[] d) {
		for (int i=0; i<d.length; i++) {
			// A new line starts after every fifth value and a final line break always follows, so
			// an empty array still writes one empty line.
			if (i > 0 && i % 5 == 0)
				pw.println();
			printES14dot6(pw, d[i]);
		}
		pw.println();
	}


}
