package com.ibm.esa.transmit.ecc.utils;

import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transactions.ITransactionListener;
import com.ibm.esa.transmit.ecc.internal.Activator;

import java.util.Dictionary;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Helper class to handle sending transaction events.
 * This class centralizes the extraction of Transaction Listeners from the service registry.
 */
public class TransactionEventHelper {
  public static final String copyright = "Licensed Materials - Property of Acme, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
  				"(C) Copyright Acme Corp. 2012. All Rights Reserved.\n\n" +  //$NON-NLS-1$
  				"US Government Users Restricted Rights - Use, duplication or\n" +  //$NON-NLS-1$
  				"disclosure restricted by GSA ADP Schedule Contract with Acme Corp."; //$NON-NLS-1$

  /**
   * Logger for this class
   */
  public final static Logger logger = Logger.getLogger(com.ibm.esa.transmit.ecc.utils.TransactionEventHelper.class.getName());
  {
      logger.setLevel(LogFactory.getJavaLogLevel());
  }

  public TransactionEventHelper() {
    //empty constructor
  }

  /**
   * Get the transaction Listeners, and send all of them the specified TXN info/properties
   * @param txn the transaction to send
   */
  public static void sendTransactionEvent(Dictionary txn) {
    try {
      // A null filter matches every registered listener. OSGi returns null rather than an empty
      // array when none match.
      ServiceReference[] refs = Activator.context.getAllServiceReferences(ITransactionListener.class.getName(), null);
      // no listeners registered
      if (refs == null) {
        return;
      }
      // Listeners are called in turn on the caller's thread. Only InvalidSyntaxException is
      // caught, so an exception from one listener stops the rest and reaches the caller.
      for(ServiceReference ref : refs){
        ITransactionListener lis = (ITransactionListener)Activator.context.getService(ref);
        // A listener unregistered since the lookup gives null and is skipped.
        if (lis != null) {
          lis.transactionChanged(txn);
          Activator.context.ungetService(ref);
        }
      }
    } catch (InvalidSyntaxException e) {
      logger.log(Level.WARNING, "Exception on TransactionEventHelper sendTransactionEvent", e);
    }
  }

}
