/*
 * Checks Submitter's hardware and software identities against a host whose dmi folder is a temp
 * directory named by sysmgmt.dmi.dir, holding vendor, product name, version and uuid files. Its
 * resource admin holds sys1 and a DPSM system. The platform properties are cleared after every
 * test so that an app id or an HMC or SDMC flag does not leak into the next one.
 */
package com.ibm.esa.transmit.ecc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.IdentityType;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.IResourceAdmin;
import com.ibm.esa.workflow.ReportContext;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.ServiceRegistration;

class SubmitterTest {

	@TempDir
	static Path dmi;

	static EquinoxHost.ResourceAdmin admin;

	@BeforeAll
	static void host() throws Exception {
		System.setProperty("sysmgmt.dmi.dir", dmi.toString());
		Files.writeString(dmi.resolve("sys_vendor"), "IBM");
		Files.writeString(dmi.resolve("product_name"), "9117");
		Files.writeString(dmi.resolve("product_version"), "MMA");
		Files.writeString(dmi.resolve("product_uuid"), "0000-1111");
		admin = EquinoxHost.resourceAdmin(EquinoxHost.system("sys1", "system.ibm.machine.type", "8203", "system.ibm.machine.model", "E4A", "system.serial", "7654321"),
				EquinoxHost.system("dpsm1", "system.director.pm.type", "dpsm"));
	}

	@AfterEach
	void platform() {
		System.clearProperty("callhome.app.id");
		System.clearProperty("isHMC");
		System.clearProperty("isSDMC");
	}

	@Test
	void theSubmitterIsTheCaseSystemsMachine() {
		// The product joins the case system's machine type and model, the serial comes from
		// system.serial, and the default name applies because callhome.app.id is unset.
		Identity submitter = Submitter.getSubmitter(new ReportContext<Object, Object>(admin.getResource("sys1"), null));
		assertEquals("IBM/8203/E4A", submitter.getProduct());
		assertEquals("7654321", submitter.getSerialNumber());
		assertEquals("Service Agent", submitter.getName());

		System.setProperty("callhome.app.id", "Call Home");
		// Without type or model the product holds "null" twice, "unknown" comes back as "UNKNOWN",
		// and a non-blank callhome.app.id becomes the name.
		submitter = Submitter.getSubmitter(EquinoxHost.properties("system.serial", "unknown"));
		assertEquals("IBM/null/null", submitter.getProduct());
		assertEquals("UNKNOWN", submitter.getSerialNumber());
		assertEquals("Call Home", submitter.getName());

		System.setProperty("callhome.app.id", " ");
		// A blank app id falls back to the default name.
		assertEquals("Service Agent", Submitter.getSubmitter(EquinoxHost.properties()).getName());
	}

	@Test
	void theSoftwareSubmitterIsThisProductOnThePrimarySystem() throws Exception {
		// The product_serial file, when present, supplies the serial; test 1088 expects version
		// 1.0.0 followed by an eight-digit date, a dash and four digits.
		Files.writeString(dmi.resolve("product_serial"), "1234567");
		Identity submitter = Submitter.getSoftwareSubmitter("sys1");
		assertEquals(IdentityType.software, submitter.getType());
		assertEquals("1234567", submitter.getSerialNumber());
		assertEquals(admin.getResource("PrimarySystem").getProperties().get("system.host.name"), submitter.getHostName());
		assertEquals("IBM/" + System.getProperty("os.name"), submitter.getProduct());
		assertEquals("Service Agent", submitter.getName());
		assertTrue(submitter.getVersion().matches("1\\.0\\.0 \\d{8}-\\d{4}"), submitter.getVersion());
		assertNull(submitter.getProductName());

		// Without product_serial the serial falls back to product_uuid. Here a blank app id is
		// kept as the name, unlike in the hardware submitter.
		Files.delete(dmi.resolve("product_serial"));
		System.setProperty("isHMC", "true");
		System.setProperty("callhome.app.id", " ");
		submitter = Submitter.getSoftwareSubmitter("sys1");
		assertEquals("0000-1111", submitter.getSerialNumber());
		assertEquals("IBM/HMC", submitter.getProduct());
		assertEquals(" ", submitter.getName());
	}

	@Test
	void aDpsmSubmitterOnSdmcNeedsAValidLocation() throws Exception {
		System.setProperty("isSDMC", "true");
		assertNull(Submitter.getSoftwareSubmitter("sys1").getProductName());
		assertEquals("IBM/SDMC", Submitter.getSoftwareSubmitter("sys1").getProduct());

		// Expected to throw while no default location is registered by this test.
		assertThrows(IllegalStateException.class, () -> Submitter.getSoftwareSubmitter("dpsm1"));

		// The ranking is above that of the admin registered in host(), so lookups reach this
		// admin, which finds no system, and the serial is expected as "Unknown".
		ServiceRegistration<IResourceAdmin> noSystems = EquinoxHost.register(IResourceAdmin.class, new EquinoxHost.ResourceAdmin() {
			public IResource getResource(String name) {
				return null;
			}
		}, "service.ranking", 1);
		assertEquals("Unknown", Submitter.getSoftwareSubmitter("dpsm1").getSerialNumber());
		// Unregistering brings back the admin from host() for the rest of the test.
		noSystems.unregister();

		EquinoxHost.defaultLocation();
		// With a valid default location the DPSM submitter gets its product name and the
		// location's country.
		Identity submitter = Submitter.getSoftwareSubmitter("dpsm1");
		assertEquals("DPSM", submitter.getProductName());
		assertEquals("US", submitter.getCountry());
	}
}
