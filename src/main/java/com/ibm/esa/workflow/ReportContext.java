package com.ibm.esa.workflow;

import com.ibm.esa.resource.IResource;

import java.util.HashMap;
import java.util.Map;

/**
 * A case about one system. Its content is kept in the properties under "content".
 *
 * @param <C> the type of the content
 * @param <R> the type of the report the tasks build
 */
public class ReportContext<C, R> implements ICaseContext {

	public static final String CONTENT = "content";

	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final IResource system;
	private boolean newEnrolled;
	private R report;

	public ReportContext(IResource system, C content) {
		this.system = system;
		properties.put(CONTENT, content);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	@SuppressWarnings("unchecked")
	public C getContent() {
		return (C) properties.get(CONTENT);
	}

	public IResource getSystem() {
		return system;
	}

	/**
	 * The name of the case's system, or null without a system.
	 */
	public String getSystemId() {
		return system == null ? null : system.getName();
	}

	public boolean isNewEnrolled() {
		return newEnrolled;
	}

	public void setNewEnrolled(boolean newEnrolled) {
		this.newEnrolled = newEnrolled;
	}

	public R getReport() {
		return report;
	}

	public void setReport(R report) {
		this.report = report;
	}
}
