/*
 * Checks RegisteredUserMonitor, which sends registered IBM ids to systems and audits the result.
 * The host holds sys1 and, as the sent lines show, PrimarySystem. Audit messages are captured by a
 * handler on AuditLogManager.logger. The monitor works on its own thread, so the cases poll for
 * the audit entry and the configuration change. The ordered cases run the failing send before
 * eccRoot is set up and the successful sends after it.
 */
package com.ibm.esa.transmit.ecc.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.esa.audit.AuditLogManager;
import com.ibm.esa.enable.IRegisteredUser;
import com.ibm.esa.transmit.ecc.EquinoxHost;
import com.ibm.esa.transmit.ecc.ProfileFactory;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.ServiceRegistration;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RegisteredUserMonitorTest {

	/**
	 * A CopyOnWriteArrayList is used because the handler adds entries from the monitor's thread
	 * while the test thread reads them.
	 */
	static final List<String> audit = new CopyOnWriteArrayList<String>();
	/**
	 * Stored configuration properties by pid, so a case can seed the registered-user configuration
	 * and later inspect what the monitor wrote back.
	 */
	static Map<String, Hashtable<String, Object>> configurations;

	@BeforeAll
	static void host() throws Exception {
		EquinoxHost.resourceAdmin(EquinoxHost.system("sys1", "system.serial", "1234567"));
		EquinoxHost.defaultLocation();
		configurations = EquinoxHost.configurationAdmin();
		AuditLogManager.logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				audit.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	static ServiceRegistration<IRegisteredUser> user(Object... keysAndValues) throws Exception {
		return EquinoxHost.register(IRegisteredUser.class, new IRegisteredUser() {
		}, keysAndValues);
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about ten seconds), then asserts with the whole audit
	 * list as the failure message.
	 */
	static void awaitAudit(String message) throws InterruptedException {
		for (int i = 0; i < 100 && !audit.contains(message); i++) {
			Thread.sleep(100);
		}
		assertTrue(audit.contains(message), audit.toString());
	}

	@Test
	@Order(1)
	void whenSystemsFailTheFailuresAreAuditedAndTheBackupIdRestored() throws Exception {
		// The configuration holds both a new id and a backup id, which is what lets the monitor
		// restore the backup when sending fails.
		configurations.put("com.ibm.esa.RegisteredUsers", EquinoxHost.properties("ibm.id", "new@example.com", "ibm.bak.id", "old@example.com"));
		user("ibm.id", "new@example.com");
		// apply answers true even though the sends fail; the failure shows only in the audit and
		// the configuration.
		assertTrue(new RegisteredUserMonitor().apply(null));

		// The counts 0, 2 here differ from 2, 0 in the next case, where eccRoot has been set up
		// and both systems receive the ids.
		awaitAudit("ea_auth_user_success [new@example.com, 0, 2]");
		// the backup is restored on the monitor's thread after the audit entry
		for (int i = 0; i < 100 && configurations.get("com.ibm.esa.RegisteredUsers").get("ibm.bak.id") != null; i++) {
			Thread.sleep(100);
		}
		// After the restore, the backup value is the id and the backup key is gone.
		assertEquals("old@example.com", configurations.get("com.ibm.esa.RegisteredUsers").get("ibm.id"));
		assertNull(configurations.get("com.ibm.esa.RegisteredUsers").get("ibm.bak.id"));
	}

	@Test
	@Order(2)
	void ibmIdsAreSentToEverySystemOrToTheOneNamed() throws Exception {
		// eccRoot is set up before the user is registered so the sends to both systems can
		// succeed.
		EquinoxHost.eccRoot();
		EquinoxHost.clearOutput();
		ServiceRegistration<IRegisteredUser> user = user("ibm.id", "pat@example.com,sam@example.com");

		awaitAudit("ea_auth_user_success [pat@example.com,sam@example.com, 2, 0]");
		// Each id is associated with ibm/inventory and ibm/eps, and both systems receive the same
		// list.
		String associations = " associations [pat@example.com(ibm/inventory, ibm/eps), sam@example.com(ibm/inventory, ibm/eps)]";
		EquinoxHost.awaitEccLine("ECC/DefaultProfile " + ProfileFactory.getEntityIdAlreadyCreated("PrimarySystem") + associations);
		EquinoxHost.awaitEccLine("ESA/sys1 " + ProfileFactory.getEntityIdAlreadyCreated("sys1") + associations);

		EquinoxHost.clearOutput();
		// Naming sys1 under ibm.disvoer.system.id limits the send to that system. The lines are
		// read at once, without polling, so this path is expected to have sent by the time
		// setProperties returns.
		user.setProperties(EquinoxHost.properties("ibm.id", "kim@example.com", "ibm.disvoer.system.id", "sys1"));
		List<String> lines = EquinoxHost.eccLines();
		assertEquals(List.of("ESA/sys1 " + ProfileFactory.getEntityIdAlreadyCreated("sys1") + " associations [kim@example.com(ibm/inventory, ibm/eps)]"), lines);
		// A send to one named system writes no audit entry.
		assertFalse(audit.stream().anyMatch(m -> m.contains("kim@example.com")));
	}
}
