package com.oracle.jhypervisor.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Miscellaneous network related utilities
 */
public class NetworkUtils {

    private static final Logger LOG = Logger.getLogger(NetworkUtils.class.getName());

    /**
     * Test if a given IP address belongs to a subnet
     * given a subnet address and a subnet mask.
     */
    public static boolean isInSubnet(InetAddress address, String subnet, String netmask) {
        int subnetMask;
        int subnetInt;
        try {
            // The netmask is first read as a prefix length such as "24". Anything that is not an
            // integer is parsed as a dotted mask instead.
            subnetMask = Integer.parseInt(netmask);
            if(subnetMask < 0 || subnetMask > 32) {
                return false;
            }
            // A zero-length prefix matches every address
            if(subnetMask == 0) {
                return true;
            }
            // For prefix 24: 1 << 8 = 256, minus 1 gives 0xFF, inverted gives 0xFFFFFF00. Prefix 0
            // must return before this line, because Java masks shift counts to five bits, so 1 <<
            // 32 is 1 and the mask would come out as all ones.
            subnetMask = ~((1 << (32 - subnetMask)) - 1);
        }
        catch(NumberFormatException nfe) {
            try {
                subnetMask = ipAddressToInt(InetAddress.getByName(netmask));
            }
            catch(UnknownHostException ex2) {
                LOG.log(Level.FINE,"Invalid subnet netmask {0}",netmask);
                return false;
            }
        }
        try {
            subnetInt = ipAddressToInt(InetAddress.getByName(subnet));
        }
        catch(UnknownHostException uh) {
            LOG.log(Level.FINE,"Invalid subnet address {0}",subnet);
            return false;
        }
        // Only the network bits are compared. Host bits on either side are ignored.
        return (subnetInt & subnetMask) == (ipAddressToInt(address) & subnetMask);
    }

    private static int ipAddressToInt(InetAddress address) {
        byte[] bytes = address.getAddress();

        // Java bytes are signed, so each lower byte is masked with 0xff to stop sign extension.
        // For example, 192 is stored as -64, and & 0xff restores 192. The top byte needs no mask
        // because shifting by 24 pushes its extended bits out.
        return bytes[0] << 24
                | (bytes[1] & 0xff) << 16
                | (bytes[2] & 0xff) << 8
                | (bytes[3] & 0xff);
    }

    /**
     * Return the first resolvable address from the list of addresses
     * @param ipAddrs List of IP addresses
     * @return first address from the list that resolves, null if none
     */
    public static InetAddress getFirstValidAddress(List<String> ipAddrs) {
        // Entries are tried in list order and unresolvable ones are skipped. An empty list, or one
        // with no resolvable entry, returns null.
        for(String ipAddr : ipAddrs) {
            InetAddress ia;
            try {
                ia = InetAddress.getByName(ipAddr);
            }
            catch (UnknownHostException ex) {
                LOG.log(Level.FINE, "Unable to get address for {0} : {1}", new Object [] { ipAddr, ex });
                continue;
            }
            LOG.log(Level.FINE, "Found IP address {0} for VM", new Object[] { ia });
            return ia;
        }
        return null;
    }

    /**
     * Finds the IP address in a given subnet given a list of addresses
     * @param ipAddrs List of IP addresses
     * @param subnet Subnet
     * @param netmask Netmask
     * @return Address if found, null otherwise.
     */
    public static InetAddress findAddressBySubnet(List<String> ipAddrs, String subnet, String netmask) {
        // Returns the first resolvable entry, in list order, that lies in the subnet. An
        // unparsable subnet or netmask makes every entry miss, so the result is null.
        for(String ipAddr : ipAddrs) {
            InetAddress ia;
            try {
                ia = InetAddress.getByName(ipAddr);
            }
            catch (UnknownHostException ex) {
                LOG.log(Level.FINE, "Unknown host for address {0} : {1}",
                        new Object [] { ipAddr, ex });
                continue;
            }
            if(isInSubnet(ia,subnet,netmask)) {
                LOG.log(Level.FINEST,"IP address {0} is in subnet {1}/{2}",
                        new Object[] {ia, subnet, netmask});
                return ia;
            }
            LOG.log(Level.FINEST,"IP address {0} is not in subnet {1}/{2}, ignoring",
                    new Object[] {ia, subnet, netmask});
        }
        LOG.log(Level.FINE,"No matching address found");
        return null;
    }

}
