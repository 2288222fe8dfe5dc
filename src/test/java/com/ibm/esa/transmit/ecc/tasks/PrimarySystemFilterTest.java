/*
 * Checks PrimarySystemFilter. The filter reads the machine's vendor, type, model, serial and uuid
 * from files in the directory named by sysmgmt.dmi.dir and turns them into PrimarySystem
 * properties. applyFilter runs apply once, which registers the filter as an IMonitoredSystemFilter
 * and an IResourceProvider that serves only PrimarySystem. Each case rewrites the files through
 * dmi() before reading. Properties passed in by the caller, or taken from a tracked PrimarySystem
 * service, take precedence over the file values.
 */
package com.ibm.esa.transmit.ecc.tasks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.esa.monitor.IMonitoredSystemFilter;
import com.ibm.esa.resource.IResourceProvider;
import com.ibm.esa.transmit.ecc.EquinoxHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Dictionary;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

class PrimarySystemFilterTest {

	@TempDir
	static Path dmi;

	static BundleContext context;

	@BeforeAll
	static void applyFilter() throws Exception {
		context = EquinoxHost.context();
		System.setProperty("sysmgmt.dmi.dir", dmi.toString());
		assertTrue(new PrimarySystemFilter().apply(null));
	}

	/**
	 * Writes one value per file with a trailing newline; the assertions show the newline is
	 * trimmed. product_serial is deleted first so that a null serial means there is no serial file
	 * at all.
	 */
	static void dmi(String vendor, String type, String model, String serial) throws Exception {
		Files.writeString(dmi.resolve("sys_vendor"), vendor + "\n");
		Files.writeString(dmi.resolve("product_name"), type + "\n");
		Files.writeString(dmi.resolve("product_version"), model + "\n");
		Files.deleteIfExists(dmi.resolve("product_serial"));
		if (serial != null) {
			Files.writeString(dmi.resolve("product_serial"), serial + "\n");
		}
		Files.writeString(dmi.resolve("product_uuid"), "0000-1111\n");
	}

	@Test
	void applyRegistersTheFilterAndProviderThatFillTheIbmPrimarySystem() throws Exception {
		dmi("IBM", "9117", "MMA", "1234567");
		ServiceReference<IMonitoredSystemFilter> filterRef = context.getServiceReference(IMonitoredSystemFilter.class);
		assertEquals("Transmit Monitored System Filter", filterRef.getProperty("service.description"));
		Dictionary props = context.getService(filterRef).filterSystem(new Hashtable(), false);

		assertEquals("IBM", props.get("system.manufacturer"));
		assertEquals("9117", props.get("system.ibm.machine.type"));
		assertEquals("MMA", props.get("system.ibm.machine.model"));
		// system.model is the type followed by the model: "9117" plus "MMA" gives "9117MMA".
		assertEquals("9117MMA", props.get("system.model"));
		assertEquals("1234567", props.get("system.serial"));
		assertEquals("0000-1111", props.get("symptom.submitting.guid"));
		assertEquals("PrimarySystem", props.get("system.id"));
		assertEquals(System.getProperty("os.name"), props.get("system.os.name"));

		ServiceReference<IResourceProvider> providerRef = context.getServiceReference(IResourceProvider.class);
		assertEquals("systems", providerRef.getProperty("service.pid"));
		IResourceProvider provider = context.getService(providerRef);
		// The provider hands out the same filter object as the PrimarySystem resource.
		assertSame(context.getService(filterRef), provider.getResource("PrimarySystem"));
		assertNull(provider.getResource("sys1"));
		assertArrayEquals(new String[] { "PrimarySystem" }, provider.getResourceNames());
		// A null name list means all resources; names the provider does not serve, such as sys1,
		// are skipped, so a list holding only those yields an empty array.
		assertEquals(1, provider.getResources(null).length);
		assertEquals(1, provider.getResources(new String[] { "sys1", "PrimarySystem" }).length);
		assertEquals(0, provider.getResources(new String[] { "sys1" }).length);
	}

	@Test
	void anInvalidIbmIdentityIsNotReportedAsIbmMachineTypeAndModel() throws Exception {
		// This identity is treated as invalid. The manufacturer is still reported as IBM, the
		// serial becomes UNKNOWN, system.model is the bare model, and no machine type is set.
		dmi("LENOVO", "91X7", "MMA", null);
		Dictionary props = new PrimarySystemFilter().filterSystem(new Hashtable(), true);
		assertEquals("IBM", props.get("system.manufacturer"));
		assertEquals("UNKNOWN", props.get("system.serial"));
		assertEquals("MMA", props.get("system.model"));
		assertNull(props.get("system.ibm.machine.type"));

		// An UNKNOWN serial alone is enough to drop the machine type, even with a valid vendor and
		// type.
		dmi("IBM", "9117", "MMA", "UNKNOWN");
		assertNull(new PrimarySystemFilter().filterSystem(new Hashtable(), true).get("system.ibm.machine.type"));

		dmi("IBM", "9117", "MMA", "1234567");
		// The model and serial given by the caller win over the files, giving "9117M12"; the
		// caller's manufacturer does not, and IBM is reported.
		Dictionary given = new Hashtable();
		given.put("system.model", "M12");
		given.put("system.serial", "7654321");
		given.put("system.manufacturer", "Own");
		props = new PrimarySystemFilter().filterSystem(given, true);
		assertEquals("9117M12", props.get("system.model"));
		assertEquals("M12", props.get("system.ibm.machine.model"));
		assertEquals("7654321", props.get("system.serial"));
		assertEquals("IBM", props.get("system.manufacturer"));
	}

	@Test
	void propertiesComeFromATrackedPrimarySystemServiceElseFromTheSystem() throws Exception {
		dmi("Other Vendor", "X", "Y", "1234567");
		PrimarySystemFilter filter = new PrimarySystemFilter();
		assertEquals("Other Vendor", filter.getProperties().get("system.manufacturer"));

		// A service with system.id PrimarySystem is tracked, and its properties replace the file
		// values entirely, so the manufacturer is absent.
		ServiceRegistration<Object> tracked = EquinoxHost.register(Object.class, new Object(), "system.id", "PrimarySystem", "system.serial", "S1");
		try {
			Dictionary props = filter.getProperties();
			assertEquals("S1", props.get("system.serial"));
			assertNull(props.get("system.manufacturer"));
		} finally {
			// Unregistered in finally so later cases read the files again.
			tracked.unregister();
		}
	}
}
