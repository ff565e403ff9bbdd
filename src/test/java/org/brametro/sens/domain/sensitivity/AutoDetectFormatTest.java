/*
 * Runs AutoDetectFormat.detect on each sensitivity sample, stored both plain and gzipped and
 * opened through AutoDecompress. It checks the detected format and that the returned stream still
 * yields every byte. The error cases check the messages for empty, too short and unrecognized
 * text.
 */
package org.brametro.sens.domain.sensitivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.brametro.sens.Samples;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityConverter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.brametro.tools.zip.AutoDecompress;

public class AutoDetectFormatTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Detection as the tree does it on a user file (AutoDecompress, then the stream path), plain and
	 * gzip; the stream returned still holds the whole content.
	 */
	private void assertDetected(EFormat format, byte[] content) throws IOException {
		// Both temp files hold the same content, one raw and one gzip-compressed, so detection is
		// also checked behind decompression.
		File plain = tmp.newFile(), gz = tmp.newFile();
		Files.write(plain.toPath(), content);
		// Closing the gzip stream finishes the compressed file before it is read.
		try (OutputStream os = new GZIPOutputStream(new FileOutputStream(gz))) {
			os.write(content);
		}
		for (File file : new File[] { plain, gz }) {
			try (AutoDecompress ad = AutoDecompress.fromFile(file, 64 * 1024)) {
				AutoDetectFormat.Result result = AutoDetectFormat.detect(ad.getInputStream());
				assertEquals(format, result.getFormat());
				// Whatever detection consumed, the returned stream must give the content from its
				// first byte to its last.
				assertArrayEquals(content, result.getInputStream().readAllBytes());
			}
		}
	}

	@Test
	public void eachFormat() throws Exception {
		assertDetected(EFormat.ABBN, Files.readAllBytes(Samples.file("sample.abbn").toPath()));
		assertDetected(EFormat.TSUNAMI1D, Files.readAllBytes(Samples.file("sample1d.sdf").toPath()));
		assertDetected(EFormat.TSUNAMI3D, Files.readAllBytes(Samples.file("case3d_SENS").toPath()));
		assertDetected(EFormat.MCNP_OUTPUT, Files.readAllBytes(Samples.file("sample_mcnp.out").toPath()));
		assertDetected(EFormat.SG33, Files.readAllBytes(Samples.file("sample_sens.sg33").toPath()));
		// The binary content is produced in memory by converting the 3D sample.
		assertDetected(EFormat.BINARY, BinarySensitivityConverter.convert(Samples.file("case3d_SENS")).toByteArray());
	}

	private static String error(String text) {
		// ISO-8859-1 maps each char of the text to one byte.
		InputStream is = new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1));
		return assertThrows(IOException.class, () -> AutoDetectFormat.detect(is)).getMessage();
	}

	@Test
	public void emptyFile() {
		assertEquals("Cannot detect format : empty file?", error(""));
	}

	@Test
	public void tooShort() {
		// Two lines are not enough for detection, and the message reports the line count.
		assertEquals("Cannot detect format : file too short (only 2 line(s))", error("title\n  1.0  k-eff from the forward case\n"));
	}

	@Test
	public void unknown() throws Exception {
		// A spectra sample matches none of the sensitivity formats, so the bare message is
		// expected.
		assertEquals("Cannot detect format", error(Samples.text("sample.spectra")));
	}
}
