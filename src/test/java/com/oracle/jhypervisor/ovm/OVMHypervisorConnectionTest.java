/*
 * Tests the OVM connection against a manager rebuilt before each test. It covers connection
 * errors, each search criterion alone and combined, VM properties, remote-access addresses and
 * console URL, lookups by id, and disconnect. Each test serves a new manager at the same URL,
 * replacing the previous inventory, and opens a new connection that the After method closes unless
 * the test has set the field to null. Results pass through Searches, so they compare as sorted
 * name sets.
 */
package com.oracle.jhypervisor.ovm;

import com.oracle.jhypervisor.HypervisorConnection;
import com.oracle.jhypervisor.HypervisorConnections;
import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.RemoteAccessInfo;
import com.oracle.jhypervisor.Searches;
import com.oracle.jhypervisor.VirtualMachine;
import com.oracle.jhypervisor.ovm.search.OVMUtils;
import com.oracle.ovm.mgr.ws.client.OvmManager;
import com.oracle.ovm.mgr.ws.model.ResourceGroup;
import com.oracle.ovm.mgr.ws.model.Server;
import com.oracle.ovm.mgr.ws.model.ServerPool;
import com.oracle.ovm.mgr.ws.model.VirtualNic;
import com.oracle.ovm.mgr.ws.model.Vm;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.oracle.jhypervisor.Searches.names;
import static com.oracle.jhypervisor.Searches.params;
import static org.junit.Assert.*;

public class OVMHypervisorConnectionTest {

    /**
     * The manager is served at this URL and connect uses it too, so the two must stay equal.
     */
    private static final String URL = "http://localhost:7002/ovm-test";

    /**
     * Kept so the tests can compare ids and properties with what the search returns.
     */
    private Vm a;
    /**
     * Kept because a NIC id is a kind of object that getObjectFromId rejects.
     */
    private VirtualNic nic;
    private OVMHypervisorConnection connection;

    /**
     * pool1 holds server1 (running a, stopped b), the stopped c and the template t; pool2 holds
     * server2 (running d). Tag web names a, d, t and pool2; tag misc names a NIC and c.
     */
    @Before
    public void serveAndConnect() throws HypervisorException {
        OvmManager manager = OvmManager.serve(URL, "admin", "secret");
        a = new Vm("a", "Oracle Linux 7", Vm.VmRunState.RUNNING);
        a.setDescription("front end");
        Vm b = new Vm("b", "Oracle Linux 7", Vm.VmRunState.STOPPED);
        Vm c = new Vm("c", "Microsoft Windows", Vm.VmRunState.STOPPED);
        Vm t = new Vm("t", "Oracle Linux 7", Vm.VmRunState.TEMPLATE);
        Vm d = new Vm("d", "Oracle Linux 6", Vm.VmRunState.RUNNING);
        // The first address cannot be parsed, so a's first valid address is 192.0.2.20.
        nic = new VirtualNic("nic0", "[not-an-ip]", "192.0.2.20");
        VirtualNic nic1 = new VirtualNic("nic1", "198.51.100.20");
        a.addVirtualNic(nic);
        a.addVirtualNic(nic1);
        Server server1 = new Server("server1");
        server1.addVm(a);
        server1.addVm(b);
        Server server2 = new Server("server2");
        server2.addVm(d);
        ServerPool pool1 = new ServerPool("pool1");
        pool1.addServer(server1);
        // c is in pool1 but on no server, so pool searches reach it and server searches do not.
        Arrays.asList(a, b, c, t).forEach(pool1::addVm);
        ServerPool pool2 = new ServerPool("pool2");
        pool2.addServer(server2);
        pool2.addVm(d);
        ResourceGroup web = new ResourceGroup("web");
        // Tagging pool2 lets a tag search feed the pool step. t is tagged too but stays out
        // because it is a template.
        Arrays.asList(a, d, t, pool2).forEach(web::addResource);
        ResourceGroup misc = new ResourceGroup("misc");
        misc.addResource(nic);
        misc.addResource(c);
        // The lookups answer only from this inventory, so anything a search must reach through an
        // id has to be added here.
        manager.add(a, b, c, t, d, nic, nic1, server1, server2, pool1, pool2, web, misc);
        connection = (OVMHypervisorConnection) HypervisorConnections.OVM.create();
        connection.connect(URL, "admin", "secret".toCharArray());
    }

