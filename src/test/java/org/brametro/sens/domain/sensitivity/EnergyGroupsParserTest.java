package org.brametro.sens.domain.sensitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.LineNumberReader;
import java.io.StringReader;

import org.brametro.sens.domain.EnergyGroupsFormatException;
import org.junit.Test;

/**
 * The flux-file group parser: bounds only, kept within [1e-5 eV, 20 MeV]; its error paths.
 */
public class EnergyGroupsParserTest {

	@Test
	public void badGroupFilesAreRefusedWithTheirReason() {
		assertError("Cannot parse line 2", "1e6\n#label=x\n1e3\n");
		assertError("Bad format: unable to find any group", "\n\n");
		// Bounds outside the default range are dropped, leaving the defaults alone.
		assertError("Bad format: unable to find any group", "3e7\n1e-6\n2e7\n");
	}

	private static void assertError(String message, String content) {
		try {
			EnergyGroupsParser.parse("f", new LineNumberReader(new StringReader(content)));
			fail(content);
		} catch (EnergyGroupsFormatException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
