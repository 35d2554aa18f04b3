/*
 * Tests the VirtualBox connection against a host served again before each test. web1 is running,
 * in group /dev, with two guest IPs. db1 is powered off and in /dev and /prod. win is paused, has
 * no group and uses an unregistered OS type. The tests cover connection errors, each search
 * criterion and their chaining, the exposed properties, remote-access info and disconnect. Results
 * pass through Searches as sorted name sets.
 */
package com.oracle.jhypervisor.vbox;

import com.oracle.jhypervisor.HypervisorConnection;
import com.oracle.jhypervisor.HypervisorConnections;
import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.RemoteAccessInfo;
import com.oracle.jhypervisor.Searches;
import com.oracle.jhypervisor.VirtualMachine;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.virtualbox_5_0.IMachine;
import org.virtualbox_5_0.IVirtualBox;
import org.virtualbox_5_0.MachineState;
import org.virtualbox_5_0.VirtualBoxManager;

import static com.oracle.jhypervisor.Searches.names;
import static com.oracle.jhypervisor.Searches.params;
import static org.junit.Assert.*;

public class VBoxHypervisorConnectionTest {

    private static final String URL = "http://localhost:18083/vbox-test";
    /**
     * Guest IPv4 addresses are read from this property, one per NIC index filled in by format.
     */
    private static final String IP_PROPERTY = "/VirtualBox/GuestInfo/Net/%d/V4/IP";

    /**
     * Kept so the tests can compare its id with what the search returns.
     */
    private IMachine web;
    private HypervisorConnection connection;

    @Before
    public void serveAndConnect() throws HypervisorException {
        IVirtualBox host = VirtualBoxManager.serve(URL, "vbox", "secret");
        // Registered types carry descriptions that OS-type searches match. Windows10 is never
        // registered, so win is matched by its type id.
        host.addGuestOSType("Ubuntu_64", "Ubuntu (64-bit)");
        host.addGuestOSType("Oracle_64", "Oracle Linux (64-bit)");
        web = host.addMachine("web1", "Ubuntu_64", MachineState.Running, "/dev")
                .setDescription("front end")
                .setGuestProperty(String.format(IP_PROPERTY, 0), "192.0.2.10")
                .setGuestProperty("/VirtualBox/GuestInfo/OS/Product", "Linux")
                .setGuestProperty(String.format(IP_PROPERTY, 1), "198.51.100.7");
        host.addMachine("db1", "Oracle_64", MachineState.PoweredOff, "/dev", "/prod");
        // win is given no group, and the group search treats it as being in the root group /.
        host.addMachine("win", "Windows10", MachineState.Paused);
        connection = HypervisorConnections.VBox.create();
        connection.connect(URL, "vbox", "secret".toCharArray());
    }

