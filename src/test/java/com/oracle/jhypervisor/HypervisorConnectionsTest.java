/*
 * Checks that startVM and stopVM do nothing but log a warning on every connection type. It
 * captures WARNING records from the package logger while calling both methods with a null VM on
 * connections that were never connected. The handler is removed in finally so later tests do not
 * feed this list.
 */
package com.oracle.jhypervisor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import static org.junit.Assert.*;

public class HypervisorConnectionsTest {

    // Held here so the logger and its handler are not collected during the test
    private static final Logger PACKAGE_LOG = Logger.getLogger("com.oracle.jhypervisor");

    @Test
    public void startAndStopOnlyWarnInBothConnections() throws HypervisorException {
        List<String> warnings = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only WARNING records are kept, so messages logged at other levels cannot break
                // the exact-list comparison below.
                if (record.getLevel() == Level.WARNING) {
                    warnings.add(record.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        PACKAGE_LOG.addHandler(handler);
        try {
            for (HypervisorConnections type : HypervisorConnections.values()) {
                HypervisorConnection connection = type.create();
                connection.startVM(null);
                connection.stopVM(null);
            }
        } finally {
            PACKAGE_LOG.removeHandler(handler);
        }
        String start = "Unsupported method startVM() called, ignoring";
        String stop = "Unsupported method stopVM() called, ignoring";
        // The order follows values(): start then stop for each type. The four entries therefore
        // assume exactly two connection types.
        assertEquals(Arrays.asList(start, stop, start, stop), warnings);
    }
}
