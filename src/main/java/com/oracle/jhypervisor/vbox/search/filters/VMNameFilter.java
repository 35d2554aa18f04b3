/*
 * Narrows a machine list to the machines whose names pass the search patterns. When no list is
 * given, it loads every machine from the connection.
 */
package com.oracle.jhypervisor.vbox.search.filters;

import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.util.ListMatcher;
import com.oracle.jhypervisor.vbox.VBoxHypervisorConnection;

import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.virtualbox_5_0.IMachine;
import org.virtualbox_5_0.VBoxException;

public class VMNameFilter implements SearchFilter<IMachine, IMachine> {

    private static final Logger LOG = Logger.getLogger(VMNameFilter.class.getName());
    /**
     * Extracts the string that the patterns are tested against; it holds no state, so a single
     * shared instance serves every call.
     */
    private static final Function<IMachine, String> GET_VMNAME = m -> m.getName();

    @Override
    public List<IMachine> evaluate(List<IMachine> inputs, List<String> searchParams, VBoxHypervisorConnection hvConnection)
            throws HypervisorException {

        // Null means no earlier filter ran; an empty list is kept as is and simply yields an empty
        // result.
        if (inputs == null) {
            try {
                inputs = hvConnection.getVBoxInterface().getMachines();
            } catch (VBoxException vboxEx) {
                LOG.log(Level.WARNING, "Failed to get all VMs from {0} : {1}", new Object[]{hvConnection, vboxEx});
                throw new HypervisorException("Failed to get all VMs", vboxEx);
            }
        }

        ListMatcher<IMachine> stringListMatcher = ListMatcher.getStringListMatcher(GET_VMNAME, searchParams);
        // Builds a new list in input order; the input list itself is not changed.
        List<IMachine> filteredList = inputs.stream()
                .filter(stringListMatcher)
                .collect(Collectors.toList());

        return filteredList;
    }

}
