package com.ibm.esa.resource;

import org.osgi.framework.InvalidSyntaxException;

/**
 * The host's service over every managed resource.
 */
public interface IResourceAdmin {

	IResource getResource(String name);

	/**
	 * @param filter an LDAP filter over the resources' properties, null for all
	 */
	IResource[] getResources(String filter) throws InvalidSyntaxException;

	IResource[] getRelatedResources(String name, String relationship, String resourceType, boolean isReverse);
}
