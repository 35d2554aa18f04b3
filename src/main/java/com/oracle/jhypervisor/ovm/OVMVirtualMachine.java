/*
 * Adapts an OVM web-service Vm model to VirtualMachine, reading each value from the wrapped object
 * on every call rather than caching it.
 */
package com.oracle.jhypervisor.ovm;

import com.oracle.jhypervisor.VirtualMachine;
import com.oracle.ovm.mgr.ws.model.Vm;

/**
 * Implementation of VirtualMachine, represents a virtual machine managed by an 
 * OVM Server.
 * 
 */
public class OVMVirtualMachine implements VirtualMachine {

	/**
	 * Keys for getProperty, which returns raw model values; PROP_ID yields the Id object, not its
	 * string, and getRemoteAccessInfo casts it back.
	 */
	public static final String PROP_ID = "ID";
	public static final String PROP_VIRTUALNICIDS = "VIRTUALNICIDS";
        public static final String PROP_DESCRIPTION = "DESCRIPTION";
        public static final String PROP_OSTYPE = "OSTYPE";
	private final Vm ovmMachine;
	
	/**
	 * Package-private, so instances come from OVMHypervisorConnection.findVMs.
	 */
	OVMVirtualMachine(Vm ovmMachine) {
		this.ovmMachine = ovmMachine;
	}

	@Override
	public String getName() {
		return ovmMachine.getName();
	}

	@Override
	public String getId() {
		return ovmMachine.getId().getValue();
	}

	@Override
	public boolean isRunning() {
		// Only the RUNNING state counts; every other run state reports false.
		return ovmMachine.getVmRunState() == Vm.VmRunState.RUNNING;
	}

	@Override
	public Object getProperty(String name) {
		// A null name throws NullPointerException from the String switch; an unrecognised name
		// falls through to null.
		switch (name) {
			case PROP_ID:
				return ovmMachine.getId();
			case PROP_VIRTUALNICIDS:
				return ovmMachine.getVirtualNicIds();
                        case PROP_DESCRIPTION:
                                return ovmMachine.getDescription();
                        case PROP_OSTYPE:
                                return ovmMachine.getOsType();
		}
		return null;
	}
        
	@Override
        public String toString() {
                return "OVM VM " + this.getName() + " [id=" + this.getId() 
                        + " running?" + this.isRunning() + "]";
        }    
}
