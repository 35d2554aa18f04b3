/*
 * Holds a snapshot of a VirtualBox machine. The constructor reads the name, description, id, OS
 * type, state, groups and guest IP properties once, so later changes to the machine are not
 * reflected here. getProperty maps the PROP_ constants to these captured fields and returns null
 * for any other key. isRunning compares the captured state with Running.
 */
package com.oracle.jhypervisor.vbox;

import com.oracle.jhypervisor.VirtualMachine;

import java.util.ArrayList;
import java.util.List;

import org.virtualbox_5_0.Holder;
import org.virtualbox_5_0.IMachine;
import org.virtualbox_5_0.MachineState;

public class VBoxVirtualMachine implements VirtualMachine {

    public static final String PROP_ID = "ID";
    public static final String PROP_GUESTIPADDRESSES = "GUESTIPADDRESSES";
    public static final String PROP_DESCRIPTION = "DESCRIPTION";
    public static final String PROP_OSTYPE = "OSTYPE";
    public static final String PROP_GROUPS = "GROUPS";

    // VBox guest property pattern for IP addresses
    public static final String PROP_ENUMGUESTPROPERTIES = "/VirtualBox/GuestInfo/Net/*/V4/IP";

    private final String name;
    private final String description;
    private final String id;
    private final String os;
    private final MachineState state;
    private final List<String> ipAddrList;
    private final List<String> groupsList;

    /**
     * Package-private, so instances are created only inside this package, as the connection's
     * findVMs does.
     */
    VBoxVirtualMachine(IMachine vm) {
        this.name = vm.getName();
        this.description = vm.getDescription();
        this.id = vm.getId();
        this.os = vm.getOSTypeId();
        this.state = vm.getState();
        this.groupsList = vm.getGroups();
        ipAddrList = new ArrayList<>();
        Holder<List<String>> namesHolder = new Holder<>();
        Holder<List<String>> valuesHolder = new Holder<>();
        // The pattern's wildcard matches every network index. Only the values holder is read
        // afterwards; the names holder and the two other fresh holders are ignored.
        vm.enumerateGuestProperties(PROP_ENUMGUESTPROPERTIES,
                namesHolder, valuesHolder, new Holder<>(), new Holder<>());
        // Each value is the address string of one matching guest property, copied in enumeration
        // order into this object's own list.
        List<String> valuesList = valuesHolder.value;
        for(String ip : valuesList) {
            ipAddrList.add(ip);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isRunning() {
        // Any other state, such as Paused, counts as not running.
        return state == MachineState.Running;
    }

    private String getDescription() {
        return description;
    }

    private String getOSTypeId() {
        return os;
    }

    private List<String> getGroups() {
        return groupsList;
    }

    private List<String> getIPAddresses() {
        return ipAddrList;
    }

    @Override
    public Object getProperty(final String key) {
        // A null key throws NullPointerException here, because a switch on a null String fails
        // before any case is checked.
        switch(key) {
            case PROP_ID:
                return getId();
            case PROP_GUESTIPADDRESSES:
                return getIPAddresses();
            case PROP_DESCRIPTION:
                return getDescription();
            case PROP_OSTYPE:
                return getOSTypeId();
            case PROP_GROUPS:
                return getGroups();
        }
        return null;
    }

    @Override
    public String toString() {
        // The running flag shown comes from the state captured at construction.
        return "VBox VM "+getName()+" [id="+getId()+" running?"+isRunning()+"]";
    }

}
