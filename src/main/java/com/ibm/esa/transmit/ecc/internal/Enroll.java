/*
 * Enrolls a system with the ECC profile service and returns the profile it used. enroll looks up
 * the system's property dictionary by id and builds an Identity from it with createIdentity. For
 * the primary system it binds the caller's profile to the default profile; for any other system it
 * builds a new profile through createProfile. The same profile is then enriched in a fixed order:
 * contacts, platform-management relationships, endpoint parent/child associations, and a solution
 * MTMS association. Credential handles are the system id prefixed with "ESA/", and isEnrolled
 * relies on that prefix. Most ECCException failures in these steps are logged rather than thrown.
 */
package com.ibm.esa.transmit.ecc.internal;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ExtendedAttribute;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Contact;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.IdentityType;
import com.ibm.ecc.protocol.profile.AssociationRelationship;
import com.ibm.esa.core.solution.Solution;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.transmit.ecc.IEnrollSystem;
import com.ibm.esa.transmit.ecc.ProfileFactory;
import com.ibm.esa.transmit.ecc.enable.ECCContactLocationSelector;
import com.ibm.esa.transmit.ecc.utils.ECCHelper;
import com.ibm.esa.transmit.ecc.utils.SystemSelector;
import com.ibm.esa.transmit.utils.PlatformDetectionHelper;
import com.ibm.esa.utils.Version;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.ServiceReference;

/**
 * Provides the ability to enroll Enterprise resources.
 * 
 */
public class Enroll implements IEnrollSystem {

    /**
     * The copyright statement.
     */
    public static final String copyright =
            "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    /**
     * Logger used to write records into logs.
     */
    public static final Logger logger = Logger.getLogger(Enroll.class.getName());

    /**
     * Relationship kinds passed to the resource provider's getRelationship; populateRelationship
     * uses the host-system kind to find the machine an LPAR runs on.
     */
    public static final int RELATIONSHIP_COMPUTER_SYSTEM = 1;
    public static final int RELATIONSHIP_HOST_SYSTEM = 2;
    /**
     * Compared case-insensitively against the "system.type" property in populateRelationship;
     * SERVER is also the one type that getDisplayType renames for logging.
     */
    public static final String SERVER = "Server";
    public static final String OPERATING_SYSTEM = "OperatingSystem";

    /**
     * Id of the local system. It selects the default profile in enroll and isEnrolled, and it is
     * the fallback id when a system has no contact or valid location of its own.
     */
    private static final String PRIMARY_SYSTEM_ID = "PrimarySystem"; //$NON-NLS-1$
    /**
     * getCredential prepends this to the system id and isEnrolled tests for it. createProfile
     * removes the first four characters of a handle, which is exactly this prefix, so "ESA/abc" is
     * logged as "abc".
     */
    private static final String HANDLE_PREFIX = "ESA/"; //$NON-NLS-1$

    /**
     * The logger is static, so each new instance resets the level for every Enroll in the process.
     */
    public Enroll() {
        // Set the level for our logger here.
        logger.setLevel(LogFactory.getJavaLogLevel());
    }

    /**
     * The selector must return a resource for systemId, because its properties are read without a
     * check. Only the primary-system path uses the profile argument as passed. Every other system
     * gets a new profile created under ch, and the caller receives that new object, not the one it
     * passed in.
     */
    @Override
    public ProfileContext enroll(String systemId, CredentialHandle ch, ProfileContext profile) {
    	if(logger.isLoggable(Level.INFO)) {
    		logger.info("Enrolling system, time is "+System.currentTimeMillis()); //$NON-NLS-1$
    	}
    	
        SystemSelector sel = new SystemSelector();
        IResource resource = sel.getSystem(systemId);

        Dictionary system = resource.getProperties();
        Identity id = createIdentity(system);

        if (PRIMARY_SYSTEM_ID.equals(systemId)) {
            profile.associateWithDefaultProfile();
            
            // The primary system's identity carries the driver ID as its version.
            try {
            	// Version is set here after createIdentity, so a primary system on an HMC ends
            	// with the driver id as its version rather than the empty string createIdentity
            	// wrote. If this throws, the default-profile association made above is still in
            	// place.
            	id.setVersion(Version.productVersion().getDriverId());
            	profile.setIdentity(id);
            } catch (ECCException e) {
            	if(logger.isLoggable(Level.INFO)) {
            		logger.log(Level.INFO, "ProfileFactory for enroll() primary system failed", e); //$NON-NLS-1$
            	}
            }
        } else {
            // ch becomes the credential of the new profile; the later populate steps read it back
            // through profile.getCredentialHandle().
            profile = createProfile(ch, id);
        }
        
        // These steps must run after the profile exists and has a credential, because the
        // association steps read its handle. populateRelationship receives the original ch, which
        // for non-primary systems is the same handle the profile was created with.
        populateEnable(profile, system);
        populateRelationship(systemId, ch, profile, system);
        populateParentChildRelationship(profile, system);
        populateSolutionMTMS(profile, system, systemId);
        
    	if(logger.isLoggable(Level.INFO)) {
			logger.info("ProfileFactory after create(), time is "+System.currentTimeMillis()); //$NON-NLS-1$
		}
        
        return profile;
    }

