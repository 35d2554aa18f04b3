/*
 * Narrows a VM list by name, fetching every VM from the manager first when given null.
 */
package com.oracle.jhypervisor.ovm.search.filters;

import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.ovm.OVMHypervisorConnection;
import com.oracle.ovm.mgr.ws.model.Vm;
import com.oracle.ovm.mgr.ws.model.WsException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VMNameFilter implements SearchFilter<Vm,Vm> {
    private static final Logger LOG = Logger.getLogger(VMNameFilter.class.getName());

    @Override
    public List<Vm> evaluate(List<Vm> vms, List<String> names, OVMHypervisorConnection connection) throws HypervisorException {
        // A null list means no earlier stage ran; a manager failure is logged and rethrown as
        // HypervisorException, while an empty list is filtered as is and yields an empty result.
        if (vms == null) {
            try {
                vms = connection.getOVMClient().vmGetAll();
            } catch (WsException e) {
                LOG.log(Level.WARNING, "Failed to get all VMs from {0} : {1}", new Object[]{connection, e});
                throw new HypervisorException("Failed to get all VMs", e);
            }
        }
        ObjectNameFilter<Vm> nameFilter = new ObjectNameFilter<>();
        return nameFilter.evaluate(vms, names, connection);
    }

}
