package com.ibm.esa.workflow;

/**
 * A step of a workflow; false stops the flow.
 */
public interface ITask {

	boolean apply(ICaseContext context);
}