    /**
     * Set the parent child references of the enrolled system, as listed in
     * its endpoint relation property.
     * 
     * @param profile
     * @param system
     */
    private void populateParentChildRelationship(ProfileContext profile, Dictionary system) {
        if(logger.isLoggable(Level.INFO))
            logger.info("populateParentChildRelationship - " + system); //$NON-NLS-1$

        // get the endpointtype
        String endpointType = ECCHelper.safeGet("system.endpoint.type", system); //$NON-NLS-1$
        // Only systems with a non-empty "system.endpoint.type" get parent/child links; the same
        // check gates populateSolutionMTMS.
        if (endpointType == null || endpointType.length() == 0) {
            return;
        }

        if(logger.isLoggable(Level.INFO))
            logger.info("populateParentChildRelationship - endpointType " + endpointType); //$NON-NLS-1$

        // This is the handle for the system which is currently being enrolled
        CredentialHandle handle = profile.getCredentialHandle();
        
        // The relation property is a comma-separated list of alternating system ids and relation
        // names. A missing property means there are no links to add.
        String endpointRelation = ECCHelper.safeGet("system.endpoint.relation", system); //$NON-NLS-1$
        if(logger.isLoggable(Level.INFO))
            logger.info("populateParentChildRelationship - endpointRelation " + endpointRelation + " handle " + handle.getHandle()); //$NON-NLS-1$

        if (endpointRelation == null)
            return;
        
        
        // Get the system_id of the system_handle which will go against this handle
        String[] split = endpointRelation.split(","); //$NON-NLS-1$
        
        // Each entry is a pair (System_id, relation); the relation defaults to "manages".
        for(int x = 0; x < split.length; x=x+2) {        
        // Example: "PrimarySystem,manages,abc" splits into three parts. x=0 gives (PrimarySystem,
        // manages). x=2 gives (abc, manages), because index 3 is out of range. Parts are not
        // trimmed, so a relation such as " containedIn" will not equal "containedIn" in the HMC
        // branch.
        String relationSystemId = split[x];
        // A blank id also drops the relation that follows it, because x always advances by two.
        if(relationSystemId.trim().length() == 0) {
            continue;
        }
        
        String relation = "manages"; //$NON-NLS-1$
        if( x+1 < split.length )
            relation = split[x+1];
        
        if(logger.isLoggable(Level.INFO))
            logger.info("populateParentChildRelationship - endpointRelation " + endpointRelation + " handle " + handle.getHandle()); //$NON-NLS-1$

        // Get the profile and credential handle for the system the system will relate to
        ProfileContext relationSystemProfile = null;
        // The primary system is represented by the default profile, not by a lookup through
        // ProfileFactory.getProfile.
        if( PRIMARY_SYSTEM_ID.equals(relationSystemId) ){
            if(logger.isLoggable(Level.INFO))
                logger.info("populateParentChildRelationship - endpointRelation PRIMARY_SYSTEM_ID " + relationSystemId); //$NON-NLS-1$

            relationSystemProfile = ProfileFactory.getDefaultProfile();    
        }
        else {
            SystemSelector sel = new SystemSelector();
            IResource resource = sel.getSystem(relationSystemId);
            
            if(logger.isLoggable(Level.INFO))
                logger.info("populateParentChildRelationship - endpointRelation resource " + relationSystemId + " " + resource); //$NON-NLS-1$

            // A profile is fetched only for ids the selector can resolve. Unknown ids leave
            // relationSystemProfile null and are skipped below.
            if( resource != null ) {
                relationSystemProfile = ProfileFactory.getProfile(relationSystemId);               
            }
        }

        if( relationSystemProfile == null )
            continue;
        
        // get the handle for the target system
        CredentialHandle relationSystemHandle = relationSystemProfile.getCredentialHandle();
        AssociationRelationship relationship = new AssociationRelationship();
        relationship.setType(relation);
        
        // For an HMC, the direction of the association depends on the relation.
        if("HMC".equals(endpointType)){
                if( "manages".equals(relation))
                {
                    handle.setRelationship(relationship);
                
                    if(logger.isLoggable(Level.INFO))
                        logger.info("populateParentChildRelationship - relationSystemHandle " + relationSystemHandle + " mainhandle " + handle + " relation " + relation ); //$NON-NLS-1$

                    try {
                        relationSystemProfile.addAssociations( new CredentialHandle[] { handle });
                        
                    } catch (ECCException e) {
                        logger.log(Level.WARNING,e.getMessage(),e);
                    }
                }
                else if ( "containedIn".equals(relation) ) //$NON-NLS-1$
                    {
                    relationSystemHandle.setRelationship(relationship);
                    
                    if(logger.isLoggable(Level.INFO))
                        logger.info("populateParentChildRelationship - relationSystemHandle " + relationSystemHandle.getHandle() + " mainhandle " + handle.getHandle() + " relation " + relation ); //$NON-NLS-1$

                    try {
                        profile.addAssociations( new CredentialHandle[] { relationSystemHandle });
                    } catch (ECCException e) {
                        logger.log(Level.WARNING,e.getMessage(),e);
                    }
                }
        }        

        // If not an HMC, just set the relationship and add to profile
        else {
            // For non-HMC endpoints the direction is always target into the enrolled profile,
            // whatever the relation name is.
            relationSystemHandle.setRelationship(relationship);
            
            if(logger.isLoggable(Level.INFO))
                logger.info("populateParentChildRelationship - relationSystemHandle " + relationSystemHandle.getHandle() + " mainhandle " + handle.getHandle() + " relation " + relation ); //$NON-NLS-1$

            try {
                profile.addAssociations( new CredentialHandle[] { relationSystemHandle });
            } catch (ECCException e) {
                logger.log(Level.WARNING,e.getMessage(),e);
            }
        }
      }
    }


