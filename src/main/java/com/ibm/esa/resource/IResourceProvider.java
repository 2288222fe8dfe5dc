package com.ibm.esa.resource;

import java.util.Dictionary;

/**
 * A service that provides resources to the resource admin.
 */
public interface IResourceProvider {

	IResource getResource(String name);

	String[] getResourceNames();

	IResource[] getResources(String[] names);

	IResource[] getRelatedResources(String name, String relationship, String resourceType, boolean isReverse);

	Dictionary[] getRelationship(String guid, int relationshipType);
}
