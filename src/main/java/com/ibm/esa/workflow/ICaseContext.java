package com.ibm.esa.workflow;

import java.util.Map;

/**
 * A case that the workflow runs through its triggers and tasks.
 */
public interface ICaseContext {

	Map<String, Object> getProperties();
}
