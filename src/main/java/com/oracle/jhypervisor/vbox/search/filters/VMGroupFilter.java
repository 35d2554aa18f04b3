/*
 * Turns group-name patterns into the machines that belong to matching groups. Candidate group
 * names come from the inputs or, when inputs is null, from the connection. Names accepted by the
 * pattern matcher are collected, and the machines in those groups are then fetched in one call.
 * VBox errors are logged and rethrown as HypervisorException.
 */
package com.oracle.jhypervisor.vbox.search.filters;

import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.util.ListMatcher;
import com.oracle.jhypervisor.vbox.VBoxHypervisorConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.virtualbox_5_0.IMachine;
import org.virtualbox_5_0.VBoxException;

public class VMGroupFilter implements SearchFilter<String, IMachine> {

    private static final Logger LOG = Logger.getLogger(VMGroupFilter.class.getName());

    @Override
    public List<IMachine> evaluate(List<String> inputs, List<String> searchParams, VBoxHypervisorConnection hvConnection)
            throws HypervisorException {

        List<IMachine> results = new ArrayList<>();

        if (inputs == null) {
            try {
                inputs = hvConnection.getVBoxInterface().getMachineGroups();
            } catch (VBoxException vboxEx) {
                LOG.log(Level.WARNING, "Failed to get Machine Groups from {0} : {1}", new Object[]{hvConnection, vboxEx});
                throw new HypervisorException("Failed to get Machine Groups", vboxEx);
            }
        }

        // get groups names by checking the groups from input
        ListMatcher<String> listMatcher = new ListMatcher<>(new VBoxGroupNameMatcher(), searchParams);
        List<String> groups = inputs.stream().filter(listMatcher).collect(Collectors.toList());

        // When no group matched, this returns the empty list at once without asking the connection
        // for machines, so callers get an empty, non-null result.
        if(groups.isEmpty()){
            return results;
        }
        
        // Get the machines with the groups found above
        try {
            // Replaces the empty results list with whatever list the connection returns for the
            // matched groups.
            results = hvConnection.getVBoxInterface().getMachinesByGroups(groups);
        } catch (VBoxException vboxEx) {
            LOG.log(Level.WARNING, "Failed to get Machines by Groups from {0} : {1}", new Object[]{hvConnection, vboxEx});
            throw new HypervisorException("Failed to get Machines by Groups", vboxEx);
        }

        return results;

    }

}
