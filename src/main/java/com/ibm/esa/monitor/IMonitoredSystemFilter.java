package com.ibm.esa.monitor;

import java.util.Dictionary;

/**
 * Completes the properties of a monitored system.
 */
public interface IMonitoredSystemFilter {

	Dictionary filterSystem(Dictionary properties, boolean preexisting);
}
