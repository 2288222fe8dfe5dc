/*
 * Checks the ECC bootstrap tasks. ECCStarter points ECC's Config root at the directory in the
 * com.ibm.esa.transmit.eccRoot property, and only the first call takes effect. The two setup
 * triggers split on the isDirector system property, so exactly one of them fires.
 */
package com.ibm.esa.transmit.ecc.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ecc.common.Config;
import com.ibm.esa.workflow.ReportContext;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EccBootstrapTest {

	@Test
	void eccStarterPointsEccAtTheConfiguredRootOnce(@TempDir Path root, @TempDir Path other) throws Exception {
		// An existing eccBase.properties in the root must survive starting unchanged.
		Path base = Files.writeString(root.resolve("eccBase.properties"), "kept=as is\n");
		System.setProperty("com.ibm.esa.transmit.eccRoot", root.toString());

		assertTrue(new ECCStarter().apply(null));
		assertEquals(root.toFile(), Config.getRootDataDirectory());
		assertEquals("kept=as is\n", Files.readString(base));

		// A second start with another root keeps the first root and writes nothing into the other
		// directory.
		System.setProperty("com.ibm.esa.transmit.eccRoot", other.toString());
		assertTrue(new ECCStarter().apply(null));
		assertEquals(root.toFile(), Config.getRootDataDirectory());
		assertEquals(0, other.toFile().list().length);
	}

	@Test
	void exactlyOneSetupTriggerFiresInsideAndOutsideDirector() {
		ReportContext<Object, Object> outside = new ReportContext<Object, Object>(null, null);
		assertTrue(new SetupECCStandaloneTrigger().trigger(outside));
		assertFalse(new SetupECCTrigger().trigger(outside));
		// SetupECCTrigger records its decision in the report properties as the string "false" or
		// "true".
		assertEquals("false", outside.getProperties().get("SetupECCTrigger: is.in.director"));

		// The property is cleared in finally so other cases see the non-director default.
		System.setProperty("isDirector", "true");
		try {
			ReportContext<Object, Object> inside = new ReportContext<Object, Object>(null, null);
			assertTrue(new SetupECCTrigger().trigger(inside));
			assertFalse(new SetupECCStandaloneTrigger().trigger(inside));
			assertEquals("true", inside.getProperties().get("SetupECCTrigger: is.in.director"));
		} finally {
			System.clearProperty("isDirector");
		}
	}
}
