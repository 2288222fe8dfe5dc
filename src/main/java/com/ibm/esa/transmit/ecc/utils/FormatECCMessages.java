package com.ibm.esa.transmit.ecc.utils;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ECCExceptionIfc;
import com.ibm.ecc.protocol.Fault;
import com.ibm.ecc.protocol.FaultDetail;
import com.ibm.ecc.protocol.Server;
import com.ibm.esa.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FormatECCMessages {

    public static final String copyright = "Licensed Materials - Property of Acme, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
            "(C) Copyright Acme Corp. 2012. All Rights Reserved.\n\n"
            + //$NON-NLS-1$
            "US Government Users Restricted Rights - Use, duplication or\n"
            + //$NON-NLS-1$
            "disclosure restricted by GSA ADP Schedule Contract with Acme Corp."; //$NON-NLS-1$

    /**
     * Logger for this class
     */
    public final static Logger logger = Logger
            .getLogger(com.ibm.esa.transmit.ecc.utils.FormatECCMessages.class
                    .getName());
    {
        // This instance initializer sets the logger level each time an object is constructed, not
        // when the class loads, so calls to the static methods alone leave the level unchanged.
        logger.setLevel(LogFactory.getJavaLogLevel());
    }

    private static String cvID = "com.ibm.esa.ea.tx.FormatECCMessages"; //$NON-NLS-1$
    /**
     * isClientError matches this prefix as a substring of the first cause's text, for example a
     * class name under this package.
     */
    private final static String CLIENT_ERROR_PREFIX = "com.ibm.ecc.protocol.Client"; //$NON-NLS-1$

    public FormatECCMessages() {
    }

    /**
     * Concatenates the causes for the given list of exceptions.
     * The causes include the given Fault, otherwise they are equivalent to the
     * Throwable of an ECCException.
     *
     * @param eccExceptions
     *            The array with the list of ECCExceptions.
     *
     * @return A StringBuffer containing the causes of the given array of
     *         ECCExceptions, of the type of Throwable, which includes the given Fault:
     *         - the description and subcode of the Fault
     *         - the message and cause of a Throwable
     */
    public static StringBuffer getECCCauseMessages(ECCExceptionIfc[] eccExceptions)
    {
        StringBuffer eccExcMessages = new StringBuffer();

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("getECCCauseMessages() Begin"); //$NON-NLS-1$
        }
        // A null array yields an empty buffer, never null.
        if (eccExceptions != null)
        {
            // Entries are appended with no separator. A null entry, or one whose single-exception
            // form returns null, adds the text "null".
            for (int i = 0; i < eccExceptions.length; i++)
            {
                // Get the message from each exception and append it
                eccExcMessages.append(getECCCauseMessages(eccExceptions[i]));
            }
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("getECCCauseMessages() The StringBuffer has been built."); //$NON-NLS-1$
            }
        }
        else if (logger.isLoggable(Level.FINE))
        {
            logger.fine("getECCCauseMessages() The array of causes is null."); //$NON-NLS-1$
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("getECCCauseMessages() End."); //$NON-NLS-1$
        }

        return eccExcMessages;

    } // getECCCauseMessages(ECCExceptionIfc[])


    /**
     * Builds an array of Throwable, Fault or Throwable, of the given array of
     * ECCExceptions.
     *
     * @param eccExceptions
     *            The array of ECCExceptions.
     *
     * @return An array of causes, of the type of Throwable, which includes the
     *         given Fault:
     *         - the description and subcode of the Fault
     *         - the message and cause of a Throwable
     */
    public static Throwable[] getECCCauses(ECCExceptionIfc[] eccExceptions)
    {
        // Faults and other causes are kept in separate lists so the result lists all faults first,
        // each group in input order.
        ArrayList faults = new ArrayList();
        ArrayList causes = new ArrayList();
        ECCException exception;
        Throwable cause;
        Throwable[] listOfCauses = null;
        Object[] objects;
        int i;
        int j = 0;

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("getECCCauses() Begin"); //$NON-NLS-1$
        }

        // check if the array is not null and has at least 1 element
        if (eccExceptions != null && eccExceptions.length > 0)
        {
            // Every element must be a non-null ECCException, since other implementations of the
            // interface fail the cast.
            for (i = 0; i < eccExceptions.length; i++)
            {
                // Get the cause from each exception; the cause can be a Fault
                // or Throwable.
                exception = (ECCException) eccExceptions[i];
                cause = exception.getCause();
                if (cause instanceof com.ibm.ecc.protocol.Fault)
                {
                    faults.add(cause);
                }
                else
                {
                    // A null cause fails the instanceof test and lands here, so the result may
                    // hold null entries.
                    causes.add(cause);
                }
            }
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("getECCCauses() Number of faults: " + faults.size()); //$NON-NLS-1$
                logger.fine("getECCCauses() Number of causes: " + causes.size()); //$NON-NLS-1$
            }
            // This is always true once the loop has run, because every element adds exactly one
            // entry to one of the two lists.
            if (faults.size() > 0 || causes.size() > 0)
            {
                // Get the array that holds all faults first.
                listOfCauses = new Throwable[faults.size() + causes.size()];
                if (faults.size() > 0)
                {
                    objects = faults.toArray();
                    for (i = 0; i < objects.length; i++)
                    {
                        listOfCauses[j++] = (Throwable) objects[i];
                    }
                }
                // Insert all other obtained causes
                if (causes.size() > 0)
                {
                    objects = causes.toArray();
                    for (i = 0; i < objects.length; i++)
                    {
                        listOfCauses[j++] = (Throwable) objects[i];
                    }
                }
            }
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("getECCCauses() The array of faults has been built."); //$NON-NLS-1$
            }
        }
        else if (logger.isLoggable(Level.FINE))
        {
            logger.fine("getECCCauses() The array of causes is null or empty."); //$NON-NLS-1$
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("getECCCauses() End."); //$NON-NLS-1$
        }

        // The result is null when the input is null or empty; otherwise its length equals the
        // input length.
        return listOfCauses;

    } // getECCCauses(ECCExceptionIfc[])


    /**
     * Gets the cause for the given ECCException and builds a String stating it.
     *
     * @param eccException
     *            The ECCException object.
     *
     * @return A String stating the message and cause of the cause of the
     *         given exception, which can be either Fault or Throwable:
     *         - the description and subcode of the Fault
     *         - the message and cause of a Throwable
     */
    public static String getECCCauseMessages(ECCExceptionIfc eccException)
    {
        String messages = null;
        String description = null;
        String subcode = null;
        Throwable cause;
        Fault fault;

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("getECCCauseMessages() Begin"); //$NON-NLS-1$
        }
        // check if the ECCException object is not null
        if (eccException != null)
        {
            ECCException exc = (ECCException) eccException;
            cause = exc.getCause();
            // The cause must be a Fault or a Throwable; and it can be null
            if (cause != null)
            {
                // Check if the cause is Fault
                if (cause instanceof com.ibm.ecc.protocol.Fault)
                {
                    fault = (com.ibm.ecc.protocol.Fault) cause;
                    description = fault.getDescription();
                    subcode = fault.getSubcode();
                }
                else
                {
                    // The cause has to be a Throwable;
                    // a Throwable can have a message and a cause
                    description = cause.getMessage();
                    // String.valueOf turns a missing nested cause into the text "null", which the
                    // check below treats as absent.
                    subcode = String.valueOf(cause.getCause());
                }
            }

            // Example: a Fault with description "D" and subcode "S" gives "D - S, <ECC message> -
            // <fault text>". With neither set, only "<ECC message> - <cause>" is built. If only
            // one of the pair is set, the other still prints as "null".
            if ((description != null && !description.equals("null")) || (subcode != null && !subcode.equals("null"))) {
                messages = description + " - " + subcode
                        + ", " + String.valueOf(exc.getECCMessage())
                        + " - " + String.valueOf(cause);
            } else {
                messages = String.valueOf(exc.getECCMessage()) + " - " + String.valueOf(cause);
            }
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getECCCauseMessages() End."); //$NON-NLS-1$
        }

        // The result is null only when the given exception is null.
        return messages;
    }

    /**
     * Concatenates an extended ECCException message with all exception levels.
     * The format is localized message:
     *
     * First exception:
     * message (exception 1)
     * message content and optional properties (exception 2)
     * Fault as the last exception; exception level is followed by the Fault attributes
     */
    public static String printECCMessage(ECCException ecc) {
    	StringBuffer sb = new StringBuffer();
    	if (ecc != null) {
	    	// The loop follows the chain while the cause is another ECCException and stops at a
	    	// null cause, a Fault or any other Throwable.
	    	boolean done = false;
	    	int level = 0;
	    	do {
	    		// An ECCException without an ECC message prints its id as null.
	    		sb.append("ECC Message Id:   " + (ecc.getECCMessage() != null ? ecc.getECCMessage().getId() : null)+"\n");
	    		sb.append("Localized Msg: " + ecc.getLocalizedMessage() + "\n");
	    		if (ecc.getCause() != null) {
	    			if (ecc.getCause() instanceof ECCException) {
	    				ecc = (ECCException)ecc.getCause();
	    			} else if (ecc.getCause() instanceof com.ibm.ecc.protocol.Fault) {
	    				// level starts at 0 and is raised only on the terminating cause, so this
	    				// prints 1.
	    				sb.append("Exception level: " + (++level) + "\n");
	    				sb.append("Fault: " + ecc.getCause()+ "\n");
	    				sb.append("Fault Description: " + (((com.ibm.ecc.protocol.Fault)ecc.getCause()).getDescription() + "\n"));
	    				done = true;
	    			} else {
	    				sb.append("Exception level: " + (++level)+ "\n");
	    				sb.append("Exception: " + ecc.getCause()+ "\n");
	    				done = true;
	    			}
	    		} else {
	    			done = true;
	    		}
	    	} while (!done);
	    	sb.append("\n");
    	}
    	return sb.toString();
    }

	public static boolean isClientError(ECCException[] exceptions) {
		boolean result = false;
		// Only the first exception with a non-null cause is examined.
		String cause = getCause(exceptions);
		if(cause != null) {
			if (cause.indexOf(CLIENT_ERROR_PREFIX) != -1) {
				result = true;
			}
		}
		return result;
	}

    public static boolean isServerError(ECCException[] exceptions) {
    	boolean status = false;
    	if (exceptions != null) {
    		Throwable cause = null;
    		// Unlike getCause, this scans all entries and reports true if any cause is a Server.
    		for (int i = 0; i < exceptions.length; i++) {
    			if (exceptions[i] != null) {
    				cause = exceptions[i].getCause();
    				if(cause != null) {
    					if (cause instanceof Server) {
    						status = true;
    						break;
    					}
    				}
    			}
    		}
    	}
    	return status;
    }

    public static String getCause(ECCException[] exceptions) {
    	String result = null;
    	Throwable cause = null;
    	if (exceptions!= null) {
    		for (int i = 0; i < exceptions.length; i++) {
    			if (exceptions[i]!= null) {
    				cause = exceptions[i].getCause();
    				if (cause != null) {
    					// Example: a cause without a message and an exception message "m" give
    					// "<cause text>: m".
    					if (cause.getMessage() == null && exceptions[i].getMessage() != null) {
    						result = cause.toString() + ": "  + exceptions[i].getMessage();
    					} else {
    						result = cause.toString();
    					}
    					// The scan stops at the first non-null cause, and later entries are
    					// ignored.
    					break;
    				}
    			}
    		}
    	}
    	return result;
    }

   /**
     * Returns the error details for the given array of ECCExceptions.
     * This includes the causes and, for faults, their descriptions and subcodes.
     *
     * @param exception_array
     *            The array of ECCExceptions.
     * @param capSize
     *            Length at which no further exceptions are added.
     *
     * @return A String with error details of the exceptions.
     */
    public static String getErrorDetails(ECCException[] exception_array, int capSize)
    {
        Fault fault;
        Throwable t;
        StringBuilder sb = new StringBuilder();

        if (exception_array != null)
        {
            for (int i = 0; i < exception_array.length; i++)
            {
                if (exception_array[i] != null)
                {
                    t = exception_array[i].getCause();
                    if (t != null)
                    {
                        sb.append("\n" + t);
                        if (t instanceof Fault)
                        {
                            fault = (Fault) t;
                            sb.append(printFault(fault));
                        }
                    }
                    else if (exception_array[i].getECCMessage() != null)
                    {
                        // When there is no cause, the fallback order is the ECC message, then the
                        // message, then the localized message. Entries with none of these add
                        // nothing.
                        sb.append("\n" + exception_array[i].getECCMessage());
                    }
                    else if (exception_array[i].getMessage() != null)
                    {
                        sb.append("\n" + exception_array[i].getMessage());
                    }
                    else if (exception_array[i].getLocalizedMessage() != null)
                    {
                        sb.append("\n" + exception_array[i].getLocalizedMessage());
                    }
                }
                // The length is checked after appending, so the result can exceed capSize by one
                // entry. A capSize of zero or less stops after the first element, and null entries
                // still reach this check.
                if (sb.length() >= capSize)
                {
                    break;
                }
            }
        }

        return sb.toString();

    } // getErrorDetails(ECCException[])

    private static String printFault(Fault fault)
    {
        StringBuilder sb = new StringBuilder();

        if (fault != null)
        {
            // The output mixes HTML line breaks with plain newlines.
            sb.append("\n<br><b>" + fault.getDescription() + "</b>");
            sb.append("\n<br>Subcode = " + fault.getSubcode());
            sb.append(printFaultDetail(fault.getDetail()));
        }

        return sb.toString();
    } // printFault(Fault)

    private static String printFaultDetail(FaultDetail faultDetail)
    {
        StringBuilder sb = new StringBuilder();

        if (faultDetail != null)
        {
            // printFault and printFaultDetail recurse through nested faults, printing the inner
            // fault before the outer transaction id. Recursion ends at a null detail or a null
            // nested fault.
            sb.append(printFault(faultDetail.getNestedFault()));
            sb.append("\nTransactionId = " + faultDetail.getTransactionId());
        }

        return sb.toString();
    } // printFaultDetail(FaultDetail)

    private static String printStringArray(String label, String[] strings)
    {
        StringBuilder sb = new StringBuilder();

        if (strings != null)
        {
            for (int i = 0; i < strings.length; i++)
            {
                sb.append("\n" + label + "[" + i + "] = "
                                + strings[i]);
            }
        }

        return sb.toString();
    } // printStringArray(String, String[])

    public static String getSubcode(ECCException eccException) {
        String subcode = null;
        if(eccException == null) {
            return subcode;
        }
        List<String> codes = getSubcodes(new ECCException[] {eccException});
        if(codes == null || codes.size() == 0) {
            // "Unknown" covers an exception with no Fault cause or a fault without a subcode. Null
            // is returned only for a null exception.
            subcode = "Unknown";
        } else {
            // With a single input exception, at most one subcode can exist.
            subcode = codes.get(0);
        }
        return subcode;
    }

    public static List<String> getSubcodes(ECCException[] exception_array)
    {
        return getSubcodes(exception_array, false);
    }

    public static List<String> getSubcodes(ECCException[] exception_array, boolean includeUniqueOnly)
    {
        List<String> subcodes = new ArrayList<String>();
        if (exception_array != null)
        {
            for (int i = 0; i < exception_array.length; i++)
            {
                if (exception_array[i] != null)
                {
                    Throwable t = exception_array[i].getCause();
                    // Only Fault causes contribute. Entries with other or null causes, and faults
                    // without a subcode, are skipped.
                    if (t != null && t instanceof Fault)
                    {
                        Fault fault = (Fault) t;
                        String subcode = fault.getSubcode();
                        if (subcode != null)
                        {
                            if (includeUniqueOnly)
                            {
                                // This keeps the first occurrence of each subcode, in input order.
                                if (!subcodes.contains(subcode))
                                {
                                    subcodes.add(subcode);
                                }
                            } else
                            {
                                subcodes.add(subcode);
                            }
                        }

                    }
                }
            }
        }
        return subcodes;
    }
}
