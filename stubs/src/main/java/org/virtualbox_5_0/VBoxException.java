package org.virtualbox_5_0;

/**
 * Stand-in for the VirtualBox web service client API: the unchecked error its calls throw.
 */
public class VBoxException extends RuntimeException {

    public VBoxException(String message) {
        super(message);
    }
}
