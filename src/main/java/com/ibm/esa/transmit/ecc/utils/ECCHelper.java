package com.ibm.esa.transmit.ecc.utils;

import com.ibm.ecc.common.Config;
import com.ibm.ecc.common.ExtendedAttribute;
import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.AddressType;
import com.ibm.ecc.protocol.Contact;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.IdentityType;
import com.ibm.ecc.protocol.Telephone;
import com.ibm.esa.config.IConfigurationAdmin;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.ecc.internal.Activator;
import com.ibm.esa.transmit.utils.PlatformDetectionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

public class ECCHelper {
     public final static String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n"
             + "\n" + "(C) Copyright IBM Corp. 2012. All Rights Reserved.\n"
             + "\nUS Government Users Restricted Rights - Use, duplication or\n"
             + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    public static final Logger logger = Logger.getLogger(ECCHelper.class.getName());
    
    private static final String SERVICE_PID = "service.pid";
    private static final String US = "US";
    private static final String CA = "CA";
    
    public final static String REGISTERED_USER_SERVICE_FACTORY_PID = "com.ibm.esa.RegisteredUserFactory";

    public ECCHelper(){
	// This sets the level on the shared static logger, so it affects every caller. The static
	// methods never run this constructor.
	logger.setLevel(LogFactory.getJavaLogLevel());
    }
    
    /**
     * Retrieves the Number of Retries for ECC registration. <br>
     * If there is no configured quantity a default value of 3 is returned. <br>
     * If it is set not to retry, a value of 0 is returned. <br>
     * If it is set to be unlimited retries, a value of 3 is returned.
     * 
     * @param retryRef the retry configuration properties
     * @return Number of retries.
     */
    public static int toNumberOfRetries(Dictionary retryRef){
	// Missing or non-Boolean entries take the defaults given here, so an empty dictionary means
	// automatic retry, not unlimited, with 3 retries.
	boolean automaticallyRetry = getBoolean(retryRef, "retry.automatically", true);
        boolean retryUnlimited = getBoolean(retryRef, "retry.unlimited", false);
	Integer intObject = getInteger(retryRef, "retry.quantity", null);
	
	// getInteger accepts only Integer instances, so a quantity stored as the string "5" or as a
	// Long falls back to 3.
	int numberOfRetries = intObject != null ? intObject : 3;

	if (automaticallyRetry) {
	    // Unlimited retries are capped at the same value as the default quantity, so any
	    // configured retry.quantity is ignored in that case.
	    if (retryUnlimited) {
		return 3;
	    }
	    return numberOfRetries;
	}
	// With automatic retry off, the quantity and unlimited settings are not consulted.
	return 0;
    }
    
    /**
     * Retrieves the default or configured Retry Interval for ECC registration.<br>
     * If there is no configuration information a default value of 15 minutes is returned.
     * 
     * @param retryRef the retry configuration properties
     * @return Retry interval. Preset to return 15 minutes. Else the configured value.
     */
    public static int toRetryIntervalInMinutes(Dictionary retryRef){
	Integer intObject = getInteger(retryRef, "retry.interval", null);
	
	// There is no range check, so a configured zero or negative interval is returned unchanged.
	return intObject != null ? intObject : 15;
    }
    
