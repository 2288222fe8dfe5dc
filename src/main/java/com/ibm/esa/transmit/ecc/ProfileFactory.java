package com.ibm.esa.transmit.ecc;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.ecc.internal.Enroll;
import com.ibm.esa.transmit.ecc.internal.EnrollJob;
import com.ibm.esa.transmit.ecc.internal.EnrollJobSchedulingRule;

import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;

/**
 * Provides ESA access to profile information and schedules the enrollment of profiles.
 * 
 * NOTE: Getting a profile blocks the calling thread until the enrollment job has finished.
 */
public class ProfileFactory {

	/**
	 * Copyright notice
	 */
	public static final String copyright = Copyright.copyright;

	/**
	 * Logger for this class
	 */
	public static final Logger logger = Logger.getLogger(ProfileFactory.class.getName());

	/**
	 * The PrimarySystem system id
	 */
	private static final String PRIMARY_SYSTEM_ID = "PrimarySystem";

	/**
	 * Sets the level of the class logger from the ESA log configuration.
	 */
	public ProfileFactory() {
		// The logger is static and shared, so this sets the level for every caller, but only once
		// some instance has been constructed; the static methods never construct one.
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	/**
	 * Gets a {@link CredentialHandle} for the requested systemId from the enrollment system.
	 * 
	 * @param systemId
	 * the id of the system.
	 * @return
	 * the {@link CredentialHandle}
	 */
	public static CredentialHandle getCredential(String systemId) {
		// A fresh Enroll adapter is created for every call and never cached here.
		return (new Enroll()).getCredential(systemId);
	}

	/**
	 * Gets the default profile for this machine
	 * 
	 * @return
	 * the {@link ProfileContext} for this machine
	 */
	public static ProfileContext getDefaultProfile() {
		return getProfile(PRIMARY_SYSTEM_ID);
	}

	/**
	 * Gets the {@link ProfileContext} for the requested system by running an enrollment job
	 * with the default {@link IEnrollSystem} adapter.
	 * 
	 * @param systemId
	 * the system whose profile is requested
	 * @return
	 * the profile, or null if the enrollment job failed
	 */
	public static ProfileContext getProfile(String systemId) {
		try {
			// Any failure, including a job that reports an error, is logged and turned into null,
			// so callers must null-check.
			return getProfile(systemId, new Enroll(), new ProfileContext());
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception running enrollment job.", e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Gets the entity id if it has already been created.
	 * 
	 * @param systemId
	 * the system whose entity id is requested
	 * @return
	 * the entity id, or null if none exists.
	 */
	public static String getEntityIdAlreadyCreated(String systemId) {

		String entityId = null;

		// A null or empty id returns null before any profile is touched.
		if ((systemId == null) || (systemId.length() == 0)) {
			return entityId;
		} else {

			ProfileContext profileContext = new ProfileContext();

			try {
				CredentialHandle ch = null;

				// The primary system uses the default profile; any other id gets a handle named
				// "ESA/" plus the id, e.g. "node1" becomes "ESA/node1".
				if (systemId.equals(PRIMARY_SYSTEM_ID)) {
					profileContext.associateWithDefaultProfile();
					try {
						entityId = profileContext.getEntityId();
					} catch (Exception e) {
						if (logger.isLoggable(Level.INFO)) {
							logger.log(Level.INFO, "ESA exception profile refresh for primary system " + PRIMARY_SYSTEM_ID, e); //$NON-NLS-1$
						}
					}
				} else {

					ch = new CredentialHandle("ESA/" + systemId);
					profileContext.associateWithProvidedProfile(ch);
					try {
						entityId = profileContext.getEntityId();
					} catch (Throwable e) {
						if (logger.isLoggable(Level.INFO)) {
							logger.log(Level.INFO, "ESA exception profile refresh for system " + systemId, e); //$NON-NLS-1$
						}
					}
				}

			} catch (Exception e) {
				logger.log(Level.WARNING, "ESA exception while creating credential handle or associating with a profile object. ", e); //$NON-NLS-1$
			}

			// An empty entity id is reported the same way as a missing one, as null.
			if ((entityId == null) || (entityId.length() == 0)) {
				return null;
			} else {
				return entityId;
			}
		}
	}

	/**
	 * Gets the {@link ProfileContext} for the requested system by scheduling an enrollment job
	 * that uses the given {@link IEnrollSystem} adapter, and waits for the job to finish.
	 * <br>
	 * <br>
	 * NOTE: Creating a {@link ProfileContext} will result in an enrollment of that
	 * {@link ProfileContext}.
	 * 
	 * @param systemId
	 * the system whose profile is requested
	 * @param enrollSystem
	 * the system from which enrollment can be fulfilled.
	 * @param profile
	 * a profile that is not enrolled - a new one that we fully expect to be enrolled.
	 */
	public static ProfileContext getProfile(String systemId, IEnrollSystem enrollSystem, ProfileContext profile) throws Exception {

		if (logger.isLoggable(Level.INFO)) {
			logger.info("ESA enroll() is scheduling for system - " + systemId);
		}

		Random r = new Random();
		// The random number and the millisecond time are concatenated without a separator, e.g. 42
		// and 1000 give "421000". This keeps job names distinct between calls for the same system.
		String jobIdAppend = String.valueOf(Math.abs(r.nextInt())) + System.currentTimeMillis();
		EnrollJob enrollSystemJob = new EnrollJob("ESA enroll for systemId " + systemId + jobIdAppend);

		try {
			enrollSystemJob.setSystemId(systemId);
			// The credential is resolved on the calling thread. If this throws, the job is never
			// scheduled, its state stays NONE and finally does not cancel it.
			enrollSystemJob.setCh(enrollSystem.getCredential(systemId));
			enrollSystemJob.setProfile(profile);
			enrollSystemJob.setEnrollSystem(enrollSystem);
			// one enrollment per system at a time, limited to a fixed number of slots overall
			MultiRule enrollmentRule = new MultiRule(new ISchedulingRule[] { new EnrollJobSchedulingRule(systemId), getNextEnrollmentSlotRule() });
			enrollSystemJob.setRule(enrollmentRule);
			enrollSystemJob.schedule();
			// This blocks the caller until the job ends; an interrupt surfaces as
			// InterruptedException to the caller.
			enrollSystemJob.join();
		} finally {
			// If join was interrupted, the job may still be queued or running; it is cancelled so
			// that it does not continue with no one waiting on it.
			if (enrollSystemJob.getState() != Job.NONE) {
				enrollSystemJob.cancel();

				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("The job state is " + enrollSystemJob.getState() + " and it has been cancelled.");
				}
			}
			if (enrollSystemJob.isError()) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("An error occured during the job execution for the system " + systemId);
				}
				// Throwing from finally replaces any exception already leaving the try block.
				throw new Exception("ESA enrollment job returned an error.");
			}
		}

		return enrollSystemJob.getProfile();
	}

