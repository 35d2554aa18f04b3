import com.oracle.jhypervisor.HypervisorConnection;
import com.oracle.jhypervisor.HypervisorConnections;
import com.oracle.jhypervisor.RemoteAccessInfo;
import com.oracle.jhypervisor.VirtualMachine;
import com.oracle.ovm.mgr.ws.client.OvmManager;
import com.oracle.ovm.mgr.ws.model.ResourceGroup;
import com.oracle.ovm.mgr.ws.model.Server;
import com.oracle.ovm.mgr.ws.model.ServerPool;
import com.oracle.ovm.mgr.ws.model.VirtualNic;
import com.oracle.ovm.mgr.ws.model.Vm;

import java.util.Collections;
import java.util.Map;

import org.virtualbox_5_0.IVirtualBox;
import org.virtualbox_5_0.MachineState;
import org.virtualbox_5_0.VirtualBoxManager;

/**
 * Serves a VirtualBox host and an Oracle VM Manager in the stand-ins from stubs/, then lists their
 * VMs through the library as a caller would.
 */
public class Example {

    /**
     * The URL, user and password given to serve must be the same ones passed to connect in the
     * loop, which picks the URL by connection type.
     */
    private static final String VBOX_URL = "http://localhost:18083";
    private static final String OVM_URL = "http://localhost:7002/ovm";

    public static void main(String[] args) throws Exception {
        // The service's part: two in-memory hosts with a few VMs
        IVirtualBox vbox = VirtualBoxManager.serve(VBOX_URL, "admin", "secret");
        // Registering the type gives machines of type Ubuntu_64 a description, and OS-type
        // searches match that description before the type id.
        vbox.addGuestOSType("Ubuntu_64", "Ubuntu (64-bit)");
        vbox.addMachine("web1", "Ubuntu_64", MachineState.Running, "/web")
                .setGuestProperty("/VirtualBox/GuestInfo/Net/0/V4/IP", "192.0.2.10")
                .setGuestProperty("/VirtualBox/GuestInfo/Net/1/V4/IP", "198.51.100.10");
        // db1 is powered off and sets no guest properties, so it prints running=false and a null
        // address.
        vbox.addMachine("db1", "Ubuntu_64", MachineState.PoweredOff, "/db");

        OvmManager ovm = OvmManager.serve(OVM_URL, "admin", "secret");
        Vm app = new Vm("app1", "Oracle Linux 7", Vm.VmRunState.RUNNING);
        Vm batch = new Vm("batch1", "Oracle Linux 7", Vm.VmRunState.STOPPED);
        // The template sits in pool1, but the OVM search leaves templates out, so only app1 and
        // batch1 print.
        Vm template = new Vm("ol7-template", "Oracle Linux 7", Vm.VmRunState.TEMPLATE);
        VirtualNic nic = new VirtualNic("app1-nic0", "192.0.2.20", "198.51.100.20");
        app.addVirtualNic(nic);
        Server server = new Server("server1");
        server.addVm(app);
        ServerPool pool = new ServerPool("pool1");
        pool.addServer(server);
        pool.addVm(app);
        pool.addVm(batch);
        pool.addVm(template);
        ResourceGroup tag = new ResourceGroup("web");
        tag.addResource(app);
        // Every object, including the NIC, server, pool and tag, must be added, because lookups by
        // id answer only from this inventory.
        ovm.add(app, batch, template, nic, server, pool, tag);

        // The caller's part: the same code for both services
        for (HypervisorConnections type : HypervisorConnections.values()) {
            // Each pass creates a new, unconnected connection.
            HypervisorConnection connection = type.create();
            connection.connect(type == HypervisorConnections.OVM ? OVM_URL : VBOX_URL, "admin", "secret".toCharArray());
            System.out.println(type + ", every VM:");
            // An empty map applies no criterion, so VirtualBox lists web1 and db1 and OVM lists
            // app1 and batch1.
            print(connection, Collections.emptyMap());
            System.out.println(type + ", group or tag \"web\":");
            // The value must be a List, because a bare String is rejected. On VirtualBox "web"
            // matches group /web with its leading slash optional, giving web1. On OVM it names the
            // tag, giving app1.
            print(connection, Collections.singletonMap(HypervisorConnection.SEARCH_PARAM_GROUPS,
                    Collections.singletonList("web")));
            // A second disconnect on the same connection throws, so each connection is closed
            // exactly once.
            connection.disconnect();
        }
    }

    private static void print(HypervisorConnection connection, Map<String, Object> params) throws Exception {
        for (VirtualMachine vm : connection.findVMs(params)) {
            // The subnet mask can be a prefix length such as "24" or a dotted mask. On VirtualBox
            // the console URL is null.
            RemoteAccessInfo info = connection.getRemoteAccessInfo(vm);
            System.out.println("  " + vm.getName() + " id=" + vm.getId() + " running=" + vm.isRunning()
                    + " address=" + info.getNetworkAddress()
                    + " in 198.51.100.0/24=" + info.getNetworkAddressBySubnet("198.51.100.0", "24")
                    + " console=" + info.getConsoleUrl());
        }
    }
}
