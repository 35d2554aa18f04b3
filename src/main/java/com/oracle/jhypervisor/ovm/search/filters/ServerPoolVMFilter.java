package com.oracle.jhypervisor.ovm.search.filters;

import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.ovm.OVMHypervisorConnection;
import com.oracle.ovm.mgr.ws.model.Id;
import com.oracle.ovm.mgr.ws.model.ServerPool;
import com.oracle.ovm.mgr.ws.model.Vm;
import com.oracle.ovm.mgr.ws.model.WsException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns server pools, narrowed by name, straight into their VMs. It is used when no server names
 * are given.
 */
public class ServerPoolVMFilter implements SearchFilter<ServerPool,Vm> {
    private static final Logger LOG = Logger.getLogger(ServerPoolVMFilter.class.getName());

    // Gets VMs from the pool names list, all pools if not provided
    @Override
    public List<Vm> evaluate(List<ServerPool> serverPoolList, List<String> serverPoolNames, OVMHypervisorConnection connection) throws HypervisorException {
        // Null means start from every pool on the manager. A failure here aborts the whole search.
        if (serverPoolList == null) {
            try {
                serverPoolList = connection.getOVMClient().serverPoolGetAll();
            } catch (WsException e) {
                LOG.log(Level.WARNING, "Failed to get all server pools from {0} : {1}", new Object[]{connection, e});
                throw new HypervisorException("Failed to get all server pools", e);
            }
        }
        ObjectNameFilter<ServerPool> serverPoolNameFilter = new ObjectNameFilter<>();
        // Filter the list for objects from the pool list with the given names
        List<ServerPool> filteredPools = serverPoolNameFilter.evaluate(serverPoolList, serverPoolNames, connection);
        // Collect the VMs in these pools
        ArrayList<Vm> collectedVms = new ArrayList<>();
        // for each pool, get its VMs and add them to the VM list
        filteredPools.forEach(pool -> {
            // A failed VM lookup for one pool is logged and skipped, so the result can be partial
            // instead of an error.
            List<Id> vmids = pool.getVmIds();
            try {
                List<Vm> vms = connection.getOVMClient().vmGetListById(vmids);
                collectedVms.addAll(vms);
            } catch (WsException e) {
                LOG.log(Level.WARNING, "Failed to get VMs in pool {0} : {1}", new Object[]{pool, e});
            }
        });
        return collectedVms;
    }

}