    /**
     * Retrieves the Default System Contact location contact information.
     * Returns the Default System Contact information.
     * @param locationRef The location contact reference
     * 
     * @return Default System Contact information.
     */
    public static Contact toDefaultSystemLocationContact(ServiceReference locationRef){
	// safeGet never returns null here, so these locals are either text or "".
	String   locPhone	= safeGet(locationRef, "location.phone");
	String   locCountry = safeGet(locationRef, "location.country");
    
	String   addr1      = safeGet(locationRef, "location.address.1");
	String   addr2      = safeGet(locationRef, "location.address.2");
	String   addr3      = safeGet(locationRef, "location.address.3");
	String   building   = safeGet(locationRef, "location.building");
	String   city       = safeGet(locationRef, "location.city");
	String   state      = safeGet(locationRef, "location.state");
	String   zip        = safeGet(locationRef, "location.zip");

	// Default System Contact
	Contact systemLocation = new Contact();
	// The voice array is set only when a phone number exists; otherwise the contact has no voice
	// entry.
	if (locPhone != null && locPhone.length()>0){
	    Telephone locPh = new Telephone();
	    locPh.setNumber(locPhone);
	    systemLocation.setVoice(new Telephone[]{locPh});
	}
	
	Address sysAddr = new Address();
	// A blank or whitespace-only country falls back to the JVM default locale's country, which may
	// itself be empty.
	if (!isValid(locCountry)) {
	    logger.log(Level.WARNING, "Country code is not set for Default System Location Contact, use default country locale");
	    locCountry = Locale.getDefault().getCountry();
	}
	sysAddr.setCountry(locCountry);
	// The address is attached before its remaining fields are filled. If a setter below throws,
	// the contact still carries an address with the country set.
	systemLocation.setAddress(new Address[]{sysAddr});
	
	try {
	    sysAddr.setPostalCode(zip);
	    sysAddr.setState(state);
	    sysAddr.setCity(city);
	    // Parts are joined with "\n" in the order address 1, 2, 3, building, and empty parts are
	    // skipped. Example: "1 Main St", empty, empty, "B2" gives "1 Main St\nB2". If address 1 is
	    // empty but address 2 is set, the text starts with "\n".
	    String addr = "";
	    if(addr1 != null && addr1.length()>0){
		addr = addr + addr1;
	    }
	    if(addr2 != null && addr2.length()>0){
		addr = addr + "\n"+ addr2;
	    }
	    if(addr3 != null && addr3.length()>0){
		addr = addr + "\n"+ addr3;
	    }
	    if(building!= null && building.length()>0){
		addr = addr + "\n"+ building;
	    }
	    // The lines stay unset when all parts are empty; isValidLocation then rejects this
	    // address.
	    if(addr != null && addr.length()>0){
		sysAddr.setLocaleDependentLines(addr);
	    }
	} catch (RuntimeException e) {
	    logger.log(Level.WARNING, e.getMessage(), e);
	}
	return systemLocation;
    }
    
    public static Identity toDefaultEnvironment(ServiceReference service) {
	Identity environment = null;
	if (logger.isLoggable(Level.FINE)) { 
	    logger.fine("toDefaultEnvironment() Service Reference: " + service);
	}
	
	// A non-Boolean property value throws ClassCastException. Without a true flag the method
	// returns null.
	Boolean isClustered = (Boolean) service.getProperty("system.clustered");	
	if (isClustered != null && isClustered){
	    if (logger.isLoggable(Level.FINE)) { 
		logger.fine("toDefaultEnvironment() There is Cluster information...");
	    }
	    
	    String clusterModel = (String) service.getProperty("system.cluster.model");
	    String clusterType = (String) service.getProperty("system.cluster.type");
	    String clusterSerial = (String) service.getProperty("system.cluster.serial");	
	    if (logger.isLoggable(Level.FINE)) {
		logger.fine("toDefaultEnvironment() Cluster Model: " + clusterModel + ", Cluster Type: " + clusterType + ", Cluster Serial: " + clusterSerial);
	    }
	    
	    environment = new Identity();
	    environment.setType(IdentityType.cluster);
	    environment.setSerialNumber(clusterSerial);
	    // A missing cluster type or model appears as the text "null" inside the product string.
	    environment.setProduct("IBM/"+clusterType+"/"+clusterModel);
	}
	return environment;
    }
    
    public static Identity addSolutionMTMS(Dictionary system) {
	Boolean hasSolutionMTMS = null;
        Identity environment = null;
	// The flag may be a Boolean or any value whose trimmed text parses as "true", in any case.
	// Blank text counts as unset, and the method then returns null.
	Object tmpSolution = system.get("has.solution.mtms");
	if (tmpSolution != null) {
	    if (tmpSolution instanceof Boolean) {
		hasSolutionMTMS = (Boolean) tmpSolution;	
	    } else if (!tmpSolution.toString().trim().equals("")) {
		hasSolutionMTMS = Boolean.parseBoolean(tmpSolution.toString().trim());
	    }
	}
	if (hasSolutionMTMS != null && hasSolutionMTMS){
	    if (logger.isLoggable(Level.FINE)) {
		logger.fine("addSolutionMTMS() There is Solution information...");
	    }
	    	    
	    String solutionModel = (String) system.get("solution.system.model");
	    String solutionType = (String) system.get("solution.system.ibm.machine.type");
	    String solutionSerial = (String) system.get("solution.system.serial");
	    if (logger.isLoggable(Level.FINE)) {
		logger.fine("addSolutionMTMS() Solution Model: " + solutionModel + ", Solution Type: " + solutionType + ", Solution Serial: " + solutionSerial);
	    }
	    environment = new Identity();
	    environment.setType(IdentityType.hardware);
	    environment.setSerialNumber(solutionSerial);
	    // As in toDefaultEnvironment, absent type or model properties show up as the text "null"
	    // in the product.
	    environment.setProduct("IBM/"+solutionType+"/"+solutionModel);
	}
	return environment;
    }
    
