/*
 * Adapts one VirtualBox web-service manager to the hypervisor connection interface. The manager is
 * created in the constructor and shared by connect, disconnect and getVBoxInterface. findVMs
 * builds a search controller from the parameters, passes it this connection, then wraps each
 * distinct machine found in a VBoxVirtualMachine. Remote access info is built from the IP list
 * that the wrapped VM read when it was constructed. startVM and stopVM only log a warning.
 */
package com.oracle.jhypervisor.vbox;

import com.oracle.jhypervisor.HypervisorConnection;
import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.RemoteAccessInfo;
import com.oracle.jhypervisor.VirtualMachine;
import com.oracle.jhypervisor.util.VMRemoteAccessInfo;
import com.oracle.jhypervisor.vbox.search.VBoxSearchController;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.virtualbox_5_0.IMachine;
import org.virtualbox_5_0.IVirtualBox;
import org.virtualbox_5_0.VBoxException;
import org.virtualbox_5_0.VirtualBoxManager;

/**
 * Hypervisor connection implementation for Virtualbox using
 * Virtualbox webservice. 
 */
public class VBoxHypervisorConnection implements HypervisorConnection {

    private static final Logger LOG = Logger.getLogger(VBoxHypervisorConnection.class.getName());

    private final VirtualBoxManager vboxMgr;

    /**
     * No connection exists yet; connect must be called with a URL and credentials.
     */
    public VBoxHypervisorConnection() throws HypervisorException {
        LOG.log(Level.FINEST,"Creating new VirtualBox Manager");
        vboxMgr = VirtualBoxManager.createInstance(null);
    }

    @Override
    public void connect(String url, String username, char[] password) throws HypervisorException {
        // Only the syntax is checked and the URL object is discarded, so a malformed URL fails
        // with HypervisorException before any network attempt.
        try {
            // Validate the URL before connecting
            new URL(url);
        }
        catch(MalformedURLException ex) {
            LOG.log(Level.WARNING, "Invalid VirtualBox URL {0}", url);
            throw new HypervisorException("Invalid VirtualBox URL", ex);
        }
        LOG.log(Level.FINEST,"Connecting to VirtualBox {0} as {1}",
                new Object[]{url, username});
        // The manager takes the password as a String; a null array stays null rather than becoming
        // an empty string.
        String passwordStr = password != null ? new String(password) : null;
        try {
            vboxMgr.connect(url, username, passwordStr);
        }
        catch (VBoxException vbe) {
            // Every VBoxException from connect is reported as an authentication failure, with the
            // original kept as the cause.
            LOG.log(Level.WARNING,"Authentication to VirtualBox as {0} failed",username);
            throw new HypervisorException("Authenticating connection as "+username+" failed", vbe);
        }
        LOG.log(Level.FINEST,"Connected to VirtualBox {0} as {1}",new Object[]{url,username});
    }

    @Override
    public List<VirtualMachine> findVMs(Map<String, Object> params) throws HypervisorException {
        LOG.log(Level.FINEST,"Finding VMs for params {0}",params);
        List<IMachine> machineList;
        long startTime = System.currentTimeMillis();
        try {
            machineList = new VBoxSearchController(params).search(this);
        }
        catch(Exception ae) {
            LOG.log(Level.WARNING,"VirtualBox VM Search parameters invalid {0}",params);
            throw new HypervisorException("VirtualBox VM Search parameters invalid ", ae);
        }
        long elapsed = System.currentTimeMillis() - startTime;
        LOG.log(Level.FINEST,"Took {0}ms to find VMs for params {1} : {2}",new Object[] {elapsed, params,machineList});
        // In order to filter duplicate entries in search
        Set<IMachine> imSet = machineList.stream().collect(Collectors.toSet());
        // The set collapses machines that are equal under IMachine equality, so the returned list
        // is not guaranteed to follow search order. Each VBoxVirtualMachine queries its machine
        // once while being built, so the list is a snapshot taken at this moment.
        return imSet.stream()
                .map(im -> new VBoxVirtualMachine(im))
                .collect(Collectors.toList());
    }

    @Override
    public void startVM(VirtualMachine vm) throws HypervisorException {
        LOG.log(Level.WARNING,"Unsupported method startVM() called, ignoring");
    }

    @Override
    public void stopVM(VirtualMachine vm) throws HypervisorException {
        LOG.log(Level.WARNING,"Unsupported method stopVM() called, ignoring");
    }

    @Override
    public RemoteAccessInfo getRemoteAccessInfo(VirtualMachine vm) throws HypervisorException {
        // No console URL is provided for VirtualBox VMs; the IP addresses
        // come from the guest properties /VirtualBox/GuestInfo/Net/*/V4/IP
        List<String> ips = (List<String>) vm.getProperty(VBoxVirtualMachine.PROP_GUESTIPADDRESSES);
        // A null or empty list still produces an access object; its address lookups then return
        // null.
        if(ips == null || ips.isEmpty()) {
            LOG.log(Level.FINE,"No IP Addresses available for {0}",vm);
        }
        // The console URL is always null for VirtualBox VMs.
        return new VMRemoteAccessInfo(vm, null, ips);
    }

    @Override
    public void disconnect() throws HypervisorException {
        try {
            LOG.log(Level.FINEST,"Disconnecting from VirtualBox {0}",this);
            vboxMgr.disconnect();
            LOG.log(Level.FINE,"Disconnected from VirtualBox {0}",this);
        }
        catch (VBoxException ex) {
            LOG.log(Level.WARNING,"Failed to disconnect from {0} : {1}",new Object[]{this, ex});
            throw new HypervisorException("Failed to disconnect from VirtualBox",ex);
        }
    }

    /**
     * Exposes the shared manager's VirtualBox interface to code outside this class.
     */
    public IVirtualBox getVBoxInterface() {
        return vboxMgr.getVBox();
    }

}
