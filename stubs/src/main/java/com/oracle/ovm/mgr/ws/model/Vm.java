package com.oracle.ovm.mgr.ws.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Oracle VM Manager web-service client API: a VM or template.
 * addVirtualNic is this stand-in's own setup call.
 */
public class Vm extends BaseObject {

    public enum VmRunState {
        RUNNING, STOPPED, TEMPLATE
    }

    private final String osType;
    private final VmRunState runState;
    private final List<Id> virtualNicIds = new ArrayList<>();

    public Vm(String name, String osType, VmRunState runState) {
        super(name);
        this.osType = osType;
        this.runState = runState;
    }

    public void addVirtualNic(VirtualNic nic) {
        virtualNicIds.add(nic.getId());
    }

    public VmRunState getVmRunState() {
        return runState;
    }

    public List<Id> getVirtualNicIds() {
        return virtualNicIds;
    }

    public String getOsType() {
        return osType;
    }
}
