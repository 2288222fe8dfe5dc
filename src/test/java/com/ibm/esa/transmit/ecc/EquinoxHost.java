/*
 * Starts an embedded OSGi framework through the first FrameworkFactory found by ServiceLoader,
 * hands its system bundle context to the bundle's Activator, and registers host services into it:
 * contacts, locations, a resource admin and a configuration admin built from dynamic proxies. The
 * registering helpers all go through context(), so the first call starts the framework and every
 * test class in the JVM shares one registry and one capture of System.out. eccLines and
 * awaitEccLine read the prefixed ECC lines from that capture, and clearOutput empties it between
 * checks.
 */
package com.ibm.esa.transmit.ecc;

import com.ibm.esa.config.IConfigurationAdmin;
import com.ibm.esa.enable.IContact;
import com.ibm.esa.enable.ILocation;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.IResourceAdmin;
import com.ibm.esa.resource.IResourceProvider;
import com.ibm.esa.transmit.ecc.internal.Activator;
import com.ibm.esa.transmit.ecc.tasks.ECCStarter;
import com.ibm.esa.transmit.ecc.tasks.PrimarySystemFilter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.cm.Configuration;

/**
 * Plays the host's part for the tests: an embedded Equinox framework, whose system bundle context
 * the bundle gets, and the host services registered in it.
 */
public final class EquinoxHost {

	/**
	 * Null until the first context() call; ResourceAdmin and the configuration proxies read it
	 * directly, so they need the framework to have been started.
	 */
	private static BundleContext context;
	/**
	 * StringBuffer's synchronized appends let output printed by job threads interleave with reads
	 * from awaitEccLine.
	 */
	private static final StringBuffer output = new StringBuffer();

	private EquinoxHost() {
	}

