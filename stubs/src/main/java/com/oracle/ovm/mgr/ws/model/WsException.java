package com.oracle.ovm.mgr.ws.model;

/**
 * Stand-in for the Oracle VM Manager web-service client API: the checked error its calls throw.
 */
public class WsException extends Exception {

    public WsException(String message) {
        super(message);
    }
}
