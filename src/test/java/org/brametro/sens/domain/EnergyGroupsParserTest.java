/*
 * Feeds malformed group definitions to EnergyGroupsParser and checks the message of the
 * EnergyGroupsFormatException each one raises. It uses the stream overload with the name "f" for
 * text content, and the file overload for a path that does not exist.
 */
package org.brametro.sens.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The group file format read by the "..." button of the plots panel: its error paths.
 */
public class EnergyGroupsParserTest {

	@Test
	public void badGroupFilesAreRefusedWithTheirReason() {
		assertError("Cannot parse line 3", "#label=Mine\n2e7\n1,0e3\n1e-5\n");
		// A single bound, followed by an empty line, defines no group at all.
		assertError("Bad format: unable to find any group", "#label=One bound\n2e7\n\n");
		// Two equal bounds are refused with the same message as a single bound.
		assertError("Bad format: unable to find any group", "2e7\n2e7\n");
		try {
			EnergyGroupsParser.parse(new File("no/such/groups.txt"));
			fail();
		} catch (EnergyGroupsFormatException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot find file "));
		}
	}

	private static void assertError(String message, String content) {
		try {
			EnergyGroupsParser.parse("f", new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
			// Passing the content to fail shows which input was wrongly accepted.
			fail(content);
		} catch (EnergyGroupsFormatException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