	/**
	 * Starts the framework once per JVM, hands its context to the bundle and records what is
	 * printed from then on.
	 */
	public static synchronized BundleContext context() throws Exception {
		if (context == null) {
			// The fresh temp storage, cleaned on first init, means each run starts with an empty
			// framework cache.
			Map<String, String> config = Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("equinox").toString(),
					Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
			Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
			framework.start();
			context = framework.getBundleContext();
			// Set before any host service is registered, so bundle code that reaches the registry
			// through Activator sees this framework.
			Activator.setContext(context);
			PrintStream out = System.out;
			// Every byte still reaches the original stream and is also appended to the buffer;
			// autoflush is on.
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) {
					out.write(b);
					output.append((char) b);
				}
			}, true));
		}
		return context;
	}

	/**
	 * Reads alternating key/value pairs: properties("a", 1, "b", 2) gives {a=1, b=2}. An odd count
	 * throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and
	 * Hashtable rejects a null value.
	 */
	public static Hashtable<String, Object> properties(Object... keysAndValues) {
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return properties;
	}

	public static <S> ServiceRegistration<S> register(Class<S> type, S service, Object... keysAndValues) throws Exception {
		// Extra pairs become service properties, for example service.ranking or service.pid.
		return context().registerService(type, service, properties(keysAndValues));
	}

	public static ServiceReference<IContact> contact(Object... keysAndValues) throws Exception {
		return register(IContact.class, new IContact() {
		}, keysAndValues).getReference();
	}

	public static ServiceReference<ILocation> location(Object... keysAndValues) throws Exception {
		return register(ILocation.class, new ILocation() {
		}, keysAndValues).getReference();
	}

	/**
	 * The default location of the host's sample, valid for enrollment.
	 */
	public static ServiceReference<ILocation> defaultLocation() throws Exception {
		// The pid is the one ContactLocationSelector looks up for the default location; each call
		// registers one more location service.
		return location("service.pid", "com.ibm.esa.DefaultLocation", "location.country", "US", "location.state", "MN",
				"location.city", "Rochester", "location.zip", "55901", "location.address.1", "100 Main Street",
				"location.phone", "5075550102");
	}

	public static IResource system(String name, Object... keysAndValues) {
		Hashtable<String, Object> properties = properties(keysAndValues);
		// Put after the given pairs, so system.id always equals the name. The table is returned
		// live, so changes made by the code under test show in later reads.
		properties.put("system.id", name);
		return new IResource() {
			public String getName() {
				return name;
			}

			public Dictionary getProperties() {
				return properties;
			}
		};
	}

	/**
	 * Points ECC at a new data folder through ECCStarter, as the bootstrap does.
	 */
	public static File eccRoot() throws IOException {
		Path root = Files.createTempDirectory("ecc");
		// The properties file sets the ECC data directory to the folder itself.
		Files.writeString(root.resolve("eccBase.properties"), "com.ibm.ecc.data.directory=" + root);
		System.setProperty("com.ibm.esa.transmit.eccRoot", root.toString());
		new ECCStarter().apply(null);
		return root.toFile();
	}

	/**
	 * Registers the host's resource admin with PrimarySystem, whose provider PrimarySystemFilter
	 * registers, and the given systems.
	 */
	public static ResourceAdmin resourceAdmin(IResource... systems) throws Exception {
		context();
		// Runs before the admin is registered; every call registers one more admin, and earlier
		// ones stay registered.
		new PrimarySystemFilter().apply(null);
		ResourceAdmin admin = new ResourceAdmin();
		for (IResource system : systems) {
			admin.systems.put(system.getName(), system);
		}
		register(IResourceAdmin.class, admin);
		return admin;
	}

	/**
	 * The host's resource admin: the registered resource providers' resources, then its systems.
	 */
	public static class ResourceAdmin implements IResourceAdmin {
		/**
		 * Insertion order is kept, so getResources lists systems in the order they were passed.
		 */
		public final Map<String, IResource> systems = new LinkedHashMap<String, IResource>();

		public IResource getResource(String name) {
			// Providers are asked first and the first non-null answer wins, so a provider's
			// resource hides a system of the same name.
			for (IResourceProvider provider : providers()) {
				IResource resource = provider.getResource(name);
				if (resource != null) {
					return resource;
				}
			}
			return systems.get(name);
		}

		public IResource[] getResources(String filter) throws InvalidSyntaxException {
			// A null filter becomes "(system.id=*)", so only resources with a system.id are
			// listed; a bad filter throws before any provider is asked.
			Filter match = context.createFilter(filter == null ? "(system.id=*)" : filter);
			List<IResource> resources = new ArrayList<IResource>();
			for (IResourceProvider provider : providers()) {
				resources.addAll(Arrays.asList(provider.getResources(null)));
			}
			resources.addAll(systems.values());
			resources.removeIf(resource -> !match.match(resource.getProperties()));
			return resources.toArray(new IResource[0]);
		}

		/**
		 * The systems whose relationship property names the given one; an unknown relationship
		 * fails.
		 */
		public IResource[] getRelatedResources(String name, String relationship, String resourceType, boolean isReverse) {
			// resourceType and isReverse are ignored; the property must equal the name exactly.
			// For name "sys2" and "system.endpoint.relation", stor1 matches, but hmc1, whose value
			// holds more, does not.
			List<IResource> related = systems.values().stream().filter(s -> name.equals(s.getProperties().get(relationship))).collect(Collectors.toList());
			if (related.isEmpty()) {
				throw new IllegalArgumentException("unknown relationship " + relationship);
			}
			return related.toArray(new IResource[0]);
		}

		private List<IResourceProvider> providers() {
			try {
				// Each lookup fetches the current providers, so ones registered later are
				// included.
				return context.getServiceReferences(IResourceProvider.class, null).stream().map(context::getService).collect(Collectors.toList());
			} catch (InvalidSyntaxException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Registers the host's configuration admin, holding the given configurations by pid.
	 */
	public static Map<String, Hashtable<String, Object>> configurationAdmin() throws Exception {
		// Returned live, keyed by pid, so a test can seed or inspect the configurations the code
		// under test reads and updates.
		Map<String, Hashtable<String, Object>> configurations = new LinkedHashMap<String, Hashtable<String, Object>>();
		IConfigurationAdmin admin = (IConfigurationAdmin) Proxy.newProxyInstance(EquinoxHost.class.getClassLoader(), new Class<?>[] { IConfigurationAdmin.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getConfiguration":
				// An unknown pid creates a table holding only its service.pid, the same way
				// ConfigurationAdmin.getConfiguration creates a configuration on first use.
				return configuration(configurations.computeIfAbsent((String) args[0], pid -> properties("service.pid", pid)));
			case "listConfigurations":
				Filter filter = context.createFilter((String) args[0]);
				Configuration[] found = configurations.values().stream().filter(filter::match).map(EquinoxHost::configuration).toArray(Configuration[]::new);
				// Null rather than an empty array when nothing matches, as listConfigurations
				// does.
				return found.length == 0 ? null : found;
			default:
				return objectMethod(proxy, method.getName(), args);
			}
		});
		register(IConfigurationAdmin.class, admin);
		return configurations;
	}

	@SuppressWarnings("unchecked")
	private static Configuration configuration(Hashtable<String, Object> properties) {
		return (Configuration) Proxy.newProxyInstance(EquinoxHost.class.getClassLoader(), new Class<?>[] { Configuration.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getProperties":
				// Callers get a copy, so their edits touch the stored table only through update.
				return new Hashtable<String, Object>(properties);
			case "update":
				Dictionary<String, Object> update = (Dictionary<String, Object>) args[0];
				// Cleared and refilled in place, so the map in configurationAdmin sees the new
				// contents.
				properties.clear();
				for (String key : Collections.list(update.keys())) {
					properties.put(key, update.get(key));
				}
				return null;
			default:
				return objectMethod(proxy, method.getName(), args);
			}
		});
	}

	/**
	 * Identity hashCode and equals let the proxies work as registry services and map keys; any
	 * other method throws UnsupportedOperationException, so unexpected calls fail loudly.
	 */
	private static Object objectMethod(Object proxy, String name, Object[] args) {
		switch (name) {
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		case "toString":
			return "host service";
		default:
			throw new UnsupportedOperationException(name);
		}
	}

	/**
	 * Forgets what was printed so far.
	 */
	public static void clearOutput() {
		output.setLength(0);
	}

	/**
	 * The lines the ECC stand-in printed since the last clear, without their "ECC stand-in: ".
	 */
	public static List<String> eccLines() {
		// 14 is the length of the prefix being stripped; lines without the prefix are dropped.
		return Arrays.stream(output.toString().split("\n")).filter(l -> l.startsWith("ECC stand-in: ")).map(l -> l.substring(14)).collect(Collectors.toList());
	}

	/**
	 * Waits up to ten seconds for an ECC stand-in line that contains the text, and returns it.
	 */
	public static String awaitEccLine(String text) throws InterruptedException {
		// 100 rounds of 100 ms give the ten seconds; each round rescans the whole buffer and
		// returns the first matching line.
		for (int i = 0; i < 100; i++) {
			for (String line : eccLines()) {
				if (line.contains(text)) {
					return line;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no ECC stand-in line with " + text + " in " + eccLines());
	}
}
