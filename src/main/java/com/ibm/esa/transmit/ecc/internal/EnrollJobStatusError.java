/*
 * Reports a failed enrollment to the Eclipse job framework as an IStatus of severity ERROR;
 * EnrollJob's run returns one wrapping the exception it caught. Every other status field is a
 * fixed value, so instances differ only in the wrapped exception.
 */
package com.ibm.esa.transmit.ecc.internal;

import com.ibm.esa.logging.LogFactory;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;

public class EnrollJobStatusError implements IStatus {
    /**
     * The constant for copyright. Internal use only.
     */
    static final public String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n"+
	"\n"+
	"(C) Copyright Example Vendor 2012. All Rights Reserved.\n"+
	"\n"+
	"US Government Users Restricted Rights - Use, duplication or\n"+
	"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    static final public Logger logger = Logger.getLogger(EnrollJobStatusError.class.getName());

    /**
     * Stays null when the no-argument constructor is used, and getException then returns null.
     */
    private Throwable exception;
    
    public EnrollJobStatusError() {
    	super();

    //	Logging...
    	logger.setLevel(LogFactory.getJavaLogLevel());
    }

    public EnrollJobStatusError(Throwable t) {
        super();
        this.exception = t;
    }

    public IStatus[] getChildren() {
        // Returns null rather than an empty array, in line with isMultiStatus answering false.
        return null;
    }

    public int getCode() {
        // Every instance reports this same code, so callers cannot tell failures apart by it; the
        // wrapped exception carries the detail.
        return 1;
    }

    public Throwable getException() {
        return exception;
    }

    public String getMessage() {
        return "ESA enrollment error.";
    }

    public String getPlugin() {
        return null;
    }

    public int getSeverity() {
        return IStatus.ERROR;
    }

    public boolean isMultiStatus() {
        return false;
    }

    public boolean isOK() {
        return false;
    }

    public boolean matches(int severityMask) {
        // Severity constants in IStatus are separate bits, so matches(IStatus.ERROR |
        // IStatus.WARNING) is true while matches(IStatus.WARNING) alone is false.
        return (severityMask & getSeverity()) != 0;
    }
}
