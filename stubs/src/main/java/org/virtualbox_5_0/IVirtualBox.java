/*
 * Answers from local lists filled by its setup calls, with no request to a VirtualBox host through
 * the web service.
 */
package org.virtualbox_5_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the VirtualBox web service client API: an in-memory host and its inventory.
 * addMachine and addGuestOSType are this stand-in's own setup calls.
 */
public class IVirtualBox {

    private final List<IMachine> machines = new ArrayList<>();
    private final Map<String, IGuestOSType> guestOSTypes = new HashMap<>();

    public IMachine addMachine(String name, String osTypeId, MachineState state, String... groups) {
        IMachine machine = new IMachine(name, osTypeId, state, groups);
        machines.add(machine);
        return machine;
    }

    public void addGuestOSType(String id, String description) {
        guestOSTypes.put(id, new IGuestOSType(description));
    }

    public List<IMachine> getMachines() {
        return new ArrayList<>(machines);
    }

    public List<String> getMachineGroups() {
        LinkedHashSet<String> groups = new LinkedHashSet<>();
        machines.forEach(m -> groups.addAll(m.getGroups()));
        return new ArrayList<>(groups);
    }

    public List<IMachine> getMachinesByGroups(List<String> groups) {
        return machines.stream()
                .filter(m -> m.getGroups().stream().anyMatch(groups::contains))
                .collect(Collectors.toList());
    }

    public IGuestOSType getGuestOSType(String id) {
        IGuestOSType type = guestOSTypes.get(id);
        if (type == null) {
            throw new VBoxException("Unknown guest OS type " + id);
        }
        return type;
    }
}