    /**
     * Returns an System Identity.<br>
     * Uses the system service and extracts the system information<br>
     * for building a Service Identity.
     * 
     * @param service The System Identity reference
     * @return The Service Identity built by the system information.
     */
    public static Identity toDefaultSystem(ServiceReference service) {
	String manufacturer = (String)service.getProperty("system.manufacturer");
	manufacturer = ECCHelper.stripManufactureName(manufacturer);
	// The manufacturer is normalized before the null check, so a whitespace-only value trims to ""
	// and passes. The three required fields are checked in this order, each with its own message
	// key.
	if(manufacturer==null)throw new IllegalArgumentException("identity_missing_manufacturer");
	String model = (String)service.getProperty("system.model");
	if(model==null)throw new IllegalArgumentException("identity_missing_model");
	String serial = (String)service.getProperty("system.serial");
	if(serial==null)throw new IllegalArgumentException("identity_missing_serial");
	
	Identity s = new Identity();
	s.setType(IdentityType.hardware);
	
	String subname=null;
	ExtendedAttribute callhomeAppExtendedAttribute = PlatformDetectionHelper.getCallhomeAppId();
        if(callhomeAppExtendedAttribute!=null){
            subname = callhomeAppExtendedAttribute.getAttributeValue();
        }

	// A missing or blank application attribute falls back to "Service Agent".
	if (subname == null || (subname!=null && subname.trim().length() == 0))
        {
            subname = "Service Agent";
        }

	s.setName(subname);
	
	// system.host.name is applied after system.name, so when both are set the host name wins.
	String name = (String)service.getProperty("system.name");
	if(name != null)
	    s.setHostName(name);
	
	String mt = (String)service.getProperty("system.ibm.machine.type");
	String mm = (String)service.getProperty("system.ibm.machine.model");
	// With both machine type and model the product is manufacturer/type/model. Otherwise the type
	// slot is left empty: manufacturer "X" and model "M" give "X//M".
	if(mt != null && mm != null)
            s.setProduct(manufacturer+"/"+mt+"/"+mm);
	else
            s.setProduct(manufacturer+"//"+model);
	s.setSerialNumber(serial);
	String host = (String)service.getProperty("system.host.name");
	if(host != null)
	    s.setHostName(host);

        String os = (String)service.getProperty("system.os.name");
	// system.os.name takes precedence; system.os is only the fallback.
	if(os == null) {
	    os = (String)service.getProperty("system.os");
	}
        if(os != null)
            s.setPlatform(os );

	String version = (String)service.getProperty("system.os.version");
	if(version != null)
	    s.setPlatformVersion(version);

	String arch = (String)service.getProperty("system.os.arch");
	if(arch != null)
	    s.setReference(arch);

	String partition = (String)service.getProperty("system.partition.id");
	// "-1" stands for a missing partition id, so a partition id is always set.
	if(partition == null)
            partition="-1";
	s.setPartitionId(partition);

	// Uses the normalized manufacturer, so the id matches the product prefix.
	s.setId(manufacturer+","+serial);

	return s;
    }
    
