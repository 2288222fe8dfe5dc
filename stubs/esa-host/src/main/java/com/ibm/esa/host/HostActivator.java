/*
 * Stand-in for the host platform, which cannot be had here: it does the host's part and no more.
 * It reads the input named by -Desa.host.input, registers the resource admin and the contact,
 * location and registered user services, and runs the bundle's triggers and tasks on cases.
 */
package com.ibm.esa.host;

import com.ibm.esa.enable.IContact;
import com.ibm.esa.enable.ILocation;
import com.ibm.esa.enable.IRegisteredUser;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.IResourceAdmin;
import com.ibm.esa.resource.IResourceProvider;
import com.ibm.esa.transmit.ecc.enable.ContactTrigger;
import com.ibm.esa.transmit.ecc.enable.ContactValidationTask;
import com.ibm.esa.transmit.ecc.enable.GetContact;
import com.ibm.esa.transmit.ecc.enable.GetLocation;
import com.ibm.esa.transmit.ecc.enable.ProfileInitPCTask;
import com.ibm.esa.transmit.ecc.enable.SendProfileTask;
import com.ibm.esa.transmit.ecc.monitor.RegisteredUserMonitor;
import com.ibm.esa.transmit.ecc.tasks.ECCStarter;
import com.ibm.esa.transmit.ecc.tasks.PrimarySystemFilter;
import com.ibm.esa.transmit.ecc.tasks.SetupECCStandaloneTrigger;
import com.ibm.esa.transmit.ecc.tasks.SetupECCTrigger;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * The input holds lines "kind.name.property=value", kind being system, contact, location or
 * user; a system's resource is named by its name, which is also its system.id.
 */
public class HostActivator implements BundleActivator {
	private static final Logger logger = Logger.getLogger(HostActivator.class.getName());
	private static final String PRIMARY_SYSTEM = "PrimarySystem";

	private BundleContext context;
	private final Map<String, IResource> systems = new LinkedHashMap<String, IResource>();
	private final List<ServiceReference<?>> contactFlowContent = new ArrayList<ServiceReference<?>>();
	private final IResourceAdmin resourceAdmin = new ResourceAdmin();

	public void start(BundleContext context) throws Exception {
		this.context = context;
		Properties input = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("esa.host.input"))) {
			input.load(in);
		}
		Map<String, Hashtable<String, Object>> entries = new TreeMap<String, Hashtable<String, Object>>();
		for (String key : input.stringPropertyNames()) {
			String[] parts = key.split("\\.", 3);
			entries.computeIfAbsent(parts[0] + "." + parts[1], k -> new Hashtable<String, Object>()).put(parts[2], input.getProperty(key));
		}
		context.registerService(IResourceAdmin.class, resourceAdmin, null);
		for (Map.Entry<String, Hashtable<String, Object>> entry : entries.entrySet()) {
			String[] kindAndName = entry.getKey().split("\\.", 2);
			Hashtable<String, Object> properties = entry.getValue();
			switch (kindAndName[0]) {
			case "system":
				properties.put("system.id", kindAndName[1]);
				systems.put(kindAndName[1], new InputSystem(kindAndName[1], properties));
				break;
			case "contact":
				contactFlowContent.add(context.registerService(IContact.class, new IContact() {
				}, properties).getReference());
				break;
			case "location":
				contactFlowContent.add(context.registerService(ILocation.class, new ILocation() {
				}, properties).getReference());
				break;
			case "user":
				context.registerService(IRegisteredUser.class, new IRegisteredUser() {
				}, properties);
				break;
			default:
				logger.warning("unknown input kind " + kindAndName[0]);
			}
		}
		new Thread(this::runCases, "esa-host cases").start();
	}

	public void stop(BundleContext context) throws Exception {
	}

	private void runCases() {
		ReportContext<Object, Object> setup = new ReportContext<Object, Object>(null, null);
		boolean setupFired = report("SetupECCTrigger", new SetupECCTrigger().trigger(setup));
		if (report("SetupECCStandaloneTrigger", new SetupECCStandaloneTrigger().trigger(setup)) || setupFired) {
			report("ECCStarter", new ECCStarter().apply(setup));
		}
		report("PrimarySystemFilter", new PrimarySystemFilter().apply(setup));
		for (ServiceReference<?> ref : contactFlowContent) {
			Object systemId = ref.getProperty("system.id");
			IResource system = resourceAdmin.getResource(systemId != null ? systemId.toString() : PRIMARY_SYSTEM);
			ReportContext<Object, Object> flow = new ReportContext<Object, Object>(system, ref);
			try {
				if (report("ContactTrigger", new ContactTrigger().trigger(flow))) {
					for (ITask task : new ITask[] { new ContactValidationTask(), new ProfileInitPCTask(), new GetContact(), new GetLocation(), new SendProfileTask() }) {
						if (!report(task.getClass().getSimpleName(), task.apply(flow))) {
							break;
						}
					}
				}
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "contact flow for " + ref.getProperty("service.pid") + " ended: " + e.getMessage());
			}
		}
		report("RegisteredUserMonitor", new RegisteredUserMonitor().apply(setup));
	}

	private static boolean report(String name, boolean result) {
		System.out.println("esa-host: " + name + " returned " + result);
		return result;
	}

	private static class InputSystem implements IResource {
		private final String name;
		private final Dictionary properties;

		InputSystem(String name, Dictionary properties) {
			this.name = name;
			this.properties = properties;
		}

		public String getName() {
			return name;
		}

		public Dictionary getProperties() {
			return properties;
		}
	}

	/**
	 * Answers for the resources of the registered resource providers, then for the input systems.
	 */
	private class ResourceAdmin implements IResourceAdmin {

		public IResource getResource(String name) {
			for (IResourceProvider provider : providers()) {
				IResource resource = provider.getResource(name);
				if (resource != null) {
					return resource;
				}
			}
			return systems.get(name);
		}

		@SuppressWarnings("unchecked")
		public IResource[] getResources(String filter) throws InvalidSyntaxException {
			Filter match = filter == null ? null : context.createFilter(filter);
			List<IResource> resources = new ArrayList<IResource>();
			for (IResourceProvider provider : providers()) {
				resources.addAll(Arrays.asList(provider.getResources(null)));
			}
			resources.addAll(systems.values());
			resources.removeIf(resource -> match != null && !match.match(resource.getProperties()));
			return resources.toArray(new IResource[resources.size()]);
		}

		public IResource[] getRelatedResources(String name, String relationship, String resourceType, boolean isReverse) {
			return new IResource[0];
		}

		private List<IResourceProvider> providers() {
			List<IResourceProvider> providers = new ArrayList<IResourceProvider>();
			try {
				for (ServiceReference<IResourceProvider> ref : context.getServiceReferences(IResourceProvider.class, null)) {
					providers.add(context.getService(ref));
				}
			} catch (InvalidSyntaxException e) {
				// a null filter is always valid
				throw new IllegalStateException(e);
			}
			return providers;
		}
	}
}
