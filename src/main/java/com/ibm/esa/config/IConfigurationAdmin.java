package com.ibm.esa.config;

import org.osgi.service.cm.ConfigurationAdmin;

/**
 * The host's configuration admin service.
 */
public interface IConfigurationAdmin extends ConfigurationAdmin {
}
