package com.oracle.jhypervisor.ovm.search.filters;

import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.ovm.OVMHypervisorConnection;
import com.oracle.ovm.mgr.ws.model.Id;
import com.oracle.ovm.mgr.ws.model.Server;
import com.oracle.ovm.mgr.ws.model.Vm;
import com.oracle.ovm.mgr.ws.model.WsException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns servers, narrowed by name, into the VMs that run on them.
 */
public class ServerFilter implements SearchFilter<Server,Vm> {
    private static final Logger LOG = Logger.getLogger(ServerFilter.class.getName());

    // Gets VMs from the server names list, all servers if not provided
    @Override
    public List<Vm> evaluate(List<Server> serverList, List<String> serverNames, OVMHypervisorConnection connection) throws HypervisorException {
        // Null means start from every server on the manager. A failure here aborts the whole
        // search.
        if (serverList == null) {
            try {
                serverList = connection.getOVMClient().serverGetAll();
            } catch (WsException e) {
                LOG.log(Level.WARNING, "Failed to get all VMs from {0} : {1}", new Object[]{connection, e});
                throw new HypervisorException("Failed to get all VMs", e);
            }
        }
        ObjectNameFilter<Server> serverNameFilter = new ObjectNameFilter<>();
        // Filter the list for objects from the server list with the given names
        List<Server> filteredServers = serverNameFilter.evaluate(serverList, serverNames, connection);
        // Collect the VMs on these servers
        ArrayList<Vm> collectedVms = new ArrayList<>();
        // for each server, get its VMs and add them to the VM list
        filteredServers.forEach(server -> {
            // A failed VM lookup for one server is logged and skipped, so the result can be
            // partial instead of an error.
            List<Id> vmids = server.getVmIds();
            try {
                List<Vm> vms = connection.getOVMClient().vmGetListById(vmids);
                collectedVms.addAll(vms);
            } catch (WsException e) {
                LOG.log(Level.WARNING, "Failed to get VMs on server {0} : {1}", new Object[]{server, e});
            }
        });
        return collectedVms;
    }

}