	/**
	 * Number of enrollment slot rules, which limits how many enrollments run at the same time
	 */
	private static int MAX_SIMULTANEOUS_ENROLLMENTS = 100;

	/**
	 * Used to family-ify esa workflow jobs for enrollment purposes
	 */
	public static final String JOB_FAMILY_ESA_ENROLLMENT = "esa.transmit.enroll";

	/**
	 * Scheduling rule for one enrollment slot; it conflicts only with itself.
	 * 
	 */
	static class ActiveEnrollmentSlotRule implements ISchedulingRule {
		private int id;

		public ActiveEnrollmentSlotRule(int id) {
			this.id = id;
		}

		/**
		 * Conflicts are by identity, so two slot rules with the same id still do not conflict.
		 */
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this) {
				return true;
			}
			return false;

		}

		/**
		 * Containing itself lets a job holding the MultiRule with this slot run nested work under
		 * this same slot rule.
		 */
		public boolean contains(ISchedulingRule rule) {
			if (rule == this) {
				return true;
			}
			return false;

		}

		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return ActiveEnrollmentSlotRule.class.getName() + id;
		}
		
		
		
		/**
		 * @return the id
		 */
		public int getId() {
			return id;
		}
		
		

	}

	private static ISchedulingRule[] activeEnrollmentsRules = null;

	private static int currentSlot = 0;

	/**
	 * Returns the enrollment slot rules in round-robin order, creating them on first use.
	 */
	private static synchronized ISchedulingRule getNextEnrollmentSlotRule() {

		// The array is built lazily; the method is synchronized on the class so it is built once
		// and the slot counter advances without races.
		if (activeEnrollmentsRules == null) {
			activeEnrollmentsRules = new ISchedulingRule[MAX_SIMULTANEOUS_ENROLLMENTS];
			for (int i = 0; i < MAX_SIMULTANEOUS_ENROLLMENTS; i++) {
				activeEnrollmentsRules[i] = new ActiveEnrollmentSlotRule(i);
			}
		}

		final int slot = currentSlot;
		// The counter wraps after the last index, so calls return slots 0..99 and then start again
		// at 0.
		if (currentSlot < (activeEnrollmentsRules.length - 1)) {
			currentSlot++;
		} else {
			currentSlot = 0;
		}
		return activeEnrollmentsRules[slot];

	}

	/**
	 * Returns the number of enrollment jobs known to the job manager.
	 * 
	 */
	public static int getNumberOfScheduledEnrollments() {
		// This counts every job in the enrollment family, whatever its state.
		Job[] esaWorkflows = Job.getJobManager().find(JOB_FAMILY_ESA_ENROLLMENT);

		return (esaWorkflows == null) ? 0 : esaWorkflows.length;
	}

	/**
	 * Returns the number of running enrollment jobs.
	 * 
	 */
	public static int getNumberOfRunningEnrollments() {
		return getNumberOfEnrollments(Job.RUNNING);
	}

	/**
	 * Returns the number of waiting enrollment jobs.
	 * 
	 */
	public static int getNumberOfWatingEnrollments() {
		return getNumberOfEnrollments(Job.WAITING);
	}

	/**
	 * Returns the number of sleeping enrollment jobs.
	 * 
	 */
	public static int getNumberOfSleepingEnrollments() {
		return getNumberOfEnrollments(Job.SLEEPING);
	}

	/**
	 * Returns the number of enrollment jobs in the given job state.
	 * 
	 */
	public static int getNumberOfEnrollments(int state) {
		Job[] esaWorkflows = Job.getJobManager().find(JOB_FAMILY_ESA_ENROLLMENT);
		if (esaWorkflows == null || esaWorkflows.length == 0) {
			return 0;
		}

		int matchingWorkflows = 0;
		for (int i = 0; i < esaWorkflows.length; i++) {
			// States are compared exactly, so a job is counted only in the one state it holds at
			// the moment of the check.
			if (esaWorkflows[i].getState() == state)
				matchingWorkflows++;
		}
		return matchingWorkflows;
	}
}