    /**
     * Add the Solution MTMS as an association of the enrolled system's profile.
     * 
     * @param profile
     * @param system
     * @param systemId
     */
    private void populateSolutionMTMS(ProfileContext profile, Dictionary system, String systemId) {
        if(logger.isLoggable(Level.INFO))
            logger.info("populateSolutionMTMS - " + system); //$NON-NLS-1$

        // get the endpointtype
        String endpointType = ECCHelper.safeGet("system.endpoint.type", system); //$NON-NLS-1$
        if(logger.isLoggable(Level.INFO))
            logger.info("populateSolutionMTMS - endpointType " + endpointType); //$NON-NLS-1$

        if (endpointType == null || endpointType.length() == 0) {
            return;
        }
        
        // This is the handle for the system which is currently being enrolled
        CredentialHandle handle = profile.getCredentialHandle();

        String solutionSystemId = null;
        boolean hasSolutionMTMS = false;
        
        // The flag may be stored as a Boolean or as text. Text is trimmed and parsed
        // case-insensitively, so "TRUE " gives true, while "yes" or a blank value gives false.
        Object tmpSolution = system.get("has.solution.mtms"); //$NON-NLS-1$
        
        if(tmpSolution != null) {
            if( tmpSolution instanceof Boolean )
                hasSolutionMTMS = ((Boolean)tmpSolution).booleanValue();
            else if (!tmpSolution.toString().trim().equals( "" )){ //$NON-NLS-1$
                hasSolutionMTMS = Boolean.parseBoolean( tmpSolution.toString().trim());
            }
        }
        else if (Solution.enableSolution != null && Solution.enableSolution == true){
            hasSolutionMTMS = true;
            system.put("has.solution.mtms", hasSolutionMTMS); //$NON-NLS-1$
            system.put("solution.system.model", Solution.solution_Model); //$NON-NLS-1$
            system.put("solution.system.ibm.machine.type", Solution.solution_Type); //$NON-NLS-1$
            system.put("solution.system.serial", Solution.solution_Serial); //$NON-NLS-1$
            system.put("solution.system.manufacturer", Solution.solution_Manufacturer); //$NON-NLS-1$
            system.put("solution.system.id", Solution.solution_SysmtemId); //$NON-NLS-1$
            
        }
        if( hasSolutionMTMS )
        {
            // Builds the solution system's Identity from the "solution.*" properties of the
            // dictionary.
            Identity solutionMTMS = ECCHelper.addSolutionMTMS(system);
            if(logger.isLoggable(Level.INFO))
                logger.info("populateSolutionMTMS - hasSolutionMTMS " + hasSolutionMTMS + " handle " + handle.getHandle()); //$NON-NLS-1$

            AssociationRelationship relationship = new AssociationRelationship();
            // The solution system's profile is looked up by the id stored in the dictionary,
            // either supplied by the resource or copied from Solution above.
            solutionSystemId = (String)system.get("solution.system.id"); //$NON-NLS-1$
            
            // get the credential handle
            ProfileContext relationSystemProfile = ProfileFactory.getProfile(solutionSystemId);

            // Setup the identity for the solution system, this identity will contain the enterprise system_id serial.
            try {
                // A failure here is logged as severe but does not stop the association; the handle
                // is still read and used below.
                relationSystemProfile.setIdentity(solutionMTMS);
            } catch (ECCException e) {
                logger.severe("unable to create Identity for Solution MTMS" + system );  //$NON-NLS-1$
            }
            
            CredentialHandle relationSystemHandle = relationSystemProfile.getCredentialHandle();
            
            // Create the profile for the solution system
            relationSystemProfile  = createProfile(relationSystemHandle, solutionMTMS);
            
            // The relationship type comes from the "solution" property as stored. It is cast to
            // String, so any other stored type would fail the cast.
            String relation = (String)system.get("solution"); //$NON-NLS-1$

            relationship.setType(relation);

            relationSystemHandle.setRelationship(relationship);

            try {
                // The solution system's handle, tagged with that relation, is attached to the
                // enrolled system's profile.
                profile.addAssociations( new CredentialHandle[] { relationSystemHandle });
            } catch (ECCException e) {
                logger.log(Level.WARNING,e.getMessage(),e);
            }
        }        
    }
    
