package com.ibm.esa.transmit.ecc;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.esa.transmit.ecc.tasks.PrimarySystemFilter;

import org.junit.jupiter.api.Test;

class EnrollmentWithoutEccRootTest {

	@Test
	void withoutASystemTheJobFailsAndWithoutEccRootNoEntityIdIsGiven() throws Exception {
		EquinoxHost.context();
		EquinoxHost.register(com.ibm.esa.resource.IResourceAdmin.class, new EquinoxHost.ResourceAdmin());
		assertNull(ProfileFactory.getProfile("sys1"));

		new PrimarySystemFilter().apply(null);
		EquinoxHost.defaultLocation();
		assertNotNull(ProfileFactory.getDefaultProfile());
		assertNull(ProfileFactory.getDefaultProfile().getEntityId());
		assertNull(ProfileFactory.getEntityIdAlreadyCreated("PrimarySystem"));
	}
}
