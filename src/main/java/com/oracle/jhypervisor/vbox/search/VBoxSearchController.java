/*
 * Runs a VM search by chaining up to three filters (group, then name, then OS type), each
 * narrowing the machine list that the previous one returned. A filter is skipped when its pattern
 * list is null or empty, and if none runs, the full machine list is fetched instead.
 */
package com.oracle.jhypervisor.vbox.search;

import com.oracle.jhypervisor.HypervisorConnection;
import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.vbox.VBoxHypervisorConnection;
import com.oracle.jhypervisor.vbox.search.filters.VMGroupFilter;
import com.oracle.jhypervisor.vbox.search.filters.VMNameFilter;
import com.oracle.jhypervisor.vbox.search.filters.VMOsTypeFilter;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.virtualbox_5_0.IMachine;
import org.virtualbox_5_0.VBoxException;

public class VBoxSearchController {
    private static final Logger LOG = Logger.getLogger(VBoxSearchController.class.getName());
    private final List<String> groups;
    private final List<String> vms;
    private final List<String> oses;

    /**
     * Each map value must be a List or absent; a value of any other type fails the cast here with
     * a ClassCastException.
     */
    public VBoxSearchController(Map<String, Object> params) {
        this.groups = (List<String>) params.get(HypervisorConnection.SEARCH_PARAM_GROUPS);
        this.vms = (List<String>) params.get(HypervisorConnection.SEARCH_PARAM_NAMES);
        this.oses = (List<String>) params.get(HypervisorConnection.SEARCH_PARAM_OSTYPES);
    }

    public List<IMachine> search(VBoxHypervisorConnection hvConnection)
            throws HypervisorException {

        List<IMachine> vmList = null;
        if (isSearchByParamRequired(groups)) {
            VMGroupFilter groupFilter = new VMGroupFilter();
            // Group filtering works on group names, not machines, so it must run first and is
            // passed null to make it load every group itself.
            vmList = groupFilter.evaluate(null, groups, hvConnection);
        }

        if (isSearchByParamRequired(vms)) {
            VMNameFilter vmFilter = new VMNameFilter();
            vmList = vmFilter.evaluate(vmList, vms, hvConnection);
        }

        if (isSearchByParamRequired(oses)) {
            VMOsTypeFilter osTypeFilter = new VMOsTypeFilter();
            vmList = osTypeFilter.evaluate(vmList, oses, hvConnection);
        }

        // This is null only when no filter ran; a filter that matched nothing leaves an empty
        // list, which is returned as is rather than replaced by all machines.
        if (vmList == null) {
            try {
                vmList = hvConnection.getVBoxInterface().getMachines();
            } catch (VBoxException vboxEx) {
                LOG.log(Level.WARNING, "Failed to find all VMs from {0} : {1}", new Object[]{hvConnection, vboxEx});
                throw new HypervisorException("Failed to find all VMs", vboxEx);
            }
        }

        return vmList;

    }

    private boolean isSearchByParamRequired(List<String> params) {
        return params != null && !params.isEmpty();
    }
}
