/*
 * Tracks registered-user services in the OSGi service registry and sends the user ids they carry
 * to managed systems as profile associations. apply opens the tracker, after which the framework
 * calls addingService for each matching service; that remembers the reference and starts a thread
 * running processChange. modifiedService either stops tracking a service that no longer matches
 * the filter or runs processChange inline. processChange reads a comma-separated id list and an
 * optional single system id, and sendIBMID sets one Association per id either on that one system
 * or on every resource's system. Because processChange is synchronized, runs from those threads
 * and callbacks do not overlap.
 */
package com.ibm.esa.transmit.ecc.monitor;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.protocol.profile.Association;
import com.ibm.esa.audit.AuditLogManager;
import com.ibm.esa.config.IConfigurationAdmin;
import com.ibm.esa.enable.IRegisteredUser;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.IResourceAdmin;
import com.ibm.esa.transmit.ecc.ProfileFactory;
import com.ibm.esa.transmit.ecc.internal.Activator;
import com.ibm.esa.transmit.ecc.utils.ECCHelper;
import com.ibm.esa.transmit.ecc.utils.FormatECCMessages;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.Configuration;
import org.osgi.util.tracker.ServiceTracker;

public class RegisteredUserMonitor extends ServiceTracker implements ITask {
    /** 
     * Constant for copyright. Internal use only.
     */
    static final public String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n"+
	"\n"+
	"(C) Copyright Example Vendor 2012. All Rights Reserved.\n"+
	"\n"+
	"US Government Users Restricted Rights - Use, duplication or\n"+
	"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    static final public Logger logger = Logger.getLogger(RegisteredUserMonitor.class.getName());

    /**
     * Fixed scope and authority stamped onto every Association that createAssociation builds.
     */
    private static final String USER_ID_ASSOCIATION_SCOPE = "ibm/inventory";
    private static final String USER_ID_ASSOCIATION_AUTHORITY = "ibm/eps";

    /**
     * Latest reference seen by addingService or modifiedService; getIBMID reads it, and
     * removedService does not clear it.
     */
    private ServiceReference reference; 

    public RegisteredUserMonitor() {
        // A null customizer makes the tracker call this class's own addingService, modifiedService
        // and removedService overrides.
        super(Activator.getBundleContext(), IRegisteredUser.class.getName(), null);

    	//	Logging...
    	logger.setLevel(LogFactory.getJavaLogLevel());
    }

    /* (non-Javadoc)
     * @see com.ibm.esa.workflow.ITask#apply(com.ibm.esa.workflow.ICaseContext)
     */
    public boolean apply(ICaseContext context) {
    	open();
    	return true;
    }

    public String getIBMID() {
    	if (logger.isLoggable(Level.FINE)) logger.fine("getIBMID() Service Reference: "+reference);
    		// Returns the id property of the most recently seen reference as a string, or an empty
    		// string when the property is absent.
    		Object id = reference.getProperty("ibm.id");
    		if(id != null) 
    			return id.toString();
    		else 
    			return "";
    }

    public Object addingService(ServiceReference ref) {
    	if(ref != null) {
    		if (logger.isLoggable(Level.FINE)) logger.fine("addingService() A new Service Reference will be used for IBM ID: "+ref);
    		reference = ref;
    	}

    	IRegisteredUser reguser = (IRegisteredUser) context.getService(ref);

    	// Sending runs on its own thread so that addingService returns to the tracker without
    	// waiting for the remote profile calls.
    	Thread thread = new Thread(){
            @Override
            public void run(){
                processChange(ref);
            }
    	};
    	
    	//start regular thread
    	thread.start();

        // The returned service object becomes the tracked object for this reference.
        return reguser;
    }

    public void removedService(ServiceReference ref, Object obj) {
        // Releases the service obtained with getService in addingService, keeping get and unget
        // calls balanced.
        context.ungetService(ref);
    }

    public void modifiedService(ServiceReference ref, Object obj) {
		if(ref != null) {
			if (logger.isLoggable(Level.FINE)) logger.fine("modifiedService() A new Service Reference will be used for IBM ID: "+ref);
			reference = ref;
		}

		// After a property change the service may stop matching the tracker's filter; remove then
		// drops it, which leads to removedService.
		if(!super.filter.match(ref))
		{
			remove(ref);
		}else{
			processChange(ref);
		}
    }
        
