package com.ibm.esa.enable;

/**
 * A registered user service; its properties carry the IBM IDs.
 */
public interface IRegisteredUser {
}
