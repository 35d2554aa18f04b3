package com.oracle.ovm.mgr.ws.model;

import java.util.UUID;

/**
 * Stand-in for the Oracle VM Manager web-service client API: a named managed object with its own
 * id. setDescription is this stand-in's own setup call.
 */
public abstract class BaseObject {

    private final String name;
    private final Id id = new Id(UUID.randomUUID().toString(), getClass());
    private String description = "";

    protected BaseObject(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public Id getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + name;
    }
}
