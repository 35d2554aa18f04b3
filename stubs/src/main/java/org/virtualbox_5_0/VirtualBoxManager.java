package org.virtualbox_5_0;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the VirtualBox web service client API: connects to in-memory hosts that serve() has
 * put at a URL with one user and password. serve is this stand-in's own setup call.
 */
public class VirtualBoxManager {

    private static final Map<String, ServedHost> HOSTS = new ConcurrentHashMap<>();

    private IVirtualBox vbox;

    private static class ServedHost {
        final String user;
        final String password;
        final IVirtualBox vbox = new IVirtualBox();

        ServedHost(String user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    /**
     * Serves a new empty host at the URL, replacing any host served there before.
     */
    public static IVirtualBox serve(String url, String user, String password) {
        ServedHost host = new ServedHost(user, password);
        HOSTS.put(url, host);
        return host.vbox;
    }

    public static VirtualBoxManager createInstance(String home) {
        return new VirtualBoxManager();
    }

    public void connect(String url, String username, String passwd) {
        // Unlike VirtualBox, which logs on to a web service at the URL, this looks the URL up in
        // the in-process map that serve() fills and checks the user and password itself.
        ServedHost host = HOSTS.get(url);
        if (host == null) {
            throw new VBoxException("Nothing served at " + url);
        }
        if (!host.user.equals(username) || !host.password.equals(passwd)) {
            throw new VBoxException("Logon failed for " + username);
        }
        vbox = host.vbox;
    }

    public IVirtualBox getVBox() {
        return vbox;
    }

    public void disconnect() {
        if (vbox == null) {
            throw new VBoxException("Not connected");
        }
        vbox = null;
    }
}
