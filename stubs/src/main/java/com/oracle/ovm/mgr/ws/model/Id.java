package com.oracle.ovm.mgr.ws.model;

/**
 * Stand-in for the Oracle VM Manager web-service client API: an object's id, naming its model class.
 */
public class Id {

    private final String value;
    private final Class<? extends BaseObject> type;

    Id(String value, Class<? extends BaseObject> type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public Class<? extends BaseObject> getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.getSimpleName() + ":" + value;
    }
}
