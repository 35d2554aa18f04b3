package com.oracle.ovm.mgr.ws.client;

import com.oracle.ovm.mgr.ws.model.BaseObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an Oracle VM Manager: an in-memory inventory served at a URL with one user and
 * password, which OvmWsClient connects to. This whole class is the stand-in's own setup API.
 */
public class OvmManager {

    private static final Map<String, OvmManager> MANAGERS = new ConcurrentHashMap<>();

    final String url;
    private final String user;
    private final char[] password;
    final Map<String, BaseObject> objects = new LinkedHashMap<>();

    private OvmManager(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password.toCharArray();
    }

    /**
     * Serves a new empty manager at the URL, replacing any manager served there before.
     */
    public static OvmManager serve(String url, String user, String password) {
        OvmManager manager = new OvmManager(url, user, password);
        MANAGERS.put(url, manager);
        return manager;
    }

    static OvmManager servedAt(String url) {
        return MANAGERS.get(url);
    }

    boolean accepts(String user, char[] password) {
        return this.user.equals(user) && Arrays.equals(this.password, password);
    }

    /**
     * Adds objects of any kind to the inventory, each under its id.
     */
    public void add(BaseObject... added) {
        for (BaseObject object : added) {
            objects.put(object.getId().getValue(), object);
        }
    }
}
