/*
 * Pins down how EccEntityIdUtil keeps a password in a file named after its handle, reads it back,
 * copies it to a new handle and builds handle strings. Each test works in its own empty folder
 * from @TempDir, so stored files never carry over between tests. A stored file is expected to hold
 * four lines: the fourth and third arguments of storePassword, then the handle and the password,
 * each Base64-encoded.
 */
package com.ibm.esa.transmit.ecc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EccEntityIdUtilTest {

	/**
	 * JUnit Jupiter creates a new test instance for each method by default, so each test also gets
	 * a fresh util.
	 */
	final EccEntityIdUtil util = new EccEntityIdUtil();

	@TempDir
	Path root;

	@Test
	void aStoredPasswordIsReadBackByItsHandle() throws Exception {
		File file = util.storePassword("s3cret", "ESA/sys1", "1.0", "20261217", root.toString());
		// The expected name is "ecc" followed by the handle's String.hashCode in decimal, so two
		// handles with equal hashes want the same name.
		assertEquals(root.resolve("ecc" + "ESA/sys1".hashCode()).toFile(), file);
		assertEquals(List.of("20261217", "1.0", Base64.getEncoder().encodeToString("ESA/sys1".getBytes()), Base64.getEncoder().encodeToString("s3cret".getBytes())),
				Files.readAllLines(file.toPath()));

		assertEquals("s3cret", util.retrievePassword("ESA/sys1", root.toString()));
		assertEquals(file, util.retrievePasswordFile("ESA/sys1", root.toString()));
		// The handle "SAS" is expected in the fixed file eccReq rather than in a hash-named one.
		assertEquals(root.resolve("eccReq").toFile(), util.storePassword("p", "SAS", "1.0", "t", root.toString()));
	}

	@Test
	void handlesWithTheSameHashGetNumberedFiles() throws Exception {
		// Guards the premise of this test: both strings hash to 2112 (65*31+97 and 66*31+66).
		assertEquals("Aa".hashCode(), "BB".hashCode());
		File aa = util.storePassword("first", "Aa", "1.0", "t", root.toString());
		File bb = util.storePassword("second", "BB", "1.0", "t", root.toString());
		// The second handle whose hash name is already taken gets the suffix ".1".
		assertEquals(aa.getName() + ".1", bb.getName());
		// Storing again under a handle that is already stored reuses that handle's file instead of
		// adding another suffix.
		assertEquals(aa, util.storePassword("third", "Aa", "1.0", "t", root.toString()));

		assertEquals("third", util.retrievePassword("Aa", root.toString()));
		// The two handles share a hash, so lookup must tell them apart by the stored handle line
		// and not by file name alone.
		assertEquals("second", util.retrievePassword("BB", root.toString()));
		assertEquals(bb, util.retrievePasswordFile("BB", root.toString()));
	}

	@Test
	void missingPasswordsAndBadInputFail() throws Exception {
		util.storePassword("first", "Aa", "1.0", "t", root.toString());
		// With only Aa stored, BB matches the hash name but no stored handle; the exact message of
		// the NullPointerException is part of the expected behaviour.
		assertEquals("getNextFileName File Not Found Exception", assertThrows(NullPointerException.class, () -> util.retrievePassword("BB", root.toString())).getMessage());
		assertThrows(NullPointerException.class, () -> util.retrievePasswordFile("ESA/none", root.toString()));
		assertThrows(Exception.class, () -> util.storePassword("", "Aa", "1.0", "t", root.toString()));
		assertThrows(Exception.class, () -> util.retrievePassword(null, root.toString()));
	}

	@Test
	void aSavedFileCarriesThePasswordToANewHandle() throws Exception {
		File old = util.storePassword("s3cret", "ESA/old", "2.1", "20261217", root.toString());
		// The copy keeps the old file's first two lines and its password, now readable under the
		// new handle.
		File saved = util.saveFile(old, "ESA/new", root.toString());
		assertEquals("s3cret", util.retrievePassword("ESA/new", root.toString()));
		assertEquals(List.of("20261217", "2.1"), Files.readAllLines(saved.toPath()).subList(0, 2));
		// A file of only three lines makes saveFile return null rather than throw.
		assertNull(util.saveFile(Files.writeString(root.resolve("short"), "a\nb\nc\n").toFile(), "ESA/x", root.toString()));
	}

	@Test
	void credentialHandleStringsJoinTheMachineParts() {
		// Each part is trimmed before the parts are joined with dots.
		assertEquals("9117.MMA.1234567.3.AIX", util.getCredentialHandleStringHMC(" 9117", "MMA", "1234567", "3", "AIX "));
		// A blank fourth part leaves out both the fourth and the fifth part.
		assertEquals("9117.MMA.1234567", util.getCredentialHandleStringHMC("9117", "MMA", "1234567", " ", "AIX"));
		assertEquals("ESA/sys1", util.getCredentialHandleStringCsESA("sys1"));
	}
}
