package com.oracle.ovm.mgr.ws.client;

/**
 * Stand-in for the Oracle VM Manager web-service client API: every implementation name gives the
 * in-memory client.
 */
public class OvmWsClientFactory {

    public static OvmWsClient getOvmWsClient(String impl) {
        return new OvmWsClient();
    }
}