    /**
     * Acts only when the platform management type is "dpsm" in any case. An OperatingSystem
     * endpoint is treated as an LPAR: its first host system's handle is tagged containedIn and
     * added to the enrolled profile. A Server or PowerUnit endpoint is tagged manages
     * and added to the default profile. Other types only log a warning.
     */
    protected static void populateRelationship(String systemId, CredentialHandle handle,
            ProfileContext profile, Dictionary system) {

        if(logger.isLoggable(Level.INFO))
            logger.info("populate relationship - " + systemId + " " + handle + " " + profile + " " + system); //$NON-NLS-1$
        
        // The management type is compared ignoring case, so "DPSM" also qualifies. Any other
        // management type returns without logging anything.
        String platformMgmtType = ECCHelper.safeGet( "system.director.pm.type", system); //$NON-NLS-1$
        if ( platformMgmtType != null && platformMgmtType.equalsIgnoreCase("dpsm")) { //$NON-NLS-1$
            String endpointType = ECCHelper.safeGet( "system.type", system); //$NON-NLS-1$
            if (endpointType == null) {
                return;
            }
            if (OPERATING_SYSTEM.equalsIgnoreCase(endpointType)) {
                if(logger.isLoggable(Level.INFO))
                    logger.info("populate relationship - " + systemId + " identified as LPAR"); //$NON-NLS-1$

                // For an LPAR, only the first host system returned by the provider is used; an
                // empty or null result means no association is made.
                Dictionary[] computerSystem =
                        Activator.getResourceProvider().getRelationship(systemId,
                                RELATIONSHIP_HOST_SYSTEM);
                if (computerSystem == null || computerSystem.length == 0) {
                    return;
                }
                String computerSystemId = ECCHelper.safeGet("system.id", computerSystem[0]); //$NON-NLS-1$
                // The host's profile is fetched by its "system.id". Its credential handle is
                // tagged containedIn and attached to the LPAR's profile.
                ProfileContext computerSystemProfile = ProfileFactory.getProfile(computerSystemId);

                CredentialHandle computerSystemHandle =
                        computerSystemProfile.getCredentialHandle();

                AssociationRelationship relationship = new AssociationRelationship();
                relationship.setType("containedIn"); //$NON-NLS-1$
                computerSystemHandle.setRelationship(relationship);

                try {
                    profile.addAssociations( new CredentialHandle[] { computerSystemHandle });
                } catch (ECCException e) {
                    logger.log(Level.WARNING,e.getMessage(),e);
                }
            } else if (SERVER.equalsIgnoreCase(endpointType) || "PowerUnit".equalsIgnoreCase(endpointType)) { //$NON-NLS-1$
                if(logger.isLoggable(Level.INFO))
                    logger.info("populate relationship - " + systemId + " identified as " + getDisplayType(endpointType)); //$NON-NLS-1$

                AssociationRelationship relationship = new AssociationRelationship();
                relationship.setType("manages"); //$NON-NLS-1$
                // Here the direction is reversed: the enrolled server's own handle is tagged
                // manages and attached to the default profile, which represents the local managing
                // system.
                handle.setRelationship(relationship);

                ProfileContext pcHMC = ProfileFactory.getDefaultProfile();
                try {
                    pcHMC.addAssociations( new CredentialHandle[] { handle });
                } catch (ECCException e) {
                    logger.log(Level.WARNING,e.getMessage(),e);
                }
            } else {
                logger.log(Level.WARNING,"populate relationship - unknown type: " + endpointType); //$NON-NLS-1$
            }
            
            if(logger.isLoggable(Level.INFO))
                logger.info("populate relationship - done"); //$NON-NLS-1$
        }
    }