    /**
     * Builds the system {@link Address} object.
     * 
     * @param locationRef The Location {@link ServiceReference} to the Location Service
     * @return The system {@link Address} object.
     */
    public static Address toSystemAddress(ServiceReference locationRef){
	String   locCountry    = safeGet(locationRef, "location.country");
	String   locState      = safeGet(locationRef, "location.state");
	String   locZip        = safeGet(locationRef, "location.zip");
	String   locCity       = safeGet(locationRef, "location.city");
	
	String   locBuilding   = safeGet(locationRef, "location.building");
	String   locAddr1      = safeGet(locationRef, "location.address.1");
	String   locAddr2      = safeGet(locationRef, "location.address.2");
	String   locAddr3      = safeGet(locationRef, "location.address.3");
	
	// System Address
	if (!isValid(locCountry)) {
	    if (logger.isLoggable(Level.INFO)){
		logger.info("Country code is not set in Location, use default country locale");
	    }
	    locCountry = Locale.getDefault().getCountry();
	}
	
	// Needed because the default locale's country can be empty. In that case no address is built
	// and null is returned.
	if (locCountry != null && !locCountry.trim().equals("")) {
	    Address sysAddr = new Address();
	    sysAddr.setCountry(locCountry);
	    sysAddr.setState(locState);
	    sysAddr.setCity(locCity);
	    sysAddr.setAddressType(AddressType.other);
	    
	    StringBuffer addr = new StringBuffer();
	    if (locAddr1 != null && locAddr1.length() > 0) {
		addr.append(locAddr1);
	    }
	    if (locAddr2 != null && locAddr2.length() > 0) {
		addr.append("\n").append(locAddr2);
	    }
	    if (locAddr3 != null && locAddr3.length() > 0) {
		addr.append("\n").append(locAddr3);
	    }
	    if (locBuilding != null && locBuilding.length() > 0) {
		addr.append("\n").append(locBuilding);
	    }
	    // Unlike the contact builders, this always sets the lines, even to "", and always sets the
	    // postal code.
	    sysAddr.setLocaleDependentLines(addr.toString());
	    sysAddr.setPostalCode(locZip);
	    
	    return sysAddr;
	}
	return null;
    }
    /**
     * Builds a {@link Contact} object with the location information.
     * 
     * @param locRef Location {@link ServiceReference}.
     * @return The {@link Contact} with the Location information.
     */
    public static Contact toLocationContact(ServiceReference locRef){
	// A null reference is only logged. safeGet turns every field into "", so the contact is still
	// built.
	if(locRef == null && logger.isLoggable(Level.FINE)) {
	    logger.fine("toLocationContact() The Service Reference is null");
	}
	String   phone      = safeGet(locRef, "location.phone");
	String   ext	    = safeGet(locRef, "location.phone.extension");

	String name = "Machine Location";	
	
	// Location Contact
	Contact locContact = new Contact();
	locContact.setName(name);

	Telephone tel = new Telephone();
	tel.setNumber(phone);
	tel.setExtension(ext);
	// The voice entry is always present here, even when the phone number is empty.
	locContact.setVoice(new Telephone[]{tel});

	Address systemAddr = ECCHelper.toSystemAddress(locRef);
	if (systemAddr!=null){
	    locContact.setAddress(new Address[]{
		systemAddr
	    });
	    }
	return locContact;
    }
     public static Contact toContact(ServiceReference contactRef){	
	    if(contactRef == null && logger.isLoggable(Level.FINE)) {
		logger.fine("toContact() The Service Reference is null");
	    }
	    String comp = safeGet(contactRef, "contact.company");
	    String name = safeGet(contactRef, "contact.name");
	    String phone = safeGet(contactRef, "contact.phone");
	    String email = safeGet(contactRef, "contact.email");
	    
	    String country = safeGet(contactRef, "contact.country");
	    String addr1 = safeGet(contactRef, "contact.address.1");
	    String addr2 = safeGet(contactRef, "contact.address.2");
	    String addr3 = safeGet(contactRef, "contact.address.3");
	    String city = safeGet(contactRef, "contact.city");
	    
	    String emailAlt = safeGet(contactRef, "contact.email.alt");
	    String phoneAlt = safeGet(contactRef, "contact.phone.alt");
	    String fax = safeGet(contactRef, "contact.fax");
	    String faxAlt = safeGet(contactRef, "contact.fax.alt");

	    String helpDesk = safeGet(contactRef, "contact.help.desk");
	    String helpDeskExtension = safeGet(contactRef, "contact.help.desk.extension");
	    String pager = safeGet(contactRef, "contact.pager");
	    String state = safeGet(contactRef, "contact.state");

	    String zip = safeGet(contactRef, "contact.zip");
	    String ext = safeGet(contactRef, "contact.phone.extension");

	    Contact contact = new Contact();	
	    contact.setOrganization(comp);
	    contact.setName(name);

	    Telephone tel = new Telephone();
	    tel.setNumber(phone);
	    tel.setExtension(ext);
	    List<Telephone> numbers = new ArrayList<Telephone>();
	    // The primary phone is always the first voice entry, even when it is empty. The alternate
	    // and help-desk numbers follow only if non-empty, in that order.
	    numbers.add(tel);

	    if (phoneAlt != null && phoneAlt.length()>0){
		Telephone alt = new Telephone();
		alt.setNumber(phoneAlt);
		numbers.add(alt);
	    }
	    if (helpDesk != null && helpDesk.length()>0) {
		Telephone helpDeskNum = new Telephone();
		helpDeskNum.setNumber(helpDesk);
		if (helpDeskExtension!= null && helpDeskExtension.length() > 0) {
		    helpDeskNum.setExtension(helpDeskExtension);
		}
		helpDeskNum.setNotes("Help Desk Number");
		numbers.add(helpDeskNum);
	    }
	    
	    Telephone voice[] = numbers.toArray(new Telephone[numbers.size()]);
	    contact.setVoice(voice);

	    Address conAddr = new Address();
	    if (!isValid(country)) {
		if (logger.isLoggable(Level.INFO)){
		    logger.info("Country code is not set for Contact information, use default country locale");
		}
		country = Locale.getDefault().getCountry();
	    }
	    conAddr.setCountry(country);
	    contact.setAddress(new Address[]{ conAddr });
	    
	    try {
		if (emailAlt!=null && emailAlt.length()>0) {
		    // An empty primary email is still included. The alternate email is added only when
		    // non-empty.
		    contact.setEmail(new String[]{ email,emailAlt });
		} else {
		    contact.setEmail(new String[]{ email });
		}
		
		if (pager != null && pager.length() > 0) {
		    Telephone pagerNum = new Telephone();
		    pagerNum.setNumber(pager);
		    contact.setPager(new Telephone[]{pagerNum});
		}
		
		List<Telephone> faxList = new ArrayList<Telephone>();
		if (fax != null && fax.length() > 0) {
		    Telephone fax1 = new Telephone();
		    fax1.setNumber(fax);
		    faxList.add(fax1);
		}
		if (faxAlt != null && faxAlt.length() > 0) {
		    Telephone fax2 = new Telephone();
		    fax2.setNumber(faxAlt);
		    faxList.add(fax2);
		}
		if (faxList.size() > 0) {
		    contact.setFax(faxList.toArray(new Telephone[faxList.size()]));
		}
		
		conAddr.setCity(city);
		conAddr.setState(state);
		conAddr.setPostalCode(zip);
		
		String addr = "";
		if (addr1 != null && addr1.length() > 0) {
		    addr = addr + addr1;
		}
		if (addr2 != null && addr2.length() > 0) {
		    addr = addr + "\n" + addr2;
		}
		if (addr3 != null && addr3.length() > 0) {
		    addr = addr + "\n" + addr3;
		}
		if (addr != null && addr.length() > 0) {
		    conAddr.setLocaleDependentLines(addr);
		}
		// Unlike the safeGet calls above, this reads the reference directly. A null contactRef
		// throws NullPointerException here. The catch below takes it, so the address type stays
		// unset and the contact is still returned.
		String servPid = (String) contactRef.getProperty(SERVICE_PID);
		// Only the configuration with this service pid gets a primary address; every other contact
		// is marked other.
		if ("com.ibm.esa.DefaultContact".equals(servPid)) {
		    conAddr.setAddressType(AddressType.primary);
		} else {
		    conAddr.setAddressType(AddressType.other);
		}
	    } catch (RuntimeException e) {
		logger.log(Level.WARNING, e.getMessage(), e);
	    }
	    return contact;
    }
    
