package org.virtualbox_5_0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in for the VirtualBox web service client API: a machine registered on an in-memory host.
 * setDescription and setGuestProperty are this stand-in's own setup calls.
 */
public class IMachine {

    private final String id = UUID.randomUUID().toString();
    private final String name;
    private final String osTypeId;
    private final MachineState state;
    private final List<String> groups;
    private String description = "";
    private final Map<String, String> guestProperties = new LinkedHashMap<>();
    private final Map<String, Long> guestPropertyTimestamps = new LinkedHashMap<>();

    IMachine(String name, String osTypeId, MachineState state, String... groups) {
        this.name = name;
        this.osTypeId = osTypeId;
        this.state = state;
        // Every machine belongs to the root group at least
        this.groups = groups.length == 0 ? Collections.singletonList("/") : Arrays.asList(groups);
    }

    public IMachine setDescription(String description) {
        this.description = description;
        return this;
    }

    public IMachine setGuestProperty(String name, String value) {
        guestProperties.put(name, value);
        guestPropertyTimestamps.put(name, System.nanoTime());
        return this;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getOSTypeId() {
        return osTypeId;
    }

    public MachineState getState() {
        return state;
    }

    public List<String> getGroups() {
        return groups;
    }

    /**
     * Fills the holders for the guest properties whose name matches the pattern, where '*' matches
     * any run of characters.
     */
    public void enumerateGuestProperties(String pattern, Holder<List<String>> names, Holder<List<String>> values,
            Holder<List<Long>> timestamps, Holder<List<String>> flags) {
        // VirtualBox reads the pattern string as several patterns separated by '|' and also
        // honours '?', but this stub matches the whole string as one pattern and treats only '*'
        // as a wildcard.
        Pattern regex = Pattern.compile(Pattern.quote(pattern).replace("*", "\\E.*\\Q"));
        names.value = new ArrayList<>();
        values.value = new ArrayList<>();
        timestamps.value = new ArrayList<>();
        flags.value = new ArrayList<>();
        guestProperties.forEach((key, value) -> {
            if (regex.matcher(key).matches()) {
                names.value.add(key);
                values.value.add(value);
                timestamps.value.add(guestPropertyTimestamps.get(key));
                // Flags are always empty here, while VirtualBox reports a property's flags, such
                // as TRANSIENT or RDONLYGUEST.
                flags.value.add("");
            }
        });
    }
}
