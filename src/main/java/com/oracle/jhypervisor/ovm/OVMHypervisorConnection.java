/*
 * Implements the hypervisor connection for an Oracle VM Manager web service through one
 * OvmWsClient, built in the constructor and shared by every method. Callers run connect first,
 * which parses the URL, initializes the client and logs in. They may then call findVMs, which
 * hands filtering to OVMSearchController and wraps the returned Vm models, or getRemoteAccessInfo,
 * which pairs a console URL with VNIC IP addresses. startVM and stopVM only log a warning, and
 * disconnect logs the client out and clears the recorded URL.
 */
package com.oracle.jhypervisor.ovm;

import com.oracle.jhypervisor.HypervisorConnection;
import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.RemoteAccessInfo;
import com.oracle.jhypervisor.VirtualMachine;
import com.oracle.jhypervisor.ovm.search.OVMSearchController;
import com.oracle.jhypervisor.util.VMRemoteAccessInfo;
import com.oracle.ovm.mgr.ws.client.OvmWsClient;
import com.oracle.ovm.mgr.ws.client.OvmWsClientFactory;
import com.oracle.ovm.mgr.ws.model.IPAddress;
import com.oracle.ovm.mgr.ws.model.Id;
import com.oracle.ovm.mgr.ws.model.VirtualNic;
import com.oracle.ovm.mgr.ws.model.Vm;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Interact with an Oracle VM Management Service
 */
public class OVMHypervisorConnection implements HypervisorConnection {

    private static final Logger LOG = Logger.getLogger(OVMHypervisorConnection.class.getName()); 

    /* Custom search options */
    public static final String SEARCH_PARAM_SERVERPOOLS = "jhv.ovm.search.serverpools";
    public static final String SEARCH_PARAM_SERVERS = "jhv.ovm.search.servers";
    public static final String DEFAULT_WSIMPL = "REST";
    public static final String DEFAULT_DIALECT = "XML";
    public static final String VM_OSTYPE_NONE = "None";
    /**
     * Created once per instance and reused by connect, search, remote-access lookups and
     * disconnect.
     */
    private final OvmWsClient ovmClient;
    /**
     * Set only after a successful initialize and reset to null by a successful logout; read only
     * by toString.
     */
    private URL ovmWsUrl = null;

    /**
     * Uses the REST client implementation with the XML dialect.
     */
    public OVMHypervisorConnection() throws HypervisorException {
        this(DEFAULT_WSIMPL, DEFAULT_DIALECT);
    }

    /**
     * The impl string selects the client implementation through OvmWsClientFactory; debug output
     * is switched off and the dialect is set before any connect.
     */
    public OVMHypervisorConnection(String impl, String dialect) {
        LOG.log(Level.FINEST, "Creating new OVM webservice client impl={0} dialect={1}", new Object[]{impl, dialect});
        this.ovmClient = OvmWsClientFactory.getOvmWsClient(impl);
        ovmClient.setDebug(false);
        ovmClient.setDialect(dialect);
    }

    /**
     * Parses the URL before touching the client, so a malformed string fails with
     * HypervisorException and no network call. Initialization must succeed before login runs; if
     * login fails, the client stays initialized and ovmWsUrl stays set.
     */
    @Override
    public void connect(String ovmWsUrlStr, String username, char[] password) throws HypervisorException {
        final URL ovmWsUrl;
        try {
            ovmWsUrl = new URL(ovmWsUrlStr);
        } catch (MalformedURLException mue) {
            LOG.log(Level.WARNING, "Invalid OVM URL {0}", ovmWsUrlStr);
            throw new HypervisorException("Invalid OVM URL", mue);
        }
        LOG.log(Level.FINEST, "Connecting to OVM {0} as {1}", new Object[]{ovmWsUrlStr, username});
        this.initOvmClient(ovmWsUrl);
        this.loginOvmClient(username, password);
        
        LOG.log(Level.FINEST, "Connected to OVM {0} as {1}", new Object[]{ovmWsUrlStr, username});
    }

    private void initOvmClient(URL ovmWsUrl) throws HypervisorException {
        LOG.log(Level.FINEST, "Initing OVM WS client to {0}", new Object[]{ovmWsUrl});
        try {
            ovmClient.initialize(ovmWsUrl);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Failed to init connection to {0} : {1}", new Object[]{ovmWsUrl, ex});
            throw new HypervisorException("Could not init connection to " + ovmWsUrl, ex);
        }
        // Recorded only after initialize returns, so a failed init keeps the previous value.
        this.ovmWsUrl = ovmWsUrl;
    }

    private void loginOvmClient(String username, char[] password) throws HypervisorException {
        LOG.log(Level.FINEST, "Trying to login OVM WS client as {0}", username);
        try {
            ovmClient.login(username, password, Locale.getDefault());
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Authentication to OVM as {0} failed", username);
            throw new HypervisorException("Authenticating connection as " + username + " failed", ex);
        }
    }

