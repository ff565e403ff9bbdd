/*
 * Round-trips binary sensitivity data through a byte buffer, a gzip stream and a file, then checks
 * the reader's messages for a broken magic, an unknown flavor and truncated content. The sample is
 * the 3D sample, parsed and converted. error feeds bytes to the stream reader and returns the
 * IOException message. Reading a file with the deltas flag off gives the TSUNAMI3D_NO_DELTAS
 * flavor, with the same ids and sensitivities and null deltas.
 */
package org.brametro.sens.domain.sensitivity.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.brametro.sens.Samples;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.Flavor;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFileParser;
import org.brametro.tools.zip.AutoDecompress;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinarySensitivityIOTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static BinarySensitivity sample() throws Exception {
		return BinarySensitivityConverter.convert(Tsunami3DFileParser.parse(Samples.file("case3d_SENS")));
	}

	/** Read back from a gzip stream (short reads), from the bytes, and from the file without the deltas. */
	@Test
	public void roundTrip() throws Exception {
		BinarySensitivity bin = sample();
		byte[] bytes = bin.toByteArray();
		// fromByteBuffer is told the byte count explicitly, here the whole array.
		assertArrayEquals(bytes, BinarySensitivity.fromByteBuffer(ByteBuffer.wrap(bytes), bytes.length).toByteArray());
		File gz = tmp.newFile("case_SENB.dat.gz");
		try (GZIPOutputStream os = new GZIPOutputStream(new FileOutputStream(gz))) {
			os.write(bin.toByteArray());
		}
		// The gzip stream may hand back fewer bytes than asked for, so the stream reader must keep
		// reading until each value is complete.
		try (AutoDecompress ad = AutoDecompress.fromFile(gz, 7)) {
			assertArrayEquals(bin.toByteArray(), BinarySensitivityIO.read(ad.getInputStream(), true).toByteArray());
		}

		File file = tmp.newFile("case_SENB.dat");
		BinarySensitivityIO.write(bin, file);
		BinarySensitivity noDeltas = BinarySensitivityIO.read(file, false);
		assertEquals(Flavor.TSUNAMI3D_NO_DELTAS, noDeltas.getFlavor());
		// Profiles are compared by index, so reading without deltas must keep the written order.
		for (int i = 0; i < bin.getProfiles().length; i++) {
			assertEquals(bin.getProfiles()[i].getProfileId(), noDeltas.getProfiles()[i].getProfileId());
			assertArrayEquals(bin.getProfiles()[i].getSens(), noDeltas.getProfiles()[i].getSens(), 0);
			assertNull(noDeltas.getProfiles()[i].getDeltas());
		}
	}

	private static String error(byte[] bytes) {
		InputStream is = new ByteArrayInputStream(bytes);
		return assertThrows(IOException.class, () -> BinarySensitivityIO.read(is, true)).getMessage();
	}

	@Test
	public void badMagic() throws Exception {
		byte[] bytes = sample().toByteArray();
		// Flipping the lowest bit of the first byte is enough to fail the magic check.
		bytes[0] ^= 1;
		assertEquals("Magic not found", error(bytes));
	}

	@Test
	public void badFlavorMagic() throws Exception {
		byte[] bytes = sample().toByteArray();
		// Bytes 4 to 7 hold the flavor magic, and the message lists those four bytes in the
		// Arrays.toString form.
		bytes[4] = 'X';
		assertEquals("Unrecognized flavor magic [" + Arrays.toString(Arrays.copyOfRange(bytes, 4, 8)) + "]", error(bytes));
	}

	@Test
	public void truncated() throws Exception {
		byte[] bytes = sample().toByteArray();
		File file = tmp.newFile();
		// Dropping 8 bytes removes exactly one double. The file reader checks the length up front
		// and reports the content size it found.
		Files.write(file.toPath(), Arrays.copyOf(bytes, bytes.length - 8));
		// 5 bounds, then 4 + 4 + 3 sensitivities and as many deltas: 8 * (5 + 2 * 11) bytes
		assertEquals("Invalid content length in binary sensitivity file : 216",
				assertThrows(IOException.class, () -> BinarySensitivityIO.read(file, true)).getMessage());
		// a stream does not tell its size
		assertEquals("Unexpected end of binary sensitivity data", error(Arrays.copyOf(bytes, bytes.length - 8)));
	}
}
