/*
 * Answers network-address lookups for one VM from a list of address strings, handing the list to
 * NetworkUtils. getNetworkAddress returns the first string that resolves, while
 * getNetworkAddressBySubnet returns the first one that resolves and also falls inside the given
 * subnet. Both return null, after a log line, when the list is null or nothing qualifies. The
 * console URL is stored and returned unchanged.
 */
package com.oracle.jhypervisor.util;

import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.RemoteAccessInfo;
import com.oracle.jhypervisor.VirtualMachine;

import java.net.InetAddress;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VMRemoteAccessInfo implements RemoteAccessInfo {

    private static final Logger LOG = Logger.getLogger(VMRemoteAccessInfo.class.getName());

    private final VirtualMachine vm;
    private final String consoleUrl;
    /**
     * May be null or empty, in which case both lookups return null without trying to resolve
     * anything.
     */
    private final List<String> ipAddrs;

    public VMRemoteAccessInfo(VirtualMachine vm, String consoleUrl, List<String> ipAddrs) {
        this.vm = vm;
        this.consoleUrl = consoleUrl;
        this.ipAddrs = ipAddrs;
    }

    @Override
    public InetAddress getNetworkAddress() throws HypervisorException {
        InetAddress address = null;
        if(ipAddrs != null) {
            address = NetworkUtils.getFirstValidAddress(ipAddrs);
            if(address != null) {
                LOG.log(Level.FINEST,"Found IP {0} for VM {1}",new Object[] {address, vm});
                return address;
            }
        }
        LOG.log(Level.FINE,"No IP address for VM {0}",new Object[]{vm});
        return address;
    }

    @Override
    public InetAddress getNetworkAddressBySubnet(String subnet, String netmask) {
        InetAddress address = null;
        if(ipAddrs != null) {
            // The netmask may be a prefix length such as "24" or a dotted mask; entries that fail
            // to resolve are skipped rather than ending the search.
            address = NetworkUtils.findAddressBySubnet(ipAddrs, subnet, netmask);
            if(address != null) {
                LOG.log(Level.FINEST,"Found IP {0} for VM {1}",new Object[] {address, vm});
                return address;
            }
        }
        LOG.log(Level.FINE,"No IP address for VM {0}",new Object[]{vm});
        return address;
    }

    @Override
    public String getConsoleUrl() {
        return consoleUrl;
    }

}
