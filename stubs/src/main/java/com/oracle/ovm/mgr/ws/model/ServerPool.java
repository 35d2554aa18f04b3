package com.oracle.ovm.mgr.ws.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Oracle VM Manager web-service client API: a pool of servers and its VMs.
 * addServer and addVm are this stand-in's own setup calls.
 */
public class ServerPool extends BaseObject {

    private final List<Id> serverIds = new ArrayList<>();
    private final List<Id> vmIds = new ArrayList<>();

    public ServerPool(String name) {
        super(name);
    }

    public void addServer(Server server) {
        serverIds.add(server.getId());
    }

    public void addVm(Vm vm) {
        vmIds.add(vm.getId());
    }

    public List<Id> getServerIds() {
        return serverIds;
    }

    public List<Id> getVmIds() {
        return vmIds;
    }
}
