/*
 * Holds one constant legal notice, a multi-paragraph string separated by newline pairs, that other
 * code can reference; it has no behaviour.
 */
package com.ibm.esa.transmit.ecc;

/**
 * The NON-NLS marker on the field keeps Eclipse's string externalization from treating the notice
 * as translatable text.
 */
public class Copyright {

    /**
     * The copyright statement.
     */
    public static final String copyright =
            "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

}
