/*
 * Helpers for the search filters: loading a manager object from its Id, splitting a mixed object
 * list by class, and choosing a VM address from its IP address list. The address helpers resolve
 * each entry in order and return the first that fits, or null when none does.
 */
package com.oracle.jhypervisor.ovm.search;

import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.ovm.OVMHypervisorConnection;
import com.oracle.jhypervisor.util.NetworkUtils;
import com.oracle.ovm.mgr.ws.model.BaseObject;
import com.oracle.ovm.mgr.ws.model.IPAddress;
import com.oracle.ovm.mgr.ws.model.Id;
import com.oracle.ovm.mgr.ws.model.Server;
import com.oracle.ovm.mgr.ws.model.ServerPool;
import com.oracle.ovm.mgr.ws.model.Vm;
import com.oracle.ovm.mgr.ws.model.WsException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OVMUtils {
    private static final Logger LOG = Logger.getLogger(OVMUtils.class.getName());

    /**
     * Dispatches on the exact class of the Id type, so only Vm, Server and ServerPool load; any
     * other type is logged and thrown as HypervisorException, which the tag filter catches to skip
     * that id.
     */
    public static BaseObject getObjectFromId(OVMHypervisorConnection connection, Id id) throws HypervisorException, WsException {
        if (id.getType() == Vm.class) {
            return connection.getOVMClient().vmGetById(id);
        } else if (id.getType() == Server.class) {
            return connection.getOVMClient().serverGetById(id);
        } else if (id.getType() == ServerPool.class) {
            return connection.getOVMClient().serverPoolGetById(id);
        } else {
            LOG.log(Level.WARNING, "Unexpected OVM Id type {0}", id);
            throw new HypervisorException("Unexpected OVM object id " + id);
        }
    }

    /**
     * Keeps input order and skips items of other classes by catching the cast failure; a null item
     * casts without error and so is kept in every result.
     */
    public static <T> List<T> getTypesFromLists(List<BaseObject> objects, Class<T> tClass) {
        final List<T> cast = new ArrayList<>();
        objects.forEach(item -> {
            try {
                cast.add(tClass.cast(item));
            } catch(ClassCastException e) {
                // not of the requested type, skip it
            }
        });
        return cast;
    }

    /**
     * Returns the first entry InetAddress.getByName resolves, skipping failures; an empty list or
     * all failures give null.
     */
    public static InetAddress getFirstValidAddress(List<IPAddress> ipaddresses) {
        for(IPAddress ipaddress : ipaddresses) {
            InetAddress resolvedVmIpAddress;
            try {
                resolvedVmIpAddress = InetAddress.getByName(ipaddress.getAddress());
            } catch(UnknownHostException e) {
                LOG.log(Level.FINE, "Unable to get address for {0} : {1}", new Object[] {ipaddress.getAddress(), e});
                continue;
            }
            LOG.log(Level.FINE, "Found IP address {0} for VM", new Object[] {resolvedVmIpAddress});
            return resolvedVmIpAddress;
        }
        return null;
    }

    /**
     * Like getFirstValidAddress but also requires NetworkUtils.isInSubnet to accept the address
     * for the given address and mask; out-of-subnet and unresolvable entries are skipped, and null
     * is returned if none match.
     */
    public static InetAddress findAddressBySubnet(List<IPAddress> ipaddresses, String provisionAddress, String provisionNetMask) {
        for(IPAddress address : ipaddresses) {
            InetAddress resolvedVmIpAddress;
            try {
                resolvedVmIpAddress = InetAddress.getByName(address.getAddress());
            } catch(UnknownHostException e) {
                LOG.log(Level.FINE, "Unknown host for address {0} : {1}", new Object[] {address.getAddress(), e});
                continue;
            }
            if(NetworkUtils.isInSubnet(resolvedVmIpAddress, provisionAddress, provisionNetMask)) {
                LOG.log(Level.FINEST, "IP address {0} is in subnet {1}/{2}",new Object[] {resolvedVmIpAddress, provisionAddress, provisionNetMask});
                return resolvedVmIpAddress;
            } else {
                LOG.log(Level.FINEST, "IP address {0} is not in subnet {1}/{2}, ignoring",new Object[] {resolvedVmIpAddress, provisionAddress, provisionNetMask});
            }
        }
        LOG.log(Level.FINE, "No matching address found");
        return null;
    }

}