    @After
    public void disconnect() throws HypervisorException {
        // Tests that disconnect on their own set the field to null, so this method does not
        // disconnect a second time, which throws.
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Test
    public void connectReportsInvalidUrlMissingManagerAndFailedAuthentication() throws HypervisorException {
        // Each case fails at a different stage: parsing the URL, initialising against a URL with
        // no manager served, and logging in with a wrong password.
        assertConnectFails("not a url", "admin", "Invalid OVM URL");
        assertConnectFails("http://localhost:7002/none", "admin", "Could not init connection to http://localhost:7002/none");
        assertConnectFails(URL, "admin", "Authenticating connection as admin failed");
    }

    private void assertConnectFails(String url, String user, String message) {
        // A separate connection is used so the shared one stays connected for the After method.
        HypervisorConnection other = new OVMHypervisorConnection(OVMHypervisorConnection.DEFAULT_WSIMPL, "JSON");
        HypervisorException ex = assertThrows(HypervisorException.class,
                () -> other.connect(url, user, "wrong".toCharArray()));
        assertEquals(message, ex.getMessage());
        // Each failure wraps the underlying error as its cause.
        assertNotNull(ex.getCause());
    }

    @Test
    public void noCriterionFindsEveryVmButTemplates() throws HypervisorException {
        // With no criteria, the search lists every VM except the template t.
        assertEquals(names("a", "b", "c", "d"), find(new HashMap<>()));
    }

    @Test
    public void tagsGiveTheirVmsAndFeedThePoolStep() throws HypervisorException {
        // The NIC in misc is of an unsupported kind and is dropped; the template in web too
        assertEquals(names("a", "c", "d"), find(params(HypervisorConnection.SEARCH_PARAM_GROUPS, "web", "misc")));
        Map<String, Object> params = params(HypervisorConnection.SEARCH_PARAM_GROUPS, "web");
        params.put(OVMHypervisorConnection.SEARCH_PARAM_SERVERPOOLS, Arrays.asList("pool.*"));
        // Only the tagged pool2 feeds the pool step, so pool1's b and c stay out; d, reached by tag
        // and through pool2, appears once
        assertEquals(names("a", "d"), find(params));
        // A tag that matches nothing gives an empty result, not every VM.
        assertEquals(names(), find(params(HypervisorConnection.SEARCH_PARAM_GROUPS, "nothing")));
    }

    @Test
    public void poolsAndServersLeadToTheirVms() throws HypervisorException {
        // pool1 holds a, b, c and t. The template is dropped, and c is reached even though it runs
        // on no server.
        assertEquals(names("a", "b", "c"), find(params(OVMHypervisorConnection.SEARCH_PARAM_SERVERPOOLS, "pool1")));
        // server2 runs only d.
        assertEquals(names("d"), find(params(OVMHypervisorConnection.SEARCH_PARAM_SERVERS, "server2")));
        Map<String, Object> params = params(OVMHypervisorConnection.SEARCH_PARAM_SERVERPOOLS, "pool1");
        params.put(OVMHypervisorConnection.SEARCH_PARAM_SERVERS, Arrays.asList("server.*"));
        // Pool then server: within pool1 only server1 matches "server.*", giving a and b. c is on
        // no server, so it drops out.
        assertEquals(names("a", "b"), find(params));
        params.put(OVMHypervisorConnection.SEARCH_PARAM_SERVERS, Arrays.asList("server2"));
        // server2 belongs to pool2, so combining it with pool1 gives nothing. The criteria narrow
        // the result and never widen it.
        assertEquals(names(), find(params));
    }

    @Test
    public void namesAndOsTypesNarrowTheList() throws HypervisorException {
        Map<String, Object> params = params(OVMHypervisorConnection.SEARCH_PARAM_SERVERPOOLS, "pool1");
        // OS types are regexes over the whole string, so c's "Microsoft Windows" drops out.
        params.put(HypervisorConnection.SEARCH_PARAM_OSTYPES, Arrays.asList("Oracle Linux.*"));
        assertEquals(names("a", "b"), find(params));
        // Names are trimmed before matching, so " b " finds b.
        params.put(HypervisorConnection.SEARCH_PARAM_NAMES, Arrays.asList(" b "));
        assertEquals(names("b"), find(params));
        // Without a pool criterion, the OS-type search covers every non-template VM, so d from
        // pool2 is included.
        assertEquals(names("a", "b", "d"), find(params(HypervisorConnection.SEARCH_PARAM_OSTYPES, "Oracle Linux.*")));
        // The template stays excluded even when it is named exactly.
        assertEquals(names(), find(params(HypervisorConnection.SEARCH_PARAM_NAMES, "t")));
    }

    @Test
    public void nonListParameterIsRejected() {
        Map<String, Object> params = new HashMap<>();
        // A bare String instead of a List makes findVMs throw.
        params.put(OVMHypervisorConnection.SEARCH_PARAM_SERVERS, "server1");
        HypervisorException ex = assertThrows(HypervisorException.class, () -> connection.findVMs(params));
        // The expected message ends with a space and must match exactly.
        assertEquals("OVM VM Search parameters invalid ", ex.getMessage());
    }

    @Test
    public void foundVmExposesItsProperties() throws HypervisorException {
        VirtualMachine vm = only("a");
        assertEquals("a", vm.getName());
        // getId gives the string value of the Id, while PROP_ID gives the Id object itself.
        assertEquals(a.getId().getValue(), vm.getId());
        assertTrue(vm.isRunning());
        assertSame(a.getId(), vm.getProperty(OVMVirtualMachine.PROP_ID));
        // The NIC ids are exposed as the VM holds them.
        assertEquals(a.getVirtualNicIds(), vm.getProperty(OVMVirtualMachine.PROP_VIRTUALNICIDS));
        assertEquals("front end", vm.getProperty(OVMVirtualMachine.PROP_DESCRIPTION));
        assertEquals("Oracle Linux 7", vm.getProperty(OVMVirtualMachine.PROP_OSTYPE));
        assertFalse(only("b").isRunning());
    }

    @Test
    public void remoteAccessInfoGivesConsoleAndNicAddresses() throws Exception {
        RemoteAccessInfo info = connection.getRemoteAccessInfo(only("a"));
        // The console URL is the manager URL, then "/console/", then the VM's id value.
        assertEquals(URL + "/console/" + a.getId().getValue(), info.getConsoleUrl());
        // The first valid address across a's NICs, after skipping the unparsable one.
        assertEquals(InetAddress.getByName("192.0.2.20"), info.getNetworkAddress());
        // A dotted mask works as well as a prefix length, and the search reaches the second NIC.
        assertEquals(InetAddress.getByName("198.51.100.20"), info.getNetworkAddressBySubnet("198.51.100.0", "255.255.255.0"));
        assertNull(info.getNetworkAddressBySubnet("203.0.113.0", "24"));
        // b has no NICs, so it has no network address but still gets a console URL.
        RemoteAccessInfo noNics = connection.getRemoteAccessInfo(only("b"));
        assertNull(noNics.getNetworkAddress());
        assertNotNull(noNics.getConsoleUrl());
    }

    @Test
    public void objectsAreFoundByIdOfSupportedKindsOnly() throws Exception {
        // For a VM id, the very object held by the manager comes back, not a copy. A NIC id throws
        // instead.
        assertSame(a, OVMUtils.getObjectFromId(connection, a.getId()));
        HypervisorException ex = assertThrows(HypervisorException.class,
                () -> OVMUtils.getObjectFromId(connection, nic.getId()));
        assertTrue(ex.getMessage().startsWith("Unexpected OVM object id"));
    }

    @Test
    public void disconnectClearsTheUrlAndASecondOneFails() throws HypervisorException {
        // toString shows the URL while connected and null after disconnect.
        assertEquals("OVMHypervisorConnection url=" + URL, connection.toString());
        connection.disconnect();
        assertEquals("OVMHypervisorConnection url=null", connection.toString());
        HypervisorConnection closed = connection;
        // Setting the field to null stops the After method from disconnecting a third time.
        connection = null;
        HypervisorException ex = assertThrows(HypervisorException.class, closed::disconnect);
        assertEquals("Failed to disconnect from OVM", ex.getMessage());
    }

    private VirtualMachine only(String name) throws HypervisorException {
        return Searches.only(connection, name);
    }

    private Set<String> find(Map<String, Object> params) throws HypervisorException {
        return Searches.find(connection, params);
    }
}
