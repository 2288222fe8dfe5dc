package com.ibm.esa.transmit.ecc.internal;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.ecc.IEnrollSystem;
import com.ibm.esa.transmit.ecc.ProfileFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class represents a job to enroll a system via the ProfileFactory.
 * A job is scheduled with a job rule of EnrollJobSchedulingRule which
 * ensures that only one job is running for an enroll to a particular system.
 */
public class EnrollJob extends Job {
    /**
     * The constant for copyright. Internal use only.
     */
    static final public String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n"+
	"\n"+
	"(C) Copyright Example Vendor 2012. All Rights Reserved.\n"+
	"\n"+
	"US Government Users Restricted Rights - Use, duplication or\n"+
	"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    static final public Logger logger = Logger.getLogger(EnrollJob.class.getName());
	
    protected String systemId;
    protected CredentialHandle ch;

    ProfileContext profile = null;
    
    protected boolean error = false;
    protected IEnrollSystem enrollSystem;

    /**
     * The primary system id.
     */
    final static private String PRIMARY_SYSTEM_ID = "PrimarySystem";

    /**
     * Constructor.
     * @param name a human readable name to identify this job. Used only for familiarity.
     */
    public EnrollJob (String name) {
    	super(name);
	
    //	Logging...
    	logger.setLevel(LogFactory.getJavaLogLevel());
    }

    /**
     * Get the system id.
     * @return The system id.
     */
    public String getSystemId() {
        return this.systemId;
    }

    /**
     * Set the system id.
     * @param systemId The system id.
     */
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    /**
     * Get the CredentialHandle.
     * @return The CredentialHandle.
     */
    public CredentialHandle getCh() {
        return this.ch;
    }

    /**
     * Set the CredentialHandle.
     * @param ch The CredentialHandle.
     */
    public void setCh(CredentialHandle ch) {
        this.ch = ch;
    }

    /**
     * Get the IEnrollSystem object.
     * @return The IEnrollSystem object.
     */
    public IEnrollSystem getEnrollSystem() {
        return this.enrollSystem;
    }

    /**
     * Set the IEnrollSystem object.
     * @param enrollSystem The IEnrollSystem object.
     */
    public void setEnrollSystem(IEnrollSystem enrollSystem) {
        this.enrollSystem = enrollSystem;
    }

    /**
     * Get the profile context object.
     * @return The profile context object.
     */
    public ProfileContext getProfile() {
    	return this.profile;
    }

    /**
     * Set the profile context object.
     * @param prof The profile context object.
     */
    public void setProfile(ProfileContext prof) {
    	this.profile = prof;
    }

    /**
     * Has our enroll job failed?
     * @return true if it has failed, false otherwise.
     */
    public boolean isError() {
        return this.error;
    }

    /**
     * Set our failure indicator.
     * @param b The new value.
     */
    public void setError(boolean b) {
        this.error = b;
    }

    /**
     * Method called on job when job actually starts.
     *
     * @param monitor The progress monitor.
     * @return IStatus indicating success/failure.
     */
    protected IStatus run(IProgressMonitor monitor) {
	// The profile field must be set before scheduling, because both branches below call it without
	// a null check.
	try{
		// This local hides the ch field, which run never reads. It stays null on the primary path,
		// so enroll receives a null credential there.
		CredentialHandle ch = null;
		// A null systemId takes the non-primary branch and is passed to getCredential as is.
		if(systemId!=null && systemId.equals(PRIMARY_SYSTEM_ID)) { 
		//	For the primary system, associate with the default profile.
        		profile.associateWithDefaultProfile();
        		System.out.println("entityid*****************"+profile.getEntityId());
        			try {
            				System.out.println("entityid*****************"+profile.getEntityId());
	    		} catch (Exception e) {
				// This only guards the second entity id lookup. A failure is logged at INFO and
				// enrollment continues.
				if(logger.isLoggable(Level.INFO)) 
					logger.log(Level.INFO, "ESA exception profile refresh for primary system " + PRIMARY_SYSTEM_ID, e);
	    		}
    		} else {
			//	Find the credential, create the profile.
				ch = enrollSystem.getCredential(systemId);
				profile.associateWithProvidedProfile(ch);
    		}
		// Enrollment is attempted only when the system is not already enrolled.
		if (enrollSystem.isEnrolled(profile,systemId)) {
		} else {
			if(logger.isLoggable(Level.FINE)) 
				logger.fine("ProfileFactory found " + systemId + " was not enrolled, doing enrollment now.");
			// The context returned by enroll replaces the field, so getProfile reflects it after
			// the job ends.
			profile = enrollSystem.enroll(systemId,ch,profile);
		}
		if(logger.isLoggable(Level.FINE)) 
			logger.fine("ProfileFactory found " + systemId + " has entityId " + profile.getEntityId());
	} catch (Exception e) {
		logger.log(Level.WARNING, "ESA exception enrolling system. ", e);
		// Set alongside the status so callers can poll isError without inspecting the returned
		// IStatus.
		error=true;
		// This covers any exception from association, the enrollment check or enroll. The cause
		// travels in the status.
		return new EnrollJobStatusError(e);
	}

	//	Good return.
	return Status.OK_STATUS;
    }

    /**
     * Method called on job when it wishes to determine which family this job belongs to.
     * @param family A constant reference to a string indicating the family.
     */
    public boolean belongsTo(Object family) {
        // Callers can cancel or join every enroll job through this family string. Any other
        // object, including null, does not match.
        return ProfileFactory.JOB_FAMILY_ESA_ENROLLMENT.equals(family);
    }

}
