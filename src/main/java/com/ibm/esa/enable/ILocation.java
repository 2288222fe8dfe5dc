package com.ibm.esa.enable;

/**
 * A location service; its properties carry the address.
 */
public interface ILocation {
}
