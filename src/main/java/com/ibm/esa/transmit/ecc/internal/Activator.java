package com.ibm.esa.transmit.ecc.internal;

import com.ibm.esa.logging.Log;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.resource.IResourceProvider;
import com.ibm.esa.transmit.ecc.ITransmitRecordingService;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The Class Activator.
 */
public class Activator implements BundleActivator {

	/** The logger. */
	public static Log logger = LogFactory
			.getLog(Activator.class.getPackage().getName());

	/** The context. */
	public static BundleContext context;

	private ServiceRegistration recordingServiceReg;

	private static IResourceProvider resourceProvider;

	private static TransmitRecordingService transmitRecordingService;

	@Override
	public void start(BundleContext context) throws Exception {
		Activator.context = context;

		transmitRecordingService = new TransmitRecordingService();
		recordingServiceReg = context.registerService(
				ITransmitRecordingService.class.getName(),
				transmitRecordingService, new Hashtable<String, Object>());

	}

	@Override
	public void stop(BundleContext context) throws Exception {
		Activator.context = context;

		// Skips unregistering when registration never happened or was already removed, and
		// clearing the field keeps a second stop from unregistering twice.
		if (recordingServiceReg != null) {
			recordingServiceReg.unregister();
			recordingServiceReg = null;
		}
		// A restart looks the provider up again.
		resourceProvider = null;
	}

	/**
	 * Gets the bundle context.
	 * 
	 * @return the bundle context
	 */
	public static BundleContext getBundleContext() {
		return Activator.context;
	}

	public static void setContext(BundleContext context) {
		Activator.context = context;
	}

	/**
	 * Gets the resource provider, looking it up lazily from the bundle context.
	 * 
	 * @return the resource provider
	 */
	public static IResourceProvider getResourceProvider() {
		// The class lock lets concurrent first callers do a single lookup and cache one provider.
		synchronized (Activator.class) {
			// Only a found provider is cached, so while none is registered every call repeats the
			// lookup and logs the warning again.
			if (Activator.resourceProvider == null) {
				// Needs the context set by start or setContext first; a null context throws here.
				ServiceReference ref = Activator.context
						.getServiceReference(IResourceProvider.class.getName());
				if (ref != null) {
					Activator.resourceProvider = (IResourceProvider) Activator.context
							.getService(ref);
				} else {
					Activator.logger.warn("IReportingService not found.");
				}
			}
		}
		return Activator.resourceProvider;
	}

	/**
	 * Gets the transmit recording service.
	 * 
	 * @return the transmit recording service
	 */
	public static ITransmitRecordingService getTransmitRecordingService() {
		return Activator.transmitRecordingService;
	}

}
