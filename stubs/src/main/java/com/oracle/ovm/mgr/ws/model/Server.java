package com.oracle.ovm.mgr.ws.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Oracle VM Manager web-service client API: a server that runs VMs.
 * addVm is this stand-in's own setup call.
 */
public class Server extends BaseObject {

    private final List<Id> vmIds = new ArrayList<>();

    public Server(String name) {
        super(name);
    }

    public void addVm(Vm vm) {
        vmIds.add(vm.getId());
    }

    public List<Id> getVmIds() {
        return vmIds;
    }
}
