package com.ibm.esa.transmit.ecc.tasks;

import com.ibm.ecc.common.Config;
import com.ibm.ecc.common.ECCException;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Bootstrap ECC to an instance of ECS
 * 
 * This class will bootstrap the ECC libraries properly. It will create a <pre>ecc</pre> directory for the integration. This directory is created by copying any files located in a source <pre>ecc</pre> to the destination. This behavior allows you to restore the default configuration of ECC (and also to change it - using the source values).
 *
 */
public class ECCStarter  implements ITask {
	/**
	 * Shared by every instance; each constructor resets its level from LogFactory.
	 */
	public static final Logger logger = Logger.getLogger(ECCStarter.class.getName());
	private static final String DOT_PROPERTIES = ".properties";
	private static final String ECC_DIRECTORY = "ecc";
	private static final String ECC_DIRECTORY_PROPERTY = "com.ibm.esa.transmit.eccRoot";
	private static final String ECC_BASE_PROPERTIES = "eccBase.properties";
	// Marker - {$DIR$}
	private static final String PATH_MARKER = "\\{\\$DIR\\$\\}";

	public ECCStarter() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}
	/* Startup Definition  (non-Javadoc)
	 * @see com.ibm.esa.workflow.ITask#apply(com.ibm.esa.workflow.ICaseContext)
	 */
	public boolean apply(ICaseContext report) {
		if (logger.isLoggable(Level.INFO)) {
			logger.info("started ecc bootstrap");
		}
		initECC();
		return true;
	}
	/*
	 *  Initialize the ECC directory
	 */
	private synchronized void initECC() {
		log("initECC()");
		// Skips all work once Config reports a root directory was set, so repeated apply calls
		// neither recopy files nor reset the root.
		if (!Config.isSetRootDataDirectorySuccessful()) {
        	File eccDir = null;
        	// The system property, when present, replaces the default <state location>/ecc
        	// directory.
        	String targetDirName = System.getProperty(ECC_DIRECTORY_PROPERTY);
        	if (targetDirName != null) {
        		eccDir = new File(targetDirName);
        	}
        	if (eccDir == null) {
        		eccDir = new File(getStateLocationPath(), ECC_DIRECTORY);
        	}
        	if (!eccDir.exists()) {
        		// mkdir creates only the last path element, so the parent of a configured
        		// directory must already exist.
        		eccDir.mkdir();
        	}
        	File eccBaseProperties = new File(eccDir, ECC_BASE_PROPERTIES);
        	// The presence of eccBase.properties counts as "already initialised"; removing it
        	// makes the next start copy any missing files from the bundle again.
        	if (!eccBaseProperties.exists()) {
        		// we need to copy from source
        		try {
        			File sourceDir = findPath(ECC_DIRECTORY);
        			String[] files = sourceDir.list();
        			for (int i=0; i < files.length; i++) {
        				String file = files[i];
        				File targetFile = new File(eccDir, file);
        				// Files already in the target are never overwritten, so local edits
        				// survive a recopy.
        				if (!targetFile.exists()) {
        					try {
        						copyFile(sourceDir, eccDir, file);
        						if (file.endsWith(DOT_PROPERTIES)) {
        							// need to update the Properties
        							updateProperties(targetFile);
        						}
        					} catch (IOException e) {
        						logError("initECC unexpected exception", e);
        					}
        				}
        			}
        		} catch (IOException e) {
        			logError("IO Error configuring ECC", e);
        		}
        	}
        	try {
        		// Runs even if copying failed, so ECC is pointed at the directory whatever it
        		// holds.
        		Config.setRootDataDirectory(eccDir);
        	} catch (ECCException e) {
        		logError("initECC unexpected exception", e);
        	}
		}
	}
	/**
	 * Update the properties file
	 * 
	 * @param propertiesFile
	 */
	private void updateProperties(File propertiesFile) throws IOException {
		log("updateProperties(" + propertiesFile + ")");
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(propertiesFile)) {
			properties.load(in);
		}
		Enumeration keys = properties.keys();
		// Keys and values are walked in step; this relies on both enumerations of the same
		// unmodified table visiting entries in the same order.
		Enumeration elements = properties.elements();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String element = (String)elements.nextElement();
			// replaceAll treats backslashes in the replacement as escapes, so each one is doubled
			// first: C:\data\ecc becomes C:\\data\\ecc and is inserted as C:\data\ecc.
			String path = propertiesFile.getParent().replaceAll("\\\\", "\\\\\\\\");
			element = element.replaceAll(PATH_MARKER, path);
			// Replaces the value of an existing key only, so the table's structure does not change
			// while it is enumerated.
			properties.put(key, element);
		}
		// Rewrites the file through store, which escapes backslashes again so a later load reads
		// the same path; comments from the source file are not kept.
		try (FileOutputStream out = new FileOutputStream(propertiesFile)) {
			properties.store(out, null);
		}
	}

	public void copyFile(File sourceDirectory, File targetDirectory, String file) throws IOException {
		log("copyFile(" +
				sourceDirectory + 
				", " + 
				targetDirectory + 
				", " + 
				file + 
				")");
		// Byte-for-byte copy in 1 KB chunks; the target is created or truncated.
		byte[] buffer = new byte[1024];
        try (FileInputStream fis = new FileInputStream(new File(sourceDirectory, file));
                FileOutputStream fos = new FileOutputStream(new File(targetDirectory, file))) {
            int bytesRead = fis.read(buffer);
            while (bytesRead != -1) {
                fos.write(buffer, 0, bytesRead);
                bytesRead = fis.read(buffer);
            }
        }
	}

	/**
	 * get the location where state data is persisted.
	 * 
	 * This impl just calls <code>Platform.getLocation()</code>
	 * 
	 * @return the location where state data is persisted.
	 */
    public static File getStateLocationPath() {
    	IPath ws = Platform.getLocation();    
    	File file = ws.toFile();
		// Fails with an unchecked exception when the workspace location has no file-system form.
		if (file == null) throw new RuntimeException();
		return file;
    }

    /**
     * for snarfing out a path to a file within the plugin install dir
     * 
     * @param path relative path to a file within the plugin directory
     * @return <code>File</code> to the resource
     * 
     * @throws IOException if unable to reconstruct the path as a File
     * @throws IllegalArgumentException if the path is null
     */
    public File findPath(String path) throws IOException {
    	if (path == null) throw new IllegalArgumentException();
    	Bundle bundle = Platform.getBundle("com.ibm.esa.transmit.ecc");
    	URL url = FileLocator.find(bundle, new Path(path), null);
    	// Converts a bundle entry URL to a file: URL so the result can be used as a File.
    	url = FileLocator.toFileURL(url);
    	return new File(url.getFile());
	}

	public static void log(String msg) {
		if (logger.isLoggable(Level.INFO)) {
			logger.info(msg);
		}
	}
	
	public static void logError(String msg) {
		logger.severe(msg);
	}
	
	public static void logError(String msg, Throwable obj) {
		logger.log(Level.SEVERE, msg, obj);
	}	
}
