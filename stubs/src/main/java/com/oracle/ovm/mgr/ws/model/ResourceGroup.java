package com.oracle.ovm.mgr.ws.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Oracle VM Manager web-service client API: a tag over objects of any kind.
 * addResource is this stand-in's own setup call.
 */
public class ResourceGroup extends BaseObject {

    private final List<Id> resourceIds = new ArrayList<>();

    public ResourceGroup(String name) {
        super(name);
    }

    public void addResource(BaseObject resource) {
        resourceIds.add(resource.getId());
    }

    public List<Id> getResourceIds() {
        return resourceIds;
    }
}
