/*
 * Stand-in for the outside ECC client library, which cannot be had here: only the members this project calls.
 */
package com.ibm.ecc.common;

/**
 * The common type of the client library's exceptions.
 */
public interface ECCExceptionIfc {
}
