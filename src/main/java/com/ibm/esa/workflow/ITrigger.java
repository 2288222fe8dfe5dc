package com.ibm.esa.workflow;

/**
 * Decides whether a case starts a workflow.
 */
public interface ITrigger {

	boolean trigger(ICaseContext context);
}