    /**
     * Verifies that an {@link Address} object has all the needed information 
     * to complete a successful registration in ECC.
     * The address information should contain all the following fields that can't be empty:<br>
     * - Country<br>
     * - Street Address<br>
     * - City<br>
     * - State<br>
     * - Zip Code<br>
     * @param address The address to verify.
     * @return true, if all the fields are set, or false otherwise.
     */
    public static final boolean isValidLocation(Address address) {
	if(address == null){
	    return false;
	}
	// isValid trims first, so whitespace-only fields fail too.
	if(!isValid(address.getCountry())) {
	    return false;
	}
	if(!isValid(address.getLocaleDependentLines())) {
	    return false;
	}
	if(!isValid(address.getCity())) {
	    return false;
	}
	if(!isValid(address.getState())) {
	    return false;
	}
	if(!isValid(address.getPostalCode())) {
	    return false;
	}
	return true;
    }
    
    /**
     * Validates the phone number according to the following rules:
     * 
     * For US and CA <br>
     * - Phone Number can't be null<br>
     * - Phone Number length is between 10 and 30 characters, or<br>
     * - Extension length is longer than 30 characters<br>
     * 
     * For other countries <br>
     * - Phone Number can't be null<br>
     * - Phone Number length is between 5 and 30 characters, or<br>
     * - Extension length is longer than 30 characters<br>
     * 
     * @param countryCode The Country Code.
     * @param telephone  The Phone Number.
     * @param ext The Phone Extension.
     * @return true, if it is valid or false otherwise.
     */
    public static boolean isValidIEPDPhoneNumber(String countryCode, String telephone, String ext){
	if (telephone == null) {
	    return false;
	}
	// Any country other than exactly "US" or "CA" uses the 5-character minimum, including null and
	// lowercase codes. Lengths are measured after trimming. Example: "555-1234" has 8 characters,
	// so it passes for "DE" but fails for "US".
	if (!US.equals(countryCode) && !CA.equals(countryCode)) {
	    // An extension longer than 30 characters makes the number valid whatever the phone length
	    // is.
	    if ((telephone.trim().length() >= 5 && telephone.trim().length() <= 30) || (ext != null && ext.trim().length() > 30)) {
		return true;
	    }
	    return false;
	}
	if ((telephone.trim().length() >= 10 && telephone.trim().length() <= 30) || (ext != null && ext.trim().length() > 30)) {
	    return true;
	}
	return false;
    }
    