    /*
     * Builds one association for each comma separated IBM ID.
     */
    private synchronized Association[] createAssocObject(String ibmIds) {
       	// Split does no trimming, so "a, b" gives ids "a" and " b"; trailing empty strings are
       	// dropped, so "a," gives one id, while an empty string gives one association with an empty
       	// id.
       	String ids[] = ibmIds.split(",");
    	Association[] assoc = new Association[ids.length];
   		int i = 0;
   		for(String id : ids) {
   			assoc[i++] = createAssociation(id);
   		}

    	return assoc;
    }
    
    /**
     * Processes a change of the registered user service and sends the IBM IDs.
     * 
     * @param userRef The registered user service reference.
     */
    protected synchronized void processChange(ServiceReference userRef) {
    	if (logger.isLoggable(Level.INFO)) {
    		logger.info("processChange() start");
    		logger.info("regUserRef=" + userRef);
    	}

		// A null reference ends processing before any property is read or anything is sent.
		if(userRef==null) {			
			return;
		} else {
			if (logger.isLoggable(Level.INFO)) logger.info("processChange(...) proccessing activation IBM ID");
		}
		
        String ibmIds = ECCHelper.safeGet(userRef,"ibm.id");
	//	Optional single system to update instead of all managed systems.
        String discoverSysId = ECCHelper.safeGet(userRef,"ibm.disvoer.system.id");
	// Only the single-system path rethrows ECCException; it is caught and logged here so the
	// calling thread or callback is not interrupted.
	try {
        	sendIBMID(ibmIds,discoverSysId);
        } catch (ECCException ecce) {		
        	logger.log(Level.WARNING, "Unexpected exception", ecce);	
        }
	if (logger.isLoggable(Level.INFO)) logger.info("processChange(...) end");
    }	

