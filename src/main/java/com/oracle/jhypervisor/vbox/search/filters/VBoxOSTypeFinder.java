/*
 * Maps a machine to the text its OS is matched on: the guest OS type's description, or the raw OS
 * type id when the description lookup fails.
 */
package com.oracle.jhypervisor.vbox.search.filters;

import com.oracle.jhypervisor.vbox.VBoxHypervisorConnection;

import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.virtualbox_5_0.IGuestOSType;
import org.virtualbox_5_0.IMachine;
import org.virtualbox_5_0.VBoxException;

public class VBoxOSTypeFinder implements Function<IMachine, String> {

    private static final Logger LOG = Logger.getLogger(VBoxOSTypeFinder.class.getName());
    private final VBoxHypervisorConnection vboxConn;

    public VBoxOSTypeFinder(VBoxHypervisorConnection hvConn) {
        this.vboxConn = hvConn;
    }

    @Override
    public String apply(IMachine m) {
        if (m == null) {
            return null;
        }
        // This is read outside the try, so a VBoxException here propagates instead of falling back
        // to anything.
        String osType = m.getOSTypeId();
        IGuestOSType guestOsType = null;

        try {
            // This queries the connection once for every machine tested, so filtering a long list
            // costs one lookup per machine.
            guestOsType = vboxConn.getVBoxInterface().getGuestOSType(osType);
            return guestOsType.getDescription();
        } catch (VBoxException vboxEx) {
            // Logged only at FINE, because the id still gives the filter a usable value to match.
            LOG.log(Level.FINE, "Failed to get OS description for {0} from {1} : {2}", new Object[]{osType, vboxConn, vboxEx});
            LOG.log(Level.FINE, "Filtering using OS type id {0}", osType);
            return osType;
        }

    }

}
