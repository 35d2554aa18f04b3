package com.oracle.jhypervisor.ovm.search.filters;

import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.ovm.OVMHypervisorConnection;
import com.oracle.ovm.mgr.ws.model.Id;
import com.oracle.ovm.mgr.ws.model.Server;
import com.oracle.ovm.mgr.ws.model.ServerPool;
import com.oracle.ovm.mgr.ws.model.WsException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns server pools, narrowed by name, into their member servers. This is the first step when
 * both pool and server names are searched.
 */
public class ServerPoolFilter implements SearchFilter<ServerPool,Server> {
    private static final Logger LOG = Logger.getLogger(ServerPoolFilter.class.getName());

    // Gets servers from the pool names list, all pools if not provided
    @Override
    public List<Server> evaluate(List<ServerPool> serverPoolList, List<String> serverPoolNames, OVMHypervisorConnection connection) throws HypervisorException {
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
        // Collect the servers in these pools
        ArrayList<Server> collectedServers = new ArrayList<>();
        // for each pool, get its servers and add them to the server list
        filteredPools.forEach(pool -> {
            // A failed server lookup for one pool is logged and skipped, so the result can be
            // partial instead of an error.
            List<Id> serverids = pool.getServerIds();
            try {
                List<Server> servers = connection.getOVMClient().serverGetListById(serverids);
                collectedServers.addAll(servers);
            } catch (WsException e) {
                LOG.log(Level.WARNING, "Failed to get servers in pool {0} : {1}", new Object[]{pool, e});
            }
        });
        return collectedServers;
    }

}
