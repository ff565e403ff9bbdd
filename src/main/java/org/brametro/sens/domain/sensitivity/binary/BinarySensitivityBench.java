/*
 * Times sensitivity file handling in one of two modes, chosen in main by argument count: repeated
 * reading of binary files, or converting gzip Tsunami3D files to binary and reading the results
 * back. Both modes walk a folder recursively, keep only regular files with a given name suffix,
 * and add up System.nanoTime differences that are printed in milliseconds.
 */
package org.brametro.sens.domain.sensitivity.binary;

import java.io.File;
import java.util.Set;

import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFileParser;
import org.brametro.tools.BytesToolbox;
import org.brametro.tools.FileToolbox;

/**
 * Sensitivity file benchmark.
 */

public class BinarySensitivityBench {


	public static void main(String[] args) {

		// One argument runs 20 read loops; two run a conversion; any other count only prints
		// usage.
		if (args.length == 1) {
			File binaryFolder = new File(args[0]);
			benchReading(binaryFolder, 20);
		}
		else if (args.length == 2) {
			File tsunamiFolder = new File(args[0]);
			File binaryFolder  = new File(args[1]);
			benchConverting(tsunamiFolder, binaryFolder);
		}
		else {
			usage();
		}

	}


	private static void usage() {
		System.err.println("Usage: ");
		System.err.println("  1) <binary folder> : bench reading");
		System.err.println("  2) <tsunami folder> <binary folder> : bench converting");
	}



	private static void benchReading(File binaryFolder, int nbLoops) {

		try {

			// READ FILES ::
			//---------------
			Set<File> files = FileToolbox.listDirectoryFilesRecursively(binaryFolder);
			long totalNsReadBinary = 0;

			// Each loop re-reads the same file set, so the timings show warm-up effects across
			// loops.
			for (int iLoop = 0 ; iLoop < nbLoops ; iLoop++) {

				long      nsReadBinary        = 0;
				long      bytesBinary         = 0;

				for (File f : files) {

					if (!f.isFile() || !f.getName().endsWith("_SENB.dat")) {
						continue;
					}
					// Per-file lines are printed only for a single loop, so multi-loop runs print
					// one timing line per loop.
					if (nbLoops < 2) {
						System.out.println("Read " + f);
					}

					// BINARY
					//--------
					long t0 = System.nanoTime();
					BinarySensitivityIO.read(f, false);
					long t1 = System.nanoTime();
					nsReadBinary += (t1 - t0);
					bytesBinary  += f.length();
				}

				totalNsReadBinary += nsReadBinary;

				if (nbLoops < 2) {
					System.out.println("-------------------------------------------------------------");
				}

				// The rate gets the loop time rounded to whole milliseconds, so 2.4 ms becomes 2.
				System.out.println(String.format(" read binary = %12.3f ms (%s @ %s)",
						nsReadBinary / 1e6, BytesToolbox.formatBytesCount(bytesBinary), BytesToolbox.formatBytesRate(bytesBinary, Math.round(nsReadBinary/1e6))));
			}

			// AVERAGE :
			//-----------
			if (nbLoops >= 2) {
				System.out.println("-------------------------------------------------------------");
				// The sum over all loops is divided by nbLoops, e.g. 400 ms over 20 loops prints
				// 20 ms.
				System.out.println(String.format(" read binary = %12.3f ms (AVERAGE)", totalNsReadBinary/1e6/nbLoops));
			}


		}
		catch (Throwable t) {
			// Any Throwable ends the run and is only printed; files not yet processed are skipped.
			t.printStackTrace();
		}

	}




	private static void benchConverting(File tsunamiFolder, File binaryFolder) {

		try {

			Set<File> tsunamFiles = FileToolbox.listDirectoryFilesRecursively(tsunamiFolder);

			long      nsParseGzip         = 0;
			long      nsWriteBinary      = 0;

			for (File f : tsunamFiles) {

				if (!f.isFile() || !f.getName().endsWith("_SENS.gz")) {
					continue;
				}
				System.out.println("Convert " + f);

				// Parsing time covers only the gzip parse; conversion and writing are timed
				// together from t2 to t3.
				long t0 = System.nanoTime();
				Tsunami3DFile tsu = Tsunami3DFileParser.parse(f);
				long t1 = System.nanoTime();
				nsParseGzip += (t1 - t0);
				System.out.println("  " + tsu.getProfiles(true).size() + " profiles");

				// CONV + WRITE  BINARY_
				//-----------------------
				File binary = new File(binaryFolder, f.getName().replace("_SENS.gz", "_SENB.dat"));
				// The output takes the input name with "_SENS.gz" replaced by "_SENB.dat", placed
				// in binaryFolder.
				long t2 = System.nanoTime();
				BinarySensitivity bin = BinarySensitivityConverter.convert(tsu);
				BinarySensitivityIO.write(bin, binary);
				long t3 = System.nanoTime();
				nsWriteBinary += (t3 - t2);
			}


			// READ FILES ::
			//---------------
			//(for validation test)
			Set<File> binaryFiles = FileToolbox.listDirectoryFilesRecursively(binaryFolder);
			// Every "_SENB.dat" file under binaryFolder is read back, including any not written by
			// this run.
			long      nsReadBinary        = 0;

			for (File f : binaryFiles) {

				if (!f.isFile() || !f.getName().endsWith("_SENB.dat")) {
					continue;
				}
				System.out.println("Read " + f);

				// BINARY
				//--------
				long t0 = System.nanoTime();
				BinarySensitivity bin = BinarySensitivityIO.read(f, true);
				long t1 = System.nanoTime();
				nsReadBinary += (t1 - t0);

				System.out.println("  " + bin.getProfiles().length + " profiles");
			}


			System.out.println("-------------------------------------------------------------");
			System.out.println(String.format("  parse gzip = %12.3f ms", nsParseGzip /1e6));
			System.out.println(String.format("write binary = %12.3f ms", nsWriteBinary /1e6));
			System.out.println(String.format(" read binary = %12.3f ms", nsReadBinary  /1e6));

		}
		catch (Throwable t) {
			// As in benchReading, a failure stops all remaining conversions and reads.
			t.printStackTrace();
		}

	}


}
