/*
 * Drives enrollment through ProfileFactory against a host built once in host(): a shared resource
 * admin with machine, endpoint, DPSM and solution systems, a host resource provider, the default
 * contact and location, and an ECC data folder. Every test reads the ECC lines printed while it
 * ran, because clear() empties the captured output first. ProfileFactory keeps what it has
 * enrolled across tests, so a system enrolled by one test is only looked up, not enrolled again,
 * by a later one.
 */
package com.ibm.esa.transmit.ecc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ecc.common.ProfileContext;
import com.ibm.esa.core.solution.Solution;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.IResourceProvider;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EnrollmentTest {

	static EquinoxHost.ResourceAdmin admin;
	/**
	 * Filled by HostProvider.getResource with the running-enrollment count seen at each lookup, so
	 * a test can tell whether lookups happen during an enrollment.
	 */
	static final List<Integer> runningEnrollmentsSeen = new ArrayList<Integer>();

	/**
	 * A host resource provider that answers the DPSM host relationship and sees how many
	 * enrollments run while it is asked for resources.
	 */
	static class HostProvider implements IResourceProvider {
		/**
		 * Answers null, so EquinoxHost.ResourceAdmin falls back to its own systems; the only
		 * effect is recording how many enrollments are running at that moment.
		 */
		public IResource getResource(String name) {
			runningEnrollmentsSeen.add(ProfileFactory.getNumberOfRunningEnrollments());
			return null;
		}

		public String[] getResourceNames() {
			return new String[0];
		}

		public IResource[] getResources(String[] names) {
			return new IResource[0];
		}

		public IResource[] getRelatedResources(String name, String relationship, String resourceType, boolean isReverse) {
			return null;
		}

		public Dictionary[] getRelationship(String guid, int relationshipType) {
			// Only the pair ("lpar1", 2) gets an answer, one relationship naming cec1; every other
			// guid or type gets null.
			return "lpar1".equals(guid) && relationshipType == 2 ? new Dictionary[] { EquinoxHost.properties("system.id", "cec1") } : null;
		}
	}

	@BeforeAll
	static void host() throws Exception {
		// Registered before the resource admin exists, so the admin's provider loop already sees
		// this provider on the first lookup.
		EquinoxHost.register(IResourceProvider.class, new HostProvider(), "service.ranking", 10);
		// Each system exercises one enrollment path: sys1 has a full machine type, model and
		// serial; hmc1 and stor1 carry endpoint relations; lpar1 and cec1 are DPSM systems linked
		// by HostProvider; solsys carries a solution relation.
		admin = EquinoxHost.resourceAdmin(
				EquinoxHost.system("sys1", "system.manufacturer", "IBM", "system.ibm.machine.type", "9117", "system.ibm.machine.model", "MMA", "system.serial", "1234567", "system.host.name", "sys1.example.com"),
				EquinoxHost.system("sys2"),
				EquinoxHost.system("hmc1", "system.endpoint.type", "HMC", "system.endpoint.relation", "sys2,manages,PrimarySystem,containedIn"),
				EquinoxHost.system("stor1", "system.endpoint.type", "Storage", "system.endpoint.relation", "sys2"),
				EquinoxHost.system("lpar1", "system.director.pm.type", "dpsm", "system.type", "OperatingSystem"),
				EquinoxHost.system("cec1", "system.director.pm.type", "DPSM", "system.type", "Server"),
				EquinoxHost.system("solsys", "system.endpoint.type", "Storage", "solution", "partOf"));
		EquinoxHost.contact("service.pid", "com.ibm.esa.DefaultContact", "contact.name", "Pat Primary");
		EquinoxHost.defaultLocation();
		// Runs last, after the systems, contact and location it may need are registered.
		EquinoxHost.eccRoot();
	}

	@BeforeEach
	void clear() {
		EquinoxHost.clearOutput();
	}

	@Test
	void systemsAreEnrolledOnceWithTheirIdentityAndContacts() throws Exception {
		ProfileContext primary = ProfileFactory.getDefaultProfile();
		assertNotNull(primary.getEntityId());

		ProfileContext sys1 = ProfileFactory.getProfile("sys1");
		String entityId = sys1.getEntityId();
		assertNotNull(entityId);
		assertEquals("ESA/sys1", sys1.getCredentialHandle().getHandle());
		assertEquals("IBM/9117/MMA", sys1.getIdentity().getProduct());
		assertEquals("US", sys1.getIdentity().getCountry());
		// Expects the single enrollment line to list the default contact's name followed by the
		// location's name; the assertion message prints every captured line if it fails.
		assertTrue(EquinoxHost.eccLines().contains("ESA/sys1 " + entityId + " contacts [Pat Primary, Machine Location]"), EquinoxHost.eccLines().toString());
		// The lookup during enrollment must have seen exactly one enrollment running, the one for
		// sys1.
		assertTrue(runningEnrollmentsSeen.contains(1));

		// Cleared mid-test so the next assertion sees only what the second getProfile printed,
		// which must be nothing.
		EquinoxHost.clearOutput();
		assertEquals(entityId, ProfileFactory.getProfile("sys1").getEntityId());
		assertTrue(EquinoxHost.eccLines().isEmpty());

		assertEquals(entityId, ProfileFactory.getEntityIdAlreadyCreated("sys1"));
		// PrimarySystem resolves to the same entity id as the default profile.
		assertEquals(primary.getEntityId(), ProfileFactory.getEntityIdAlreadyCreated("PrimarySystem"));
		assertNull(ProfileFactory.getEntityIdAlreadyCreated("never-enrolled"));
		assertNull(ProfileFactory.getEntityIdAlreadyCreated(""));
		// The handle is "ESA/" plus the name even for a node that was never enrolled.
		assertEquals("ESA/node1", ProfileFactory.getCredential("node1").getHandle());
		assertEquals(0, ProfileFactory.getNumberOfScheduledEnrollments());
	}

	@Test
	void endpointRelationsAssociateParentsAndChildren() throws Exception {
		// hmc1's relation "sys2,manages,PrimarySystem,containedIn" is expected to enroll sys2 as
		// well and produce one association line for each pair.
		String hmc = ProfileFactory.getProfile("hmc1").getEntityId();
		String sys2 = ProfileFactory.getEntityIdAlreadyCreated("sys2");
		List<String> lines = EquinoxHost.eccLines();
		assertTrue(lines.contains("ESA/sys2 " + sys2 + " associated with [ESA/hmc1(manages)]"), lines.toString());
		assertTrue(lines.contains("ESA/hmc1 " + hmc + " associated with [ECC/DefaultProfile(containedIn)]"), lines.toString());

		// stor1's relation names only sys2, and the expected association still carries "manages".
		String storage = ProfileFactory.getProfile("stor1").getEntityId();
		assertTrue(EquinoxHost.eccLines().contains("ESA/stor1 " + storage + " associated with [ESA/sys2(manages)]"));
	}

	@Test
	void dpsmLparIsContainedInItsServerAndTheServerManagedByThePrimarySystem() throws Exception {
		// lpar1's type is "dpsm" and cec1's is "DPSM"; the server is found only through
		// HostProvider.getRelationship, which answers lpar1 with cec1.
		String lpar = ProfileFactory.getProfile("lpar1").getEntityId();
		String primary = ProfileFactory.getEntityIdAlreadyCreated("PrimarySystem");
		List<String> lines = EquinoxHost.eccLines();
		assertTrue(lines.contains("ECC/DefaultProfile " + primary + " associated with [ESA/cec1(manages)]"), lines.toString());
		assertTrue(lines.contains("ESA/lpar1 " + lpar + " associated with [ESA/cec1(containedIn)]"), lines.toString());
	}

	@Test
	void theHostSolutionIsAssociatedAsTheSolutionMtms() throws Exception {
		// The solution fields are static and shared, so they are set before the enrollment that
		// reads them.
		Solution.enableSolution = true;
		Solution.solution_SysmtemId = "sol1";
		Solution.solution_Type = "5148";
		Solution.solution_Model = "S01";
		Solution.solution_Serial = "7777777";
		Solution.solution_Manufacturer = "IBM";
		try {
			String solsys = ProfileFactory.getProfile("solsys").getEntityId();
			String sol1 = ProfileFactory.getEntityIdAlreadyCreated("sol1");
			List<String> lines = EquinoxHost.eccLines();
			assertTrue(lines.contains("ESA/sol1 " + sol1 + " identity Identity[IBM/5148/S01, 7777777, null]"), lines.toString());
			assertTrue(lines.contains("ESA/solsys " + solsys + " associated with [ESA/sol1(partOf)]"), lines.toString());
			// The flag is written into solsys's own properties table, which the admin holds by
			// reference.
			assertEquals(Boolean.TRUE, admin.systems.get("solsys").getProperties().get("has.solution.mtms"));
		} finally {
			// Runs even when an assertion fails, so the solution path does not stay enabled for
			// later tests.
			Solution.enableSolution = null;
		}
	}
}
