/*
 * Answers from an in-memory OvmManager found by the URL's exact string instead of sending requests
 * to a remote manager, and vmGetConsoleUrl builds its answer from that URL and the VM id rather
 * than asking a manager for one.
 */
package com.oracle.ovm.mgr.ws.client;

import com.oracle.ovm.mgr.ws.model.BaseObject;
import com.oracle.ovm.mgr.ws.model.Id;
import com.oracle.ovm.mgr.ws.model.ResourceGroup;
import com.oracle.ovm.mgr.ws.model.Server;
import com.oracle.ovm.mgr.ws.model.ServerPool;
import com.oracle.ovm.mgr.ws.model.VirtualNic;
import com.oracle.ovm.mgr.ws.model.Vm;
import com.oracle.ovm.mgr.ws.model.WsException;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Stand-in for the Oracle VM Manager web-service client API: a session with an OvmManager served
 * in memory. Lookups answer from the manager's inventory, and only after login.
 */
public class OvmWsClient {

    private OvmManager manager;
    private boolean loggedIn;

    /**
     * The in-memory client has no debug output.
     */
    public void setDebug(boolean debug) {
    }

    /**
     * The in-memory client has no wire format to choose.
     */
    public void setDialect(String dialect) {
    }

    public void initialize(URL url) throws WsException {
        OvmManager served = OvmManager.servedAt(url.toString());
        if (served == null) {
            throw new WsException("No manager served at " + url);
        }
        manager = served;
        loggedIn = false;
    }

    public void login(String user, char[] password, Locale locale) throws WsException {
        if (manager == null || !manager.accepts(user, password)) {
            throw new WsException("Login failed for " + user);
        }
        loggedIn = true;
    }

    public void logout() throws WsException {
        session();
        loggedIn = false;
    }

    public List<Vm> vmGetAll() throws WsException {
        return getAll(Vm.class);
    }

    public List<Server> serverGetAll() throws WsException {
        return getAll(Server.class);
    }

    public List<ServerPool> serverPoolGetAll() throws WsException {
        return getAll(ServerPool.class);
    }

    public List<ResourceGroup> resourceGroupGetAll() throws WsException {
        return getAll(ResourceGroup.class);
    }

    public Vm vmGetById(Id id) throws WsException {
        return getById(id, Vm.class);
    }

    public Server serverGetById(Id id) throws WsException {
        return getById(id, Server.class);
    }

    public ServerPool serverPoolGetById(Id id) throws WsException {
        return getById(id, ServerPool.class);
    }

    public List<Vm> vmGetListById(List<Id> ids) throws WsException {
        return getListById(ids, Vm.class);
    }

    public List<Server> serverGetListById(List<Id> ids) throws WsException {
        return getListById(ids, Server.class);
    }

    public List<VirtualNic> virtualNicGetListById(List<Id> ids) throws WsException {
        return getListById(ids, VirtualNic.class);
    }

    public String vmGetConsoleUrl(Id id) throws WsException {
        Vm vm = getById(id, Vm.class);
        return manager.url + "/console/" + vm.getId().getValue();
    }

    private OvmManager session() throws WsException {
        if (!loggedIn) {
            throw new WsException("Not logged in");
        }
        return manager;
    }

    private <T extends BaseObject> List<T> getAll(Class<T> type) throws WsException {
        return session().objects.values().stream()
                .filter(type::isInstance)
                .map(type::cast)
                .collect(Collectors.toList());
    }

    private <T extends BaseObject> T getById(Id id, Class<T> type) throws WsException {
        BaseObject object = session().objects.get(id.getValue());
        if (!type.isInstance(object)) {
            throw new WsException("No " + type.getSimpleName() + " with id " + id.getValue());
        }
        return type.cast(object);
    }

    private <T extends BaseObject> List<T> getListById(List<Id> ids, Class<T> type) throws WsException {
        List<T> found = new ArrayList<>();
        for (Id id : ids) {
            found.add(getById(id, type));
        }
        return found;
    }
}