    @After
    public void disconnect() throws HypervisorException {
        // The disconnect test sets the field to null, so this does not disconnect a second time.
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Test
    public void connectReportsInvalidUrlAndFailedAuthentication() throws HypervisorException {
        // Here a URL with nothing served fails at authentication, not at an init step as on OVM.
        assertConnectFails("not a url", "vbox", "Invalid VirtualBox URL");
        assertConnectFails("http://localhost:18083/nothing-here", "vbox", "Authenticating connection as vbox failed");
        assertConnectFails(URL, "intruder", "Authenticating connection as intruder failed");
    }

    private void assertConnectFails(String url, String user, String message) throws HypervisorException {
        HypervisorConnection other = HypervisorConnections.VBox.create();
        HypervisorException ex = assertThrows(HypervisorException.class,
                () -> other.connect(url, user, "wrong".toCharArray()));
        assertEquals(message, ex.getMessage());
        assertNotNull(ex.getCause());
    }

    @Test
    public void emptyParametersFindEveryMachine() throws HypervisorException {
        // With empty parameters every machine is listed, whatever its state.
        assertEquals(names("db1", "web1", "win"), find(new HashMap<>()));
    }

    @Test
    public void groupsMatchExactWithOptionalSlashOrByRegex() throws HypervisorException {
        assertEquals(names("db1"), find(params(HypervisorConnection.SEARCH_PARAM_GROUPS, "/prod")));
        // db1 is in two matching groups and still appears once
        assertEquals(names("db1", "web1"), find(params(HypervisorConnection.SEARCH_PARAM_GROUPS, "dev")));
        // Patterns are whole-string regexes over each group path.
        assertEquals(names("db1", "web1"), find(params(HypervisorConnection.SEARCH_PARAM_GROUPS, "/d.*", "/p.*")));
        // A machine with no group matches the root group "/".
        assertEquals(names("win"), find(params(HypervisorConnection.SEARCH_PARAM_GROUPS, "/")));
        assertEquals(names(), find(params(HypervisorConnection.SEARCH_PARAM_GROUPS, "/qa")));
    }

    @Test
    public void namesMatchTrimmedOrByRegex() throws HypervisorException {
        // The name is trimmed before matching.
        assertEquals(names("web1"), find(params(HypervisorConnection.SEARCH_PARAM_NAMES, " web1 ")));
        assertEquals(names("db1", "web1"), find(params(HypervisorConnection.SEARCH_PARAM_NAMES, ".*1")));
        // "web" is not a whole-name match for "web1".
        assertEquals(names(), find(params(HypervisorConnection.SEARCH_PARAM_NAMES, "web")));
    }

    @Test
    public void osTypesMatchDescriptionOrFallBackToTypeId() throws HypervisorException {
        assertEquals(names("db1", "web1"), find(params(HypervisorConnection.SEARCH_PARAM_OSTYPES, ".*Linux.*", "Ubuntu.*")));
        // Ubuntu_64 has a description, so its type id is not matched.
        assertEquals(names(), find(params(HypervisorConnection.SEARCH_PARAM_OSTYPES, "Ubuntu_64")));
        // win's type has no registered description, so its type id is matched instead.
        assertEquals(names("win"), find(params(HypervisorConnection.SEARCH_PARAM_OSTYPES, "Windows10")));
    }

    @Test
    public void filtersChainAndAnEmptyStepIsNotWidened() throws HypervisorException {
        Map<String, Object> params = params(HypervisorConnection.SEARCH_PARAM_GROUPS, "/dev");
        params.put(HypervisorConnection.SEARCH_PARAM_NAMES, Arrays.asList("db1", "win"));
        // The criteria apply one after another: /dev keeps web1 and db1, then the names keep db1,
        // since win is not in /dev.
        assertEquals(names("db1"), find(params));
        params.put(HypervisorConnection.SEARCH_PARAM_OSTYPES, Collections.singletonList("Ubuntu.*"));
        // An OS type that fits only web1 empties the result, because web1 was already dropped by
        // the name step.
        assertEquals(names(), find(params));
        params.put(HypervisorConnection.SEARCH_PARAM_GROUPS, Collections.singletonList("/qa"));
        params.remove(HypervisorConnection.SEARCH_PARAM_NAMES);
        // When the group step finds nothing, later steps do not fall back to the whole list.
        assertEquals(names(), find(params));
    }

    @Test
    public void nonListParameterIsRejected() {
        Map<String, Object> params = new HashMap<>();
        params.put(HypervisorConnection.SEARCH_PARAM_NAMES, "web1");
        HypervisorException ex = assertThrows(HypervisorException.class, () -> connection.findVMs(params));
        // The expected message ends with a space and must match exactly.
        assertEquals("VirtualBox VM Search parameters invalid ", ex.getMessage());
    }

    @Test
    public void foundMachineExposesItsProperties() throws HypervisorException {
        VirtualMachine vm = only("web1");
        assertEquals("web1", vm.getName());
        // getId and PROP_ID give the same machine id here.
        assertEquals(web.getId(), vm.getId());
        assertTrue(vm.isRunning());
        assertEquals(web.getId(), vm.getProperty(VBoxVirtualMachine.PROP_ID));
        assertEquals("front end", vm.getProperty(VBoxVirtualMachine.PROP_DESCRIPTION));
        // PROP_OSTYPE is the type id, not its description.
        assertEquals("Ubuntu_64", vm.getProperty(VBoxVirtualMachine.PROP_OSTYPE));
        assertEquals(Collections.singletonList("/dev"), vm.getProperty(VBoxVirtualMachine.PROP_GROUPS));
        // Only the IP properties appear, in NIC index order.
        assertEquals(Arrays.asList("192.0.2.10", "198.51.100.7"), vm.getProperty(VBoxVirtualMachine.PROP_GUESTIPADDRESSES));
        assertNull(vm.getProperty("UNKNOWN"));
        // Paused and powered-off machines both count as not running.
        assertFalse(only("win").isRunning());
        assertFalse(only("db1").isRunning());
    }

    @Test
    public void remoteAccessInfoGivesGuestAddressesAndNoConsole() throws Exception {
        RemoteAccessInfo info = connection.getRemoteAccessInfo(only("web1"));
        assertEquals(InetAddress.getByName("192.0.2.10"), info.getNetworkAddress());
        assertEquals(InetAddress.getByName("198.51.100.7"), info.getNetworkAddressBySubnet("198.51.100.0", "24"));
        // A dotted mask works the same as a prefix length.
        assertEquals(InetAddress.getByName("198.51.100.7"), info.getNetworkAddressBySubnet("198.51.100.0", "255.255.255.0"));
        assertNull(info.getNetworkAddressBySubnet("203.0.113.0", "24"));
        // VirtualBox gives no console URL.
        assertNull(info.getConsoleUrl());
        // win has no guest IP properties, so its network address is null.
        assertNull(connection.getRemoteAccessInfo(only("win")).getNetworkAddress());
    }

    @Test
    public void disconnectTwiceFails() throws HypervisorException {
        connection.disconnect();
        HypervisorConnection closed = connection;
        connection = null;
        HypervisorException ex = assertThrows(HypervisorException.class, closed::disconnect);
        // A second disconnect throws with this message.
        assertEquals("Failed to disconnect from VirtualBox", ex.getMessage());
    }

    private VirtualMachine only(String name) throws HypervisorException {
        return Searches.only(connection, name);
    }

    private Set<String> find(Map<String, Object> params) throws HypervisorException {
        return Searches.find(connection, params);
    }
}
