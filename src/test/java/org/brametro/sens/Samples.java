package org.brametro.sens;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

/**
 * Sample sensitivity files of the tests (src/test/resources/samples).
 */
public final class Samples {

	private Samples() {
	}

	public static File file(String name) {
		try {
			return new File(Samples.class.getResource("/samples/" + name).toURI());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return a gzip-compressed copy of the sample, written in folder.
	 */
	public static File gzip(String name, File folder) throws IOException {
		File gz = new File(folder, name + ".gz");
		try (OutputStream os = new GZIPOutputStream(new FileOutputStream(gz))) {
			Files.copy(file(name).toPath(), os);
		}
		return gz;
	}

	/**
	 * @return the sample's text (the files are ISO-8859-1)
	 */
	public static String text(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Runs a command-line main and returns what it printed on System.out and System.err.
	 */
	public static String console(Runnable main) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bytes, true);
		System.setOut(ps);
		System.setErr(ps);
		try {
			main.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return bytes.toString();
	}
}
