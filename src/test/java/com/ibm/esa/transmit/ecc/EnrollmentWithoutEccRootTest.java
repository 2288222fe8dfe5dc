/*
 * Checks enrollment when the host has an empty resource admin and no ECC data folder has been
 * prepared. Asking for sys1 yields null and the job that finishes reports an error. Once the
 * primary system filter has run and a default location exists, the default profile exists, but
 * neither it nor PrimarySystem has an entity id.
 */
package com.ibm.esa.transmit.ecc;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.esa.transmit.ecc.tasks.PrimarySystemFilter;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.junit.jupiter.api.Test;

class EnrollmentWithoutEccRootTest {

	@Test
	void withoutASystemTheJobFailsAndWithoutEccRootNoEntityIdIsGiven() throws Exception {
		EquinoxHost.context();
		EquinoxHost.register(com.ibm.esa.resource.IResourceAdmin.class, new EquinoxHost.ResourceAdmin());
		CompletableFuture<IStatus> result = new CompletableFuture<IStatus>();
		// A CompletableFuture keeps only its first completion, so the result is that of the first
		// job to finish after this point.
		Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				result.complete(event.getResult());
			}
		});
		assertNull(ProfileFactory.getProfile("sys1"));
		// Waits at most ten seconds; a TimeoutException fails the test if no job finishes.
		assertTrue(result.get(10, TimeUnit.SECONDS).matches(IStatus.ERROR));

		new PrimarySystemFilter().apply(null);
		EquinoxHost.defaultLocation();
		assertNotNull(ProfileFactory.getDefaultProfile());
		assertNull(ProfileFactory.getDefaultProfile().getEntityId());
		assertNull(ProfileFactory.getEntityIdAlreadyCreated("PrimarySystem"));
	}
}
