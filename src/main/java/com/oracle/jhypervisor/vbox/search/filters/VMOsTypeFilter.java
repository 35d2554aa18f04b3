/*
 * Narrows a machine list to the machines whose OS text passes the search patterns. When the input
 * is null, it loads all machines from the connection.
 */
package com.oracle.jhypervisor.vbox.search.filters;

import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.util.ListMatcher;
import com.oracle.jhypervisor.vbox.VBoxHypervisorConnection;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.virtualbox_5_0.IMachine;
import org.virtualbox_5_0.VBoxException;

public class VMOsTypeFilter implements SearchFilter<IMachine, IMachine> {

    private static final Logger LOG = Logger.getLogger(VMOsTypeFilter.class.getName());

    @Override
    public List<IMachine> evaluate(List<IMachine> inputs, List<String> searchPattern, VBoxHypervisorConnection hvConnection)
            throws HypervisorException {

        // Null means no earlier filter ran, as when a search gives only OS-type patterns.
        if (inputs == null) {
            try {
                inputs = hvConnection.getVBoxInterface().getMachines();
            } catch (VBoxException vboxEx) {
                LOG.log(Level.WARNING, "Failed to get all VMs from {0} : {1}", new Object[]{hvConnection, vboxEx});
                throw new HypervisorException("Failed to find all VMs", vboxEx);
            }
        }

        // Patterns are tested against the OS description that VBoxOSTypeFinder returns, falling
        // back to the type id only when that lookup fails. A new finder is built for each call and
        // bound to this connection.
        ListMatcher<IMachine> stringListMatcher = ListMatcher.getStringListMatcher(new VBoxOSTypeFinder(hvConnection), searchPattern);
        List<IMachine> filteredList = inputs.stream()
                .filter(stringListMatcher)
                .collect(Collectors.toList());

        return filteredList;
    }

}