    protected void sendIBMID(String ids,String discoverSysId) throws ECCException{

	//	Parse the user ids into separate associations.
    	Association assocs[] = createAssocObject(ids);
	
		// A null or empty system id selects the path below that sends to every managed system.
		if(discoverSysId!=null && !discoverSysId.equals("")) {
			//	If discoverSysId was set, then we just want to update that system, we are done.
			if(logger.isLoggable(Level.INFO)) logger.info("Updating IBM Id [" + ids + "] for system " + discoverSysId);
			ProfileContext profileContext = ProfileFactory.getProfile(discoverSysId);

			try{
				// On failure the cause messages and subcode are logged and the exception is
				// rethrown, while finally still closes the profile.
				profileContext.setAssociations(assocs);
				if(logger.isLoggable(Level.INFO)) logger.info("setIBMRegistrationID() The IBM ID ["+ids+"] for "+discoverSysId+" has been sent successfully.");
          		} catch (ECCException ecce) {
				String errorMessage = FormatECCMessages.getECCCauseMessages(ecce);
	    			String messageContent = "setIBMRegistrationID() Authorize IBM ID failure with system " + 
					discoverSysId + ". Message: " + errorMessage + " subcode=" +FormatECCMessages.getSubcode(ecce);
	    			logger.log(Level.WARNING,messageContent,ecce);
				throw ecce;
			} finally {
				// An ECCException thrown by close here is not caught locally and propagates to
				// processChange.
				profileContext.close();
			}
			return;
		} 

		//	Otherwise send the IBM IDs to every managed system.
		List systemIdLst = new ArrayList();
	    	int successNum = 0;
	    	int failNum = 0;
                // When no resource admin service is registered, nothing is sent, no audit record
                // is written and no id is restored.
                ServiceReference ref = Activator.getBundleContext().getServiceReference(IResourceAdmin.class.getName());
                if (ref != null) {
                	try {
                    		IResourceAdmin resAdmin = (IResourceAdmin) Activator.getBundleContext().getService(ref);
                    		IResource[] resources = resAdmin.getResources(null);
		    		if (resources!=null) {
		    			for(IResource res : resources) {
		    				Dictionary<String, Object> properties = res.getProperties();
	    					// A resource without a system id property adds null to the list, and
	    					// that null is then passed to ProfileFactory.getProfile.
	    					systemIdLst.add((String)properties.get("system.id"));
		    			}
				}
                	} catch (InvalidSyntaxException e) {
                    		logger.log(Level.SEVERE, e.getMessage());
                	}
                	// The resource admin is released once the ids are collected, before the
                	// sending loop starts.
                	Activator.getBundleContext().ungetService(ref);
		
			for (Iterator it = systemIdLst.iterator();it.hasNext();) {
				String systemId = (String)it.next();

		    		if(logger.isLoggable(Level.INFO)) logger.info("Updating IBM Id [" + ids + "] for " + systemId);
	
		    		// Each system gets its own profile context, which finally closes whether
		    		// setAssociations succeeds or fails.
		    		ProfileContext profileContext = ProfileFactory.getProfile(systemId);
		
		    		try {
		    			profileContext.setAssociations(assocs);
		    			successNum++;
		    			
		    			if(logger.isLoggable(Level.INFO)) logger.info("setIBMRegistrationID() The IBM ID [" +ids+ "] for "+systemId+" has been sent successfully.");
		                    			
		    			if (logger.isLoggable(Level.FINE)) {
						logger.fine("setIBMRegistrationID() Transaction ID: " + profileContext.getLastTransactionId());
						logger.fine("setIBMRegistrationID() State: " + profileContext.getState());
		    			}
		    		} catch (ECCException ecce) {
					String errorMessage = FormatECCMessages.getECCCauseMessages(ecce);
		    			failNum++;
		    			String messageContent = "setIBMRegistrationID() Authorize IBM ID failure with system " + 
						systemId + ". Message: " + errorMessage + " subcode=" +FormatECCMessages.getSubcode(ecce);
		    			logger.log(Level.SEVERE,messageContent,ecce);
		    		} finally {
					try {
                                        	if (logger.isLoggable(Level.INFO)) logger.info("setIBMRegistrationID() Closing the ProfileContext object...");
                                        	// A failure to close is logged but changes neither
                                        	// count, and the loop goes on to the next system.
                                        	profileContext.close();
                                	} catch (ECCException ex) {
						String errorMessage = FormatECCMessages.getECCCauseMessages(ex);
                                        	logger.log(Level.SEVERE, "setIBMRegistrationID() Error closing the Profile Context object: " + errorMessage, ex);
                                	}
		    		}
			}
	    		// The audit record carries the id list with the success and failure counts, and is
	    		// written even when no resources were found (counts 0 and 0).
	    		AuditLogManager.log("ea_auth_user_success", new String[]{ids, String.valueOf(successNum), String.valueOf(failNum)});

			//	If any system failed, then restore the back up id.
			if(failNum>0) {
                		// With at least one failure, the stored configuration is rolled back: if a
                		// backup id is present it becomes the current id and the backup key is
                		// removed; otherwise the current id is set to an empty string.
                		ServiceReference service = Activator.getBundleContext().getServiceReference(IConfigurationAdmin.class.getName());

                		if(service != null) {
                        		IConfigurationAdmin cfgAdmin = (IConfigurationAdmin) Activator.getBundleContext().getService(service);

                        		try{
                        			Configuration ibmidCfg = cfgAdmin.getConfiguration("com.ibm.esa.RegisteredUsers");
                        			Dictionary<String, Object> props = ibmidCfg.getProperties();
                        			if(props.get("ibm.bak.id") != null) {
                        				props.put("ibm.id",(String) props.get("ibm.bak.id"));
                        				props.remove("ibm.bak.id");
                        			}else{
                        				props.put("ibm.id", "");
                        			}
						// Writes the changed properties back through Configuration.update; an
						// IOException is logged and the method still finishes normally.
						ibmidCfg.update(props);
            				} catch (IOException e) {
                        			logger.log(Level.SEVERE, e.getMessage(), e);
            				}
                		}
			}

	    	} 

	logger.info("sendIBMId() End.");
    }

    /**
     * Builds a single association carrying the given id and the fixed scope and authority, and is
     * static, so it needs no monitor instance.
     */
    public static final Association createAssociation(String id)
    {
        Association association = new Association();

        association.setId(id);
        association.setScope(USER_ID_ASSOCIATION_SCOPE);
        association.setAuthority(USER_ID_ASSOCIATION_AUTHORITY);

        return association;
    }
}
