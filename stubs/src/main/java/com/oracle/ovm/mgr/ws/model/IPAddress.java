package com.oracle.ovm.mgr.ws.model;

/**
 * Stand-in for the Oracle VM Manager web-service client API: one address of a virtual NIC.
 */
public class IPAddress {

    private final String address;

    public IPAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
