package com.ibm.esa.enable;

/**
 * A contact service; its properties carry the contact.
 */
public interface IContact {
}