    /**
     * Builds a fresh OVMSearchController from the parameter map on every call and lets it query
     * through this connection; any exception from building or running the search becomes a
     * HypervisorException. The raw list then passes through a Set, so repeated Vm objects collapse
     * as Vm's equals and hashCode decide, and the order follows the set. Templates are dropped and
     * the rest are wrapped; for example, results A, A, T with T a template yield one wrapper for
     * A.
     */
    @Override
    public List<VirtualMachine> findVMs(Map<String, Object> parameters) throws HypervisorException {
        LOG.log(Level.FINEST, "Finding VMs for params {0}", parameters);
        long startTime = System.currentTimeMillis();
        List<Vm> result = null;
        try {
            OVMSearchController searchController = new OVMSearchController(parameters);
            result = searchController.search(this);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "OVM VM Search parameters invalid {0}", parameters);
            throw new HypervisorException("OVM VM Search parameters invalid ", ex);
        }
        long searchDuration = System.currentTimeMillis() - startTime;
        LOG.log(Level.FINEST, "Took {0}ms to find VMs for params {1} : {2}", new Object[]{searchDuration, parameters, result});
        return result.stream()
            .collect(Collectors.toSet())
            .stream()
            .filter(vm -> !vm.getVmRunState().equals(Vm.VmRunState.TEMPLATE))
            .map(vm -> new OVMVirtualMachine(vm))
            .collect(Collectors.toList());
    }

    /**
     * Logs a warning and returns; the VM is not contacted and no exception is thrown.
     */
    @Override
    public void startVM(VirtualMachine vm) throws HypervisorException {
        LOG.log(Level.WARNING, "Unsupported method startVM() called, ignoring");
    }

    /**
     * Like startVM, it logs a warning and returns without stopping anything.
     */
    @Override
    public void stopVM(VirtualMachine vm) throws HypervisorException {
        LOG.log(Level.WARNING, "Unsupported method stopVM() called, ignoring");
    }
  
    /**
     * Expects the VM's PROP_ID property to be an OVM Id, as OVMVirtualMachine supplies. A failed
     * console URL lookup aborts with HypervisorException, but a VM without VNICs still gets a
     * result.
     */
    @Override
    public RemoteAccessInfo getRemoteAccessInfo(VirtualMachine vm) throws HypervisorException {
        /* First, Grab console URL */
        String consoleUrl = null;
        try {
            consoleUrl = ovmClient.vmGetConsoleUrl((Id) vm.getProperty(OVMVirtualMachine.PROP_ID));
            LOG.log(Level.FINEST, "Console URL for {0} is {1}", new Object[]{vm, consoleUrl});
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Failed to get Console URL for {0} : {1}", new Object[]{vm, ex});
            throw new HypervisorException("Failed to get Console URL for " + vm.getName() + " failed", ex);
        }
        
        /* Next grab all VNICs attached to this VM */
        List<VirtualNic> vnics = null;
        // Raw list from the model, passed straight to the client; a null or empty list skips the
        // VNIC lookup and leaves vnics null.
        List vnicIds = (List) vm.getProperty(OVMVirtualMachine.PROP_VIRTUALNICIDS);
        if ((vnicIds == null) || vnicIds.isEmpty()) {
            LOG.log(Level.FINE, "No VNIC Ids available for {0}", vm);
        } else {
            try {
                vnics = ovmClient.virtualNicGetListById(vnicIds);
            } catch (Exception ex) {
                LOG.log(Level.WARNING, "Failed to get VNICS for {0} : {1}", new Object[]{vm, ex});
                throw new HypervisorException("Failed to get VNICS for " + vm.getName(), ex);
            }
        }
        
        /* Collect all IP addresses for all VNICs */
        List<String> vnicIpAddresses = null;
        // vnicIpAddresses stays null when no VNICs came back, but becomes an empty list when VNICs
        // exist without addresses, so VMRemoteAccessInfo can receive either.
        if ((vnics == null) || vnics.isEmpty()) {
            LOG.log(Level.FINE, "No VNICs found for {0}", vm);
        } else {
            vnicIpAddresses = this.getIPAddressesForVNICs(vnics);
        }
        return new VMRemoteAccessInfo(vm, consoleUrl, vnicIpAddresses);
    }
    
    /**
     * Flattens addresses in VNIC order, then address order within each VNIC; VNICs holding [a] and
     * [b, c] give [a, b, c]. VNICs with null or empty address lists add nothing.
     */
    private List<String> getIPAddressesForVNICs(List<VirtualNic> vnics) {
        final ArrayList<String> addrs = new ArrayList<>();
        vnics.forEach((vnic) -> {
            List<IPAddress> vnicIpAddresses = vnic.getIpAddresses();
            if ((vnicIpAddresses == null) || vnicIpAddresses.isEmpty()) {
                LOG.log(Level.FINE, "No IP addresses for VNIC {0}", vnic);
            } else {
                LOG.log(Level.FINE, "Found {0} IPs for nic {1}", new Object[]{vnicIpAddresses.size(), vnic});
                vnicIpAddresses.stream()
                    .map((addrObj) -> addrObj.getAddress())
                    .forEach((addr) -> addrs.add(addr));
            }
        });
        return addrs;
    }

    /**
     * Logs out through the client and clears ovmWsUrl only when logout succeeds; any failure is
     * rethrown as HypervisorException.
     */
    @Override
    public void disconnect() throws HypervisorException {
        try {
            LOG.log(Level.FINEST, "Disconnecting from {0}", this);
            ovmClient.logout();
            LOG.log(Level.FINE, "Disconnected from {0}", this);
            this.ovmWsUrl = null;
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Failed to disconnect from {0} : {1}", new Object[]{this, ex});
            throw new HypervisorException("Failed to disconnect from OVM", ex);
        }
    }
    
    /**
     * Returns the same client instance this connection uses.
     */
    public OvmWsClient getOVMClient() {
        return this.ovmClient;
    }

    @Override
    public String toString() {
        // Shows url=null before connect succeeds or after disconnect.
        return getClass().getSimpleName() + " url=" + ovmWsUrl;
    }
}