    /**
     * Used only in log text: a Server endpoint is reported as "CEC", and any other type is
     * reported unchanged.
     */
    private static String getDisplayType(String endpointType) {
        if (SERVER.equalsIgnoreCase(endpointType)) {
            return "CEC"; //$NON-NLS-1$
        } else
            return endpointType;
    }

    /**
     * Synchronized on the class, so profile creation is serialized across all callers. A full
     * create is tried first. If it throws ECCException, the method falls back to associating a
     * fresh profile with the existing credential. Both failures are logged at INFO only and the
     * profile is returned either way. The handle must be at least four characters long, because
     * stripping it is not guarded by the ECCException handlers. The stripped id and the host name
     * are used only for logging.
     */
    @SuppressWarnings("unused")
    public synchronized static ProfileContext createProfile(CredentialHandle ch,
            Identity id) {
    	if(logger.isLoggable(Level.INFO)) {
    		logger.info("createProfile() - "+ch+" "+id); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    	
       ProfileContext profile = new ProfileContext();
        try {
			profile.create(ch, id, null);
			
	        String handle = ch.getHandle();
	        
	        if(logger.isLoggable(Level.INFO))
	        	logger.info("using handle: "+handle); //$NON-NLS-1$
	        
	        // strip the ESA
	        handle = handle.substring(4, handle.length());
	        
	        if(logger.isLoggable(Level.INFO))
	        	logger.info("systemid = "+handle); //$NON-NLS-1$
	                
	        String name = profile.getIdentity().getHostName();
	
	    	if(logger.isLoggable(Level.INFO))
	    		logger.info("Enrollment Complete for: "+name+" "+handle); //$NON-NLS-1$ //$NON-NLS-2$
	    	
	        
		} catch (ECCException e) {
			if(logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,e.getMessage(),e);
	
	            try {
	            	// partial enrollment so just attempt the association.
			    	if(logger.isLoggable(Level.INFO))
			        	logger.info("final attempt to just associate profile with credential"); //$NON-NLS-1$

	            	profile.associateWithProvidedProfile(ch);
			    	
				} catch (ECCException e1) {
					if(logger.isLoggable(Level.INFO))
						logger.log(Level.INFO,"final attempt failed to assoc",e1); //$NON-NLS-1$
				}
		}
        return profile;
    }

    // Builds the ECC identity from the system properties
    public Identity createIdentity(Dictionary system){
    	if(logger.isLoggable(Level.INFO))
    		logger.info("createIdentity() - "+system); //$NON-NLS-1$
        
        String hostName = ECCHelper.safeGet( "system.host.name", system); //$NON-NLS-1$
        String model = ECCHelper.safeGet( "system.ibm.machine.model", system); //$NON-NLS-1$
        String serial = ECCHelper.safeGet( "system.serial", system); //$NON-NLS-1$
        String type = ECCHelper.safeGet( "system.ibm.machine.type", system); //$NON-NLS-1$
        String arch = ECCHelper.safeGet( "system.os.arch", system); //$NON-NLS-1$
        String manufacturer = ECCHelper.safeGet( "system.manufacturer", system); //$NON-NLS-1$
        // The manufacturer name is normalised before the default below, so a null result from
        // stripManufactureName also becomes "Unknown".
        manufacturer = ECCHelper.stripManufactureName(manufacturer);
        String systemId = ECCHelper.safeGet( "system.id", system); //$NON-NLS-1$
        String platformVersion = ECCHelper.safeGet( "system.os.version", system); //$NON-NLS-1$
        String platform = ECCHelper.safeGet( "system.os", system); //$NON-NLS-1$
        String platformName = ECCHelper.safeGet( "system.os.name", system); //$NON-NLS-1$
        String partition = ECCHelper.safeGet( "system.partition.id", system); //$NON-NLS-1$
       
        // default value when no manufacturer is known
        if(manufacturer==null){
            manufacturer = "Unknown"; //$NON-NLS-1$
        }
        
        Identity id = new Identity();
        if (arch != null)
            id.setReference( arch);
        if (serial != null)
            id.setSerialNumber(serial);
        if (hostName != null) {
            // A known host name is used as host address, host name and system name alike.
            id.setHostAddress( hostName );
            id.setHostName( hostName);
            id.setSystemName(hostName);
        }
        // Example: manufacturer "IBM", type "9117", model "MMA" gives "IBM/9117/MMA". If type is
        // missing, the result is "IBM//MMA".
        if (type != null && model != null)
            id.setProduct(manufacturer + "/" + type + "/" + model); //$NON-NLS-1$ //$NON-NLS-2$
        else
            id.setProduct( manufacturer + "//" + model); //$NON-NLS-1$
        // The country comes from the system's own location, or from the primary system's location
        // when that one is not valid.
        Address address = getLocation(systemId);
        if (address != null) {
            id.setCountry(address.getCountry());
        }

        // set the partition id  
        if(partition==null)
        {
            // A missing partition id is sent as "-1".
            partition = "-1"; //$NON-NLS-1$
        }
            

        id.setPartitionId(partition);
        
        // manufacturer is never null at this point, so the id is set whenever a serial is known.
        // Example: no manufacturer and serial "123" gives "Unknown,123".
        if (manufacturer  != null && serial!= null){
                id.setId(manufacturer + "," +serial); //$NON-NLS-1$
        } 


        if (platform != null)
            id.setPlatform(platform);
        if (platformName != null)
            id.setPlatformName(platformName);
        if (platformVersion != null)
            id.setPlatformVersion(platformVersion);
        
        // special case for HMC
        // on enrolment check it is primary system
        if ( PRIMARY_SYSTEM_ID.equals(systemId) && isHMC()){
            id.setPlatform("HMC"); //$NON-NLS-1$
            id.setPlatformName(""); //$NON-NLS-1$
            id.setVersion(""); //$NON-NLS-1$
            id.setPlatformVersion(""); //$NON-NLS-1$
            id.setPartitionId(""); //$NON-NLS-1$
        }
        
        id.setType(IdentityType.hardware); 

        String name = null;
        // The product name comes from the call-home application attribute, falling back to
        // "Service Agent" when that attribute is missing, null or blank.
        ExtendedAttribute callhomeAppExtendedAttribute = PlatformDetectionHelper.getCallhomeAppId();
        if( callhomeAppExtendedAttribute  != null) {
            name = callhomeAppExtendedAttribute.getAttributeValue();
        }
        if (name == null) {
            name = "Service Agent"; //$NON-NLS-1$
        } else if (name != null && name.trim().length() == 0){
            name = "Service Agent"; //$NON-NLS-1$
        } 

        id.setName( name ); // product name

        // The component is set only when the platform helper supplies one; otherwise the Identity
        // keeps whatever default it has.
        ExtendedAttribute component = PlatformDetectionHelper.getIdentityComponent();
        if( component != null ) {
            id.setComponent(component.getAttributeValue());
        }
        
        return id;    
    }
    
    /**
     * Determine if we are running on the HMC
     * @return true if the isHMC system property is "true"
     */
    private boolean isHMC() {
        boolean isHMC = false;
        // The match is exact and case-sensitive, so "TRUE" or "yes" yields false.
        String property = System.getProperty("isHMC"); //$NON-NLS-1$
        if( property != null)
        {
            if( "true".equals(property)) //$NON-NLS-1$
                isHMC = true;
        }
        return isHMC;
    }

    private static Address getLocation(String systemId) {        

        // Falls back to the primary system's location when the system's own location fails
        // ECCHelper.isValidLocation. The fallback is returned without being checked again.
        Address subjLoc = ECCContactLocationSelector.getInstance().getECCLocation(systemId);
         
        if (!ECCHelper.isValidLocation(subjLoc)) {
        	if(logger.isLoggable(Level.INFO))
        		logger.info("Using back-up default location for enrollment"); //$NON-NLS-1$

            subjLoc = ECCContactLocationSelector.getInstance().getECCLocation(PRIMARY_SYSTEM_ID); 
        } 
               
        return subjLoc;
    }

    protected static void populateEnable( ProfileContext profile, Dictionary system) {
    	// Contacts are collected in this order: the system's contact or the primary one, then the
    	// secondary contact registered under the service pid, then the location contact.
    	String systemId = ECCHelper.safeGet("system.id", system); //$NON-NLS-1$
       	Contact contact = ECCContactLocationSelector.getInstance().getECCContact(systemId);
       	
       	if(contact == null) {
            contact = ECCContactLocationSelector.getInstance().getECCContact(PRIMARY_SYSTEM_ID);
        }
       	       	
       	List<Contact> contactList = new ArrayList<Contact>();
        if( contact != null ) {
            contactList.add(contact);
        }

        
        // add the SecondaryContact as an additional contact
        
        ServiceReference seccontactReference = ECCContactLocationSelector.getInstance().getContactBypid("com.ibm.esa.SecondaryContact");
        
        if( seccontactReference != null)
        {
            Contact seccontact = ECCHelper.toContact(seccontactReference);
            
            if( seccontact != null)
            {
                contactList.add(seccontact);
            }
                    
        }

        
        Contact location = ECCContactLocationSelector.getInstance().getECCLocationContact(systemId);
        // A location contact is kept only if it has at least one address and the first address is
        // valid. Otherwise the primary system's location contact is used without a further check.
        if(location == null || location.getAddress() == null || location.getAddress().length == 0
        		|| ! ECCHelper.isValidLocation(location.getAddress()[0])) {
            location = ECCContactLocationSelector.getInstance().getECCLocationContact(PRIMARY_SYSTEM_ID);
        } 

        if(location != null) {
            contactList.add(location);
        }
        try {   
            // Contacts are set only when at least one was found. With none, the profile's contacts
            // are left untouched. A failure is logged without the stack trace.
            if (contactList != null && contactList.size() > 0) {
            	profile.setContacts(contactList.toArray(new Contact[contactList.size()]));
            }
        } catch (ECCException e) {
        	logger.log(Level.WARNING,e.getMessage());
        }
    }

    /**
     * Example: "abc" becomes the handle "ESA/abc". If the handle cannot be built, null is returned
     * after logging a warning.
     */
    @Override
    public CredentialHandle getCredential(String systemId) {
        try {
            return new CredentialHandle(HANDLE_PREFIX + systemId );
        } catch (ECCException e) {
            logger.log(Level.WARNING,"Exception on getCredential",e); //$NON-NLS-1$
        }
        return null;
    }

    @Override
    public boolean isEnrolled(ProfileContext profile, String systemId) throws ECCException {
    	
    	// A profile without an entity id is never treated as enrolled. The primary system, or a
    	// null systemId, counts as enrolled as soon as an entity id exists. Any other system also
    	// needs a credential handle that starts with "ESA/", as getCredential builds it.
    	String val = profile.getEntityId();
    	if(val != null && val.length() !=0){
  		   if ( systemId != null && !systemId.equals( PRIMARY_SYSTEM_ID )){        		   
        	   CredentialHandle ch = profile.getCredentialHandle();
        	   if(ch == null)
        		   return false;
        	   
        	   String handle = ch.getHandle();
        	   if(handle == null )
        		   return false;
        	   else
        		   return handle.startsWith(HANDLE_PREFIX);  
               
           }
           return true;
       }
       return false;
    }
    
}
