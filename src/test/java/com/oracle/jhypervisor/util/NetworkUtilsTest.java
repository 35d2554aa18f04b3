/*
 * Checks NetworkUtils' subnet test and address helpers, and the OVMUtils versions that work on
 * IPAddress objects. isInSubnet takes the mask either as a prefix length from 0 to 32 or in dotted
 * form, and answers false instead of throwing for input it cannot parse. The helpers walk the list
 * in order and skip entries that do not resolve.
 */
package com.oracle.jhypervisor.util;

import com.oracle.jhypervisor.ovm.search.OVMUtils;
import com.oracle.ovm.mgr.ws.model.IPAddress;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class NetworkUtilsTest {

    /**
     * The first entry cannot be parsed, so the first valid address is the second one.
     */
    private static final List<String> ADDRESSES = Arrays.asList("[not-an-ip]", "192.0.2.5", "198.51.100.200");

    @Test
    public void isInSubnetTakesPrefixOrDottedMask() throws Exception {
        InetAddress address = InetAddress.getByName("198.51.100.200");
        assertTrue(NetworkUtils.isInSubnet(address, "198.51.100.0", "24"));
        assertTrue(NetworkUtils.isInSubnet(address, "198.51.100.77", "255.255.255.0"));
        // With /25 the range splits at 128, so .200 falls in the .128 half and not in the .0 half
        // below.
        assertTrue(NetworkUtils.isInSubnet(address, "198.51.100.128", "25"));
        assertFalse(NetworkUtils.isInSubnet(address, "198.51.100.0", "25"));
        assertTrue(NetworkUtils.isInSubnet(address, "198.51.100.200", "32"));
        assertFalse(NetworkUtils.isInSubnet(address, "203.0.113.0", "255.255.255.0"));
        // Prefix 0 compares no bits, so any address is inside.
        assertTrue(NetworkUtils.isInSubnet(address, "203.0.113.0", "0"));
        // Prefix 1 compares only the top bit. 198 and 192 both have it set, but 127 does not.
        assertTrue(NetworkUtils.isInSubnet(address, "192.0.2.0", "1"));
        assertFalse(NetworkUtils.isInSubnet(InetAddress.getByName("127.0.0.1"), "192.0.2.0", "1"));
    }

    @Test
    public void isInSubnetRejectsOutOfRangeAndUnparsableInput() throws Exception {
        InetAddress address = InetAddress.getByName("198.51.100.200");
        // Prefixes outside 0 to 32 give false, as do an unparsable mask or subnet.
        assertFalse(NetworkUtils.isInSubnet(address, "198.51.100.0", "33"));
        assertFalse(NetworkUtils.isInSubnet(address, "198.51.100.0", "-1"));
        assertFalse(NetworkUtils.isInSubnet(address, "198.51.100.0", "[bad-mask]"));
        assertFalse(NetworkUtils.isInSubnet(address, "[bad-subnet]", "24"));
    }

    @Test
    public void addressHelpersSkipUnresolvableEntries() throws Exception {
        assertEquals(InetAddress.getByName("192.0.2.5"), NetworkUtils.getFirstValidAddress(ADDRESSES));
        // The subnet helper returns the first entry inside the subnet, skipping the unparsable one
        // and 192.0.2.5.
        assertEquals(InetAddress.getByName("198.51.100.200"), NetworkUtils.findAddressBySubnet(ADDRESSES, "198.51.100.0", "24"));
        assertNull(NetworkUtils.findAddressBySubnet(ADDRESSES, "203.0.113.0", "24"));
        assertNull(NetworkUtils.getFirstValidAddress(Collections.singletonList("[not-an-ip]")));

        List<IPAddress> ovmAddresses = Arrays.asList(new IPAddress("[not-an-ip]"), new IPAddress("192.0.2.5"),
                new IPAddress("198.51.100.200"));
        assertEquals(InetAddress.getByName("192.0.2.5"), OVMUtils.getFirstValidAddress(ovmAddresses));
        assertEquals(InetAddress.getByName("198.51.100.200"), OVMUtils.findAddressBySubnet(ovmAddresses, "198.51.100.0", "255.255.255.0"));
        // A bad mask gives null through the OVM helper instead of an exception.
        assertNull(OVMUtils.findAddressBySubnet(ovmAddresses, "198.51.100.0", "[bad-mask]"));
        // An empty list gives null.
        assertNull(OVMUtils.getFirstValidAddress(Collections.<IPAddress>emptyList()));
    }
}
