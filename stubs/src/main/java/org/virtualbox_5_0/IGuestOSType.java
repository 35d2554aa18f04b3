package org.virtualbox_5_0;

/**
 * Stand-in for the VirtualBox web service client API: a guest OS type known to the host.
 */
public class IGuestOSType {

    private final String description;

    IGuestOSType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
