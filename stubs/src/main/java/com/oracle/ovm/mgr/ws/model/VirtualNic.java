package com.oracle.ovm.mgr.ws.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Oracle VM Manager web-service client API: a VM's virtual NIC and its addresses.
 */
public class VirtualNic extends BaseObject {

    private final List<IPAddress> ipAddresses = new ArrayList<>();

    public VirtualNic(String name, String... addresses) {
        super(name);
        for (String address : addresses) {
            ipAddresses.add(new IPAddress(address));
        }
    }

    public List<IPAddress> getIpAddresses() {
        return ipAddresses;
    }
}
