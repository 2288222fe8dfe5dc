/*
 * Makes this object the host-system filter and the resource provider for a single resource named
 * "PrimarySystem", and fills property dictionaries with the host's OS, host name, manufacturer,
 * serial, machine type and model, GUID and architecture. apply registers both OSGi services once
 * and opens a tracker for services whose system.id is PrimarySystem. getProperties takes the
 * tracked service's properties when such a service exists and otherwise falls back to
 * getSystemContext, which filterSystem also calls directly. getProperties relies on apply having
 * run first, because primarySystemTracker is assigned only there.
 */
package com.ibm.esa.transmit.ecc.tasks;

import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.monitor.IMonitoredSystemFilter;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.IResourceProvider;
import com.ibm.esa.transmit.ecc.internal.Activator;
import com.ibm.esa.transmit.utils.DataFieldValidator;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.sysmgmt.core.runtime.SystemEnvironment;
import com.ibm.sysmgmt.core.runtime.SystemRuntime;

import java.net.InetAddress;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

/**
 * This class derives system context information and proxies the standard set of values to the system object.
 * Note, it is also a resource (and resource provider) for the primary system.
 */
public class PrimarySystemFilter 
implements IMonitoredSystemFilter, ITask, IResource, IResourceProvider {
	public static final String CLASS_NAME = PrimarySystemFilter.class.getName();
    public static final Logger logger = Logger.getLogger(CLASS_NAME);      

    private static ServiceTracker primarySystemTracker;
    private static ServiceRegistration reg;
    private static ServiceRegistration resourceReg;
    /**
     * Becomes true when a TEST system property is defined, whatever its value; it stops
     * getSystemContext from forcing the manufacturer to IBM.
     */
    private static boolean TEST = false;
    
    static {
    	String test = System.getProperty("TEST");
    	if (test != null) {
    		TEST = true;
    	}
    }
    
    public PrimarySystemFilter() {
        logger.setLevel(LogFactory.getJavaLogLevel());    
    }    
    
    public boolean apply(ICaseContext context) {
        if (logger.isLoggable(Level.INFO)) {
            logger.info("Entering apply with " + context);
        }

        // reg is static, so registration happens once per loaded class rather than once per
        // instance; later calls only log and return true.
        if (reg == null) {
            // setup the IMS filter
        	Hashtable properties = new Hashtable(7);
        	properties.put(Constants.SERVICE_VENDOR, "IBM");
        	properties.put(Constants.SERVICE_DESCRIPTION, "Transmit Monitored System Filter");
            reg = Activator.context.registerService(IMonitoredSystemFilter.class.getName(), 
            		this,
            		properties);
            if (logger.isLoggable(Level.INFO)) {
                logger.info("registered IMonitoredSystemFilter");
            }

            try {
                // Matches services registered with the property system.id=PrimarySystem, the same
                // id that getSystemContext writes into the dictionaries it fills.
                Filter filter = Activator.context.createFilter("(system.id=PrimarySystem)");
                primarySystemTracker = new ServiceTracker(Activator.context, filter, null);
                primarySystemTracker.open();
            } catch (InvalidSyntaxException e) {
                logger.log(Level.WARNING, "could not create primary system filter", e);
            }            
            
            // setup the IResourceProvider (which is us)
            registerResourceProvider();
        }

        if (logger.isLoggable(Level.INFO)) {
            logger.info("Exiting apply with true");
        }            
        return true;
    }    
    
    /**
     * Enhance the system context with serial number/machine model/machine type
     */
	public Dictionary filterSystem(Dictionary properties, boolean preexisting) {
        if (logger.isLoggable(Level.INFO)) {
            logger.info("entering filterSystem with " + properties + " and preexiting=" + preexisting);
        }

        properties = getSystemContext(properties);
        if (logger.isLoggable(Level.INFO)) {
            logger.info("PrimarySystemFilter called - " + properties);          
        }
		return properties;
	}
	
	public String getName() {
		return "PrimarySystem";
	}
	
	public String toString() {
		return "PrimarySystemFilter [getName()=" + getName() + "]";
	}
	
    /**
     * Return the properties from the Primary System Resource. If this is not
     * currently setup then collect the data directly from the System.
     * 
     * @return a Dictionary containing the properties of the resource.
     */
	public Dictionary getProperties() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "getProperties");
        }
        // Returns null while no matching service is tracked, which sends the method to the
        // fallback below.
        ServiceReference systemRef = primarySystemTracker.getServiceReference();

        Dictionary props;
        if (systemRef != null) {
        	// Copies every property of the tracked service into a new Hashtable, so the caller
        	// gets its own dictionary rather than the reference itself.
        	String[] keys = systemRef.getPropertyKeys();
            props = new Hashtable();
            for (String key : keys) {
            	Object value = systemRef.getProperty(key);
            	props.put(key,  value);
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("exiting getProperties with " + props);
                logger.exiting(CLASS_NAME, "getProperties", "with: " + props);
            }
            return props;
        }

         // Starts from an empty dictionary, so every put in getSystemContext that applies only to
         // absent keys takes effect here.
         props = getSystemContext(new Hashtable(20));

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, "getProperties", "with getSystemContext(): " + props);
        }

        return props;
	}
	public IResource getResource(String name) {
		if ("PrimarySystem".equals(name)) {
			return this;
		}
		return null;
	}

	public String[] getResourceNames() {
		return new String[] { "PrimarySystem" };
	}

	/**
	 * A null array means "all resources", which is just this one; otherwise one match, even if
	 * repeated, yields a single-element array and no match yields an empty one.
	 */
	public IResource[] getResources(String[] names) {
		if (names == null) return new IResource[] { this };

		for (String name : names) {
			if ("PrimarySystem".equals(name)) return new IResource[] { this };
		}
		return new IResource[0];
	}

	public IResource[] getRelatedResources(String name, String relationship,
			String resourceType, boolean isReverse) {
		return null;
	}
	public Dictionary[] getRelationship(String guid, int relationshipType) {
		return null;
	}
	/**
	 * Fills the given properties with the system context of the primary system.
	 */
	public Dictionary getSystemContext(Dictionary props) {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Entering getSystemContext with (" + props + ")");
		}
		
		SystemEnvironment sysCtxtData = null;

		String osName = null;
		String osVer = null;
		String sysName = null;
		String hostName = null;
		String manufacturer = null;
		String serial = null;
		String type = null;
		String model = null;
		String guid = null;		
		String arch = null;

		// Each getter has its own try block, so one failure leaves only that value null. If the
		// environment itself could not be obtained, every value taken from it stays null.
		try
		{
			sysCtxtData = SystemRuntime.getRuntime().getEnvironment();
		}
		catch (Throwable t)
		{
			logger.log(Level.WARNING, "could not create system context!", t);
		}
		
		try
		{
			osName = sysCtxtData != null ? sysCtxtData.getOSType() : null;
		}
		catch (Throwable t) {}
		try
		{
			osVer = sysCtxtData != null ? sysCtxtData.getOSVersion() : null;
		}
		catch (Throwable t) {}
		try
		{
			sysName = sysCtxtData != null ? sysCtxtData.getHostName() : null;
		}
		catch (Throwable t) {}
		
		//hostname is separate from system.name
		try
		{
			// Resolved through the JVM's network lookup, separate from the environment's host
			// name, which goes to system.name.
			hostName = InetAddress.getLocalHost().getHostName();
		}
		catch (Throwable t) {}
		
		try
		{
			manufacturer = sysCtxtData != null ? sysCtxtData.getManufacturer() : null;
		}
		catch (Throwable t) {}
		try
		{
			serial = sysCtxtData != null ? sysCtxtData.getSerialNumber() : null;
		}
		catch (Throwable t) {}
		try
		{
			type = sysCtxtData != null ? sysCtxtData.getMachineType() : null;
		}
		catch (Throwable t) {}
		try
		{
			model = sysCtxtData != null ? sysCtxtData.getModelNumber() : null;
		}
		catch (Throwable t)
		{}
		try
		{
			guid = sysCtxtData != null ? sysCtxtData.getSystemGUID() : null;
		}
		catch (Throwable t) {}		
		try
		{
			arch = sysCtxtData != null ? sysCtxtData.getArchitecture() : null;
		}
		catch (Throwable t) {}		

		// A missing or blank serial becomes "UNKNOWN", so the serial key has a value unless the
		// caller already set it, and the IBM checks below also see that value.
		if(serial == null || serial.trim().length() == 0)
		{
			if (logger.isLoggable(Level.INFO)) {
				logger.info("serial number is set to UNKNOWN");
			}
			serial = "UNKNOWN";
		}

		if (logger.isLoggable(Level.INFO)) {
			logger.info("MTMS: " + serial + " " + type + " " + model);
		}
		
		// OS name and version fall back to the JVM's os.name and os.version when the environment
		// supplied none.
		if (osName == null) {
			osName = System.getProperty("os.name");
		}

		if (osVer == null) {
			osVer = System.getProperty("os.version");
		}
		
		// Manufacturer, serial, model and OS version are filled only when absent, so values the
		// caller already set are kept. OS name, architecture, system name, host name, id and GUID
		// always overwrite existing entries when the collected value is non-null.
		if (props.get("system.manufacturer") == null) {
			safePut(props, "system.manufacturer", manufacturer);
		}

		if (props.get("system.serial") == null) {
			safePut(props, "system.serial", serial);
		}	
		
		safePut(props, "system.os.name", osName);
		safePut(props, "system.os.arch", arch);
		safePut(props, "system.name", sysName);
		if (props.get("system.model") == null) {
			safePut(props, "system.model", model);
		}
		else
		{
			// When the caller supplied a model, that value, not the detected one, is what gets
			// validated and combined below.
			model = (String) props.get("system.model");
		}
		
		if (props.get("system.os.version") == null) {
			safePut(props, "system.os.version", osVer);
		}
		safePut(props, "system.host.name", hostName);
		safePut(props, "system.id", "PrimarySystem");
		safePut(props, "symptom.submitting.guid", guid);
	
		// The check uses the manufacturer read from the environment, not any manufacturer already
		// in the dictionary. If model, type and serial all pass validation, system.model becomes
		// type followed by model; for example, type 1234 and model ABC give 1234ABC.
		if ("IBM".equalsIgnoreCase(manufacturer) || 
				"LENOVO".equalsIgnoreCase(manufacturer)) {
			// if the model is bad or the type is bad or the serial number is bad, we can't log as an IBM system
			if (!DataFieldValidator.isValidIbmMachineModel(model) ||
					!DataFieldValidator.isValidIbmMachineType(type) ||
					!DataFieldValidator.isValidIbmMachineSerial(serial)) {
				safePut(props, "system.manufacturer", "UnknownIBM");
			} else {
				safePut(props, "system.model", type + model);
				safePut(props, "system.ibm.machine.model", model);
				safePut(props, "system.ibm.machine.type", type);
			}
			// report the manufacturer as IBM unless running in test mode
			if (!TEST) {
				// Outside TEST mode, both IBM and LENOVO hosts end up reported with manufacturer
				// IBM, which replaces any earlier value for that key.
				safePut(props, "system.manufacturer", "IBM");
			}
		}

		if (logger.isLoggable(Level.INFO)) {
			logger.info("Exiting with getSystemContext:" + props.toString());
		}
		
		return props;
	}
    
    protected void registerResourceProvider() {
    	logger.info("Entering registerResouceProvider");
        Dictionary<String, Object> props = new Hashtable<String, Object>();
        props.put(Constants.SERVICE_VENDOR, "IBM");
        props.put(Constants.SERVICE_DESCRIPTION, "Resource Provider for the Primary System");
        // Published with service PID "systems"; the registration is held in the static
        // resourceReg.
        props.put(Constants.SERVICE_PID, "systems");
        resourceReg = Activator.context.registerService(IResourceProvider.class.getName(), 
                this, 
                props);

        if (logger.isLoggable(Level.INFO)) {
            logger.info("successfully setup IResource and Monitored System filter");
        }
    }
    
	/**
	 * Skips null values, because the Hashtable dictionaries used here throw NullPointerException
	 * on a null value, and any of the collected fields can be null.
	 */
	protected static void safePut(Dictionary d, String property, Object value) {
		if (value != null) {
			d.put(property, value);
		}
	}
}