    public static final String getCountry(Contact contact) {
	if(contact == null){
	    return null;
	}
	Address[] address = contact.getAddress();
	// Only the first address is consulted.
	return ( address != null && address.length > 0 )?contact.getAddress()[0].getCountry():null;
    }
    
    public static final boolean isValid(String value){
	return (value != null) ? (value.trim().length() > 0) : false;
    }

    /**
     * Returns "" rather than null for a null reference, a null or empty key, or a missing
     * property. The value is cast, so a non-String property throws ClassCastException.
     */
    public static final String safeGet(ServiceReference dic, String key){    
	if(dic == null || key == null){
	    return "";
	}
	if(key.length() > 0){    
	    Object obj = dic.getProperty(key);    
	    if(obj == null){    
		return "";    
	    }
	    if(logger.isLoggable(Level.FINE)){
		logger.fine(key+"="+obj);
	    }
	    return (String)obj;
	}    
	return ""; // $NON-NLS-1$    
    }

    /**
     * Unlike the other overload, a null key or dictionary gives null. A missing value gives "",
     * and present values are trimmed.
     */
    public static final String safeGet(String key, Dictionary props){
	if(key == null || props == null){
	    return null;
	}
	String value = (String) props.get(key);
	return (value != null) ? value.trim() : "";
    }
     public static Integer getInteger(Dictionary properties, String propertyName){
	return getInteger(properties, propertyName, null);
    }
    /**
     * Values of any type other than Integer, including numeric strings, yield the default. A null
     * dictionary throws NullPointerException.
     */
    public static Integer getInteger(Dictionary properties, String propertyName, Integer defaultValue){
	Object value = properties.get(propertyName);    	
	if ( value == null)
	    return defaultValue;
	if (!(value instanceof Integer))
	    return defaultValue;		
	return (Integer) value;
    }
    
    public static Boolean getBoolean(Dictionary properties, String propertyName){
	return getBoolean(properties, propertyName, false);
    }
    /**
     * Only Boolean instances count, so the string "true" yields the default. A null dictionary
     * throws NullPointerException.
     */
    public static Boolean getBoolean(Dictionary properties, String propertyName, boolean defaultValue){
	if (logger.isLoggable(Level.FINE)) { 
	    logger.fine("getBoolean() Service Reference: " + properties);
	    logger.fine("getBoolean() Property Name: " + propertyName);
	}
	Object value = properties.get(propertyName);
	if ( value == null)
	    return defaultValue;
	if (!(value instanceof Boolean))
	    return defaultValue;		
	return (Boolean) value;
    }

    public static final void safeCheck(String value) {
	// Whitespace-only values pass this check; only null and "" are rejected.
	if(value == null || value.length() == 0) {
	    throw new IllegalArgumentException();
	}
    }
    
