/*
 * Checks how SystemSelector finds systems through the resource admin registered with the test
 * host. With no admin registered, every lookup gives null. Once an admin is registered and
 * PrimarySystemFilter has run, unknown or null names fall back to the resource named
 * PrimarySystem.
 */
package com.ibm.esa.transmit.ecc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.IResourceAdmin;
import com.ibm.esa.transmit.ecc.EquinoxHost;
import com.ibm.esa.transmit.ecc.tasks.PrimarySystemFilter;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SystemSelectorTest {

	static String names(IResource[] resources) {
		return Arrays.stream(resources).map(IResource::getName).collect(Collectors.joining(","));
	}

	@Test
	void systemsAreSelectedWithPrimarySystemAsFallback() throws Exception {
		EquinoxHost.context();
		SystemSelector selector = new SystemSelector();
		assertNull(selector.getSystems());
		assertNull(selector.getSystem("sys1"));

		EquinoxHost.ResourceAdmin admin = new EquinoxHost.ResourceAdmin();
		admin.systems.put("sys1", EquinoxHost.system("sys1", "managed.by", "hmc1"));
		EquinoxHost.register(IResourceAdmin.class, admin);
		// With an admin registered but before PrimarySystemFilter has run, an unknown name still
		// gives null and no fallback applies.
		assertNull(selector.getSystem("sys2"));

		new PrimarySystemFilter().apply(null);
		assertEquals("sys1", selector.getSystem("sys1").getName());
		assertEquals("PrimarySystem", selector.getSystem("sys2").getName());
		assertEquals("PrimarySystem", selector.getSystem(null).getName());
		// PrimarySystem is listed ahead of sys1.
		assertEquals("PrimarySystem,sys1", names(selector.getSystems()));
		assertEquals("sys1", names(selector.getRelatedSystem("hmc1", "managed.by", "System", false)));
		// A relationship that no system has gives null rather than an empty array.
		assertNull(selector.getRelatedSystem("hmc1", "contains", "System", false));
	}
}
