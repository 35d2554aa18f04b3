/*
 * Turns the search settings of a configuration map into a list of OVM VMs by chaining filters in a
 * fixed order: tags, pools, servers, VM names, OS types. Each stage takes the list the earlier
 * ones built, and a null list makes a filter fetch every object from the manager. With no setting
 * used, every VM is returned.
 */
package com.oracle.jhypervisor.ovm.search;

import com.oracle.jhypervisor.HypervisorConnection;
import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.ovm.OVMHypervisorConnection;
import com.oracle.jhypervisor.ovm.search.filters.ServerFilter;
import com.oracle.jhypervisor.ovm.search.filters.ServerPoolFilter;
import com.oracle.jhypervisor.ovm.search.filters.ServerPoolVMFilter;
import com.oracle.jhypervisor.ovm.search.filters.TagFilter;
import com.oracle.jhypervisor.ovm.search.filters.VMNameFilter;
import com.oracle.jhypervisor.ovm.search.filters.VMOsTypeFilter;
import com.oracle.ovm.mgr.ws.model.BaseObject;
import com.oracle.ovm.mgr.ws.model.Server;
import com.oracle.ovm.mgr.ws.model.ServerPool;
import com.oracle.ovm.mgr.ws.model.Vm;
import com.oracle.ovm.mgr.ws.model.WsException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OVMSearchController {
    private static final Logger LOG = Logger.getLogger(OVMSearchController.class.getName());

    private final List<String> tags;
    private final List<String> pools;
    private final List<String> servers;
    private final List<String> vms;
    private final List<String> oses;

    /**
     * A missing key leaves the field null, which skips that stage; the raw casts check no element
     * types.
     */
    public OVMSearchController(Map<String,Object> conf) {
        tags = (List)conf.get(HypervisorConnection.SEARCH_PARAM_GROUPS);
        pools = (List)conf.get(OVMHypervisorConnection.SEARCH_PARAM_SERVERPOOLS);
        servers = (List)conf.get(OVMHypervisorConnection.SEARCH_PARAM_SERVERS);
        vms = (List)conf.get(HypervisorConnection.SEARCH_PARAM_NAMES);
        oses = (List)conf.get(HypervisorConnection.SEARCH_PARAM_OSTYPES);
    }

    public List<Vm> search(OVMHypervisorConnection connection) throws HypervisorException {
        List<ServerPool> tagPools = null;
        List<Server> tagServers = null;
        List<Vm> tagVms = null;

        // Tagged objects are split by type, and a type with none gets an empty list rather than
        // null, so a later stage starts from only the tagged objects of its type.
        if (isSearchByParamRequired(tags)) {
            TagFilter tagFilter = new TagFilter();
            List<BaseObject> tagged = tagFilter.evaluate(null, tags, connection);
            tagPools = OVMUtils.getTypesFromLists(tagged, ServerPool.class);
            tagServers = OVMUtils.getTypesFromLists(tagged, Server.class);
            tagVms = OVMUtils.getTypesFromLists(tagged, Vm.class);
        }
        if (isSearchByParamRequired(pools)) {
            // With both set, pools yield servers first; for example pools [p1] and servers [s1]
            // keep the servers of pool p1 whose name matches s1 and return their VMs.
            if (isSearchByParamRequired(servers)) {
                // If we are looking for servers too we have to get the servers in a two step process
                if (tagServers == null) tagServers = new ArrayList<>();
                ServerPoolFilter serverPoolFilter = new ServerPoolFilter();
                tagServers.addAll(serverPoolFilter.evaluate(tagPools, pools, connection));
            } else {
                // Otherwise just get the VMs
                if (tagVms == null) tagVms = new ArrayList<>();
                ServerPoolVMFilter serverPoolVMFilter = new ServerPoolVMFilter();
                tagVms.addAll(serverPoolVMFilter.evaluate(tagPools, pools, connection));
            }
        }
        // Server VMs are added to tagged or pool VMs, not swapped in; with no tags or pools,
        // tagServers is null and every server is searched.
        if (isSearchByParamRequired(servers)) {
            if (tagVms == null) tagVms = new ArrayList<>();
            ServerFilter serverFilter = new ServerFilter();
            tagVms.addAll(serverFilter.evaluate(tagServers, servers, connection));
        }
        // Name and OS stages replace the list with a narrowed one, fetching all VMs if no earlier
        // stage ran.
        if (isSearchByParamRequired(vms)) {
            VMNameFilter vmNameFilter = new VMNameFilter();
            tagVms = vmNameFilter.evaluate(tagVms, vms, connection);
        }
        if (isSearchByParamRequired(oses)) {
            VMOsTypeFilter vmOsTypeFilter = new VMOsTypeFilter();
            tagVms = vmOsTypeFilter.evaluate(tagVms, oses, connection);
        }
        // Null only when every setting is null or empty.
        if (tagVms == null) {
            try {
                return connection.getOVMClient().vmGetAll();
            } catch(WsException e) {
                LOG.log(Level.WARNING, "Failed to find all VMs from {0} : {1}", new Object[]{connection, e});
                throw new HypervisorException("Failed to find all VMs", e);
            }
        } else return tagVms;
    }

    private boolean isSearchByParamRequired(List<? extends Object> param) {
        return param != null && !param.isEmpty();
    }
}
