package com.ibm.esa.transmit.ecc.internal;

import com.ibm.esa.logging.LogFactory;

import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * This class represents a job scheduling rule for jobs used to enroll systems via the
 * ProfileFactory. Jobs with rules of this type which have the same system id will be
 * scheduled for exclusive execution ensuring that enrollment happens within its own exclusive area.
 * Jobs with rules of this type which have different system ids will not conflict.
 */
public class EnrollJobSchedulingRule implements ISchedulingRule {
    /**
     * The constant for copyright. Internal use only.
     */
    static final public String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n"+
	"\n"+
	"(C) Copyright Example Vendor 2012. All Rights Reserved.\n"+
	"\n"+
	"US Government Users Restricted Rights - Use, duplication or\n"+
	"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    static final public Logger logger = Logger.getLogger(EnrollJobSchedulingRule.class.getName());
	
    protected String systemId;

    /**
     * The constructor.
     * @param systemId The system id.
     */
    public EnrollJobSchedulingRule(String systemId) {
        super();
        this.systemId = systemId;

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
     * Do we contain this rule?
     * @param rule The rule.
     * @return true if it matches, false otherwise.
     */
    public boolean contains(ISchedulingRule rule) {
    	// Containment is by identity only, so an equal rule for the same system id is not
    	// contained. Nesting another rule for the same system inside this one is therefore not
    	// allowed.
    	if (this == rule) return true;
        return false;
    }

    /**
     * Does this rule conflict with the given rule?
     * @param rule The rule.
     * @return true if it conflicts, false otherwise.
     */
    public boolean isConflicting(ISchedulingRule rule) {
        // Conflict means equality: the same system id, or both ids null. Rules for different
        // systems never conflict, so their enrollments may run at once.
        return this.equals(rule);
    }

    /**
     * Is the supplied object equivalent to this object?
     * @param o The object to compare with. 
     * @return true if it matches, false otherwise.
     */
    public boolean equals(Object o) {
        // Equality looks only at the system id. A null id equals only another null id.
        if (o instanceof EnrollJobSchedulingRule) {
            if (systemId!=null) {
                return systemId.equals(((EnrollJobSchedulingRule)o).getSystemId());
            } else {
                if (((EnrollJobSchedulingRule)o).getSystemId() == null) return true;
                else return false;
            }
        }
        // Objects that are not rules fall back to identity equality.
        return super.equals(o);
    }

    /**
     * Method called to determine hash code.
     * @return hash code.
     */
    public int hashCode() {
        // Equal non-null ids hash alike, which keeps this consistent with equals for those rules.
        if (systemId!=null) return systemId.hashCode();
        else return super.hashCode();
    }
}
