/*
 * Enumerates the built-in connection kinds, each holding a constructor lambda for its
 * implementation. create() logs the constant's name at FINE and delegates to that lambda, so every
 * call returns a new, not yet connected instance on which the caller must still call connect.
 */
package com.oracle.jhypervisor;

import com.oracle.jhypervisor.ovm.OVMHypervisorConnection;
import com.oracle.jhypervisor.vbox.VBoxHypervisorConnection;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Standard HypervisorConnectionFactory types
 *
 * 
 */
public enum HypervisorConnections implements HypervisorConnectionFactory {

	OVM (() -> new OVMHypervisorConnection()), 
	VBox (() -> new VBoxHypervisorConnection()) ;

	private final HypervisorConnectionFactory factory;
    
	HypervisorConnections(HypervisorConnectionFactory factory) {
		this.factory = factory;
	}

	public HypervisorConnection create() throws HypervisorException {
		LOG.log(Level.FINE, "Creating {0} connection", this);
		return factory.create();
	}

    private static final Logger LOG = Logger.getLogger(HypervisorConnections.class.getName());
}
