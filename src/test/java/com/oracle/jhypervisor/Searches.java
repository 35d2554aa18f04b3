/*
 * Lets the connection tests search with a map of criteria and compare the results as sorted name
 * sets. params builds the List-valued map that findVMs requires. only searches by name and asserts
 * a single hit. find collapses the results into a TreeSet after asserting that no VM came back
 * twice.
 */
package com.oracle.jhypervisor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/**
 * Search helpers shared by the connection tests.
 */
public final class Searches {

    private Searches() {
    }

    /**
     * Fails the test unless the name search yields exactly one VM. Names are matched as regexes,
     * so a name that also matches other VMs fails here.
     */
    public static VirtualMachine only(HypervisorConnection connection, String name) throws HypervisorException {
        List<VirtualMachine> vms = connection.findVMs(params(HypervisorConnection.SEARCH_PARAM_NAMES, name));
        assertEquals(1, vms.size());
        return vms.get(0);
    }

    /**
     * The names of the VMs found, after checking that each VM appears once.
     */
    public static Set<String> find(HypervisorConnection connection, Map<String, Object> params) throws HypervisorException {
        List<VirtualMachine> vms = connection.findVMs(params);
        Set<String> found = vms.stream().map(VirtualMachine::getName).collect(Collectors.toCollection(TreeSet::new));
        // A repeated VM makes the set smaller than the list. For example, three results with one
        // repeat give a set of two, and the assertion fails.
        assertEquals("each VM appears once", vms.size(), found.size());
        return found;
    }

    public static Map<String, Object> params(String key, String... values) {
        Map<String, Object> params = new HashMap<>();
        // The values go in as a List because the connections reject a non-list value.
        params.put(key, Arrays.asList(values));
        return params;
    }

    public static Set<String> names(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }
}