    /**
     * Retrieves the {@link Dictionary} objects from the configuration persisted storage 
     * by the factory pid parameter.
     * 
     * @param factoryPid The Factory pid of the service configuration.
     * 
     * @return the list of {@link Dictionary} objects, or null if none were found.
     */
    public static List<Dictionary> getPropertiesByFactoryPID(String factoryPid) {
	return getPropertiesByKey("service.factoryPid", factoryPid);
    }
    
    /**
     * Retrieves the {@link Dictionary} objects from the configuration persisted storage 
     * by the service pid parameter.
     * @param servicePid The service pid of the service configuration.
     * 
     * @return the list of {@link Dictionary} objects, or null if none were found.
     */
    public static List<Dictionary> getPropertiesByServicePid(String servicePid) {
	return getPropertiesByKey(SERVICE_PID, servicePid);
    }
    
    public static List<Dictionary> getPropertiesByKey(String keyString, String valueString) {
	ConfigurationAdmin configAdmin;
	BundleContext context = Activator.context;
	ServiceReference reference = null;
	Configuration[] configs;
	try {
	    reference = context.getServiceReference(IConfigurationAdmin.class.getName());
	    // With no configuration admin service registered, this returns null and nothing is
	    // released.
	    if (reference == null)
		return null;
	    configAdmin = (ConfigurationAdmin) context.getService(reference);
	    configs = configAdmin.listConfigurations("("+keyString+"="+valueString+")");
	    // An empty result is reported as null, not as an empty list.
	    if (configs == null || configs.length == 0) {
		return null;
	    }
	    List<Dictionary> list = new ArrayList<Dictionary>();
	    for(int i = 0; i < configs.length; i++) {
		list.add(configs[i].getProperties());
	    }

	    return list;

	} catch (Exception e) {
	    logger.log(Level.WARNING, "Failed to get a dictionary from the config admin: ", e);
	} finally {
	    // Releases the service on every path, including the early returns and the exception.
	    if(reference != null)
		context.ungetService(reference);
	}
	return null;
    }
    
    public static String[] getIBMIds() {
	List<String> ret = new ArrayList<String>();
	// The result is an empty array, never null, when nothing is registered.
	List<Dictionary> ids = getPropertiesByFactoryPID(REGISTERED_USER_SERVICE_FACTORY_PID);
	if (ids != null) {
	    for (Dictionary id : ids) {
		if (id.get("ibm.id") != null) {
		    ret.add((String) id.get("ibm.id"));
		}
	    }
	}
	return ret.toArray(new String[ret.size()]);
    }

    public static String convertIBMIdsToCommaSeparatedString(String[] ids) {
	String value = "";
	for (String id : ids) {
	    // Example: {"a","b"} builds "a,b," and the last comma is cut to give "a,b". An empty array
	    // gives "". A null array throws NullPointerException.
	    value += id + ",";
	}
	if (!value.equals("")) {
	    value = value.substring(0, value.lastIndexOf(","));
	}
	if (logger.isLoggable(Level.FINE)) {
	    logger.fine("method - convertIBMIdsToCommaSeparatedString() - IBM ids : " + value);
	}
	return value;
    }
    
    /** This method checks the name of the manufacture that sent as parameter 
     * to verify if it is an IBM machine or not. After the check, depending
     * on the result, it returns either the trimmed original name or
     * the IBM uppercase name if the origName is an IBM machine
     * 
     * @param origName - the original or actual name of the manufacturer
     * @return either a String presenting the original passed value or the
     * IBM uppercase value in case the origName represents an IBM string 
     * value.*/
    public static String stripManufactureName(String origName) {
	// Only the first three characters are compared, case-insensitively and after trimming. Any
	// name that begins with them becomes exactly the constant, and the rest is dropped. Names of
	// two characters or fewer are returned trimmed, and null stays null.
	String IBMUpperCase = "IBM";
	String value = origName;

	if (value != null) {
	    value = value.trim();
	    if (value.length() > 2) {
		String firstThreeChars = value.substring(0, 3);
		if (IBMUpperCase.equals(firstThreeChars.toUpperCase()))
		    value = IBMUpperCase;
	    }
	}
	return value;
    }
    public static File getEccRootDirectory() {
        return Config.getRootDataDirectory();
    }
}
