/*
 * Narrows a VM list to the VMs whose OS type the ListMatcher built from the given types accepts,
 * fetching every VM first when the list is null.
 */
package com.oracle.jhypervisor.ovm.search.filters;

import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.ovm.OVMHypervisorConnection;
import com.oracle.jhypervisor.util.ListMatcher;
import com.oracle.ovm.mgr.ws.model.Vm;
import com.oracle.ovm.mgr.ws.model.WsException;

import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class VMOsTypeFilter implements SearchFilter<Vm, Vm> {
    private static final Logger LOG = Logger.getLogger(VMOsTypeFilter.class.getName());

    /**
     * Static, so one extractor is shared by all instances; it reads getOsType for each VM.
     */
    private static final Function<Vm, String> GET_OSTYPE = (vm -> vm.getOsType());

    @Override
    public List<Vm> evaluate(List<Vm> vmList, List<String> osTypes, OVMHypervisorConnection connection) throws HypervisorException {
        if (vmList == null) {
            try {
                vmList = connection.getOVMClient().vmGetAll();
            } catch (WsException e) {
                LOG.log(Level.WARNING, "Failed to get all VMs from {0} : {1}", new Object[]{connection, e});
                throw new HypervisorException("Failed to find all VMs", e);
            }
        }
        // Returns a new list in input order; the input list is not modified.
        ListMatcher<Vm> stringListMatcher = ListMatcher.getStringListMatcher(GET_OSTYPE, osTypes);
        return vmList.stream().filter(stringListMatcher).collect(Collectors.toList());
    }
}
