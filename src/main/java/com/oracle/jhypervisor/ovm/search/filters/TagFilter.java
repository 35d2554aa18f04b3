package com.oracle.jhypervisor.ovm.search.filters;

import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.ovm.OVMHypervisorConnection;
import com.oracle.jhypervisor.ovm.search.OVMUtils;
import com.oracle.ovm.mgr.ws.model.BaseObject;
import com.oracle.ovm.mgr.ws.model.Id;
import com.oracle.ovm.mgr.ws.model.ResourceGroup;
import com.oracle.ovm.mgr.ws.model.WsException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves resource groups (tags), matched by name, into the objects they hold, giving a mixed
 * list of VMs, servers and pools.
 */
public class TagFilter implements SearchFilter<ResourceGroup, BaseObject> {
    private static final Logger LOG = Logger.getLogger(TagFilter.class.getName());

    @Override
    public List<BaseObject> evaluate(List<ResourceGroup> list, List<String> params, OVMHypervisorConnection connection) throws HypervisorException {
        // Null means start from every resource group. A failure here aborts the whole search.
        if(list == null) {
            try {
                list = connection.getOVMClient().resourceGroupGetAll();
            } catch(WsException e) {
                LOG.log(Level.WARNING, "Failed to get all resource groups : {0}", e);
                throw new HypervisorException("Failed to get all resource groups", e);
            }
        }
        /* Get the list of tags that we want */
        ObjectNameFilter<ResourceGroup> tagNameFilter = new ObjectNameFilter<>();
        /* Filter the tags to get the matching ones */
        List<ResourceGroup> tagsOfInterest = tagNameFilter.evaluate(list, params, connection);
        /* Get the objects from the tags and add them onto the output list */
        ArrayList<BaseObject> taggedObjects = new ArrayList<>();
        tagsOfInterest.forEach(r -> {
            List<Id> ids = r.getResourceIds();
            // Each id is looked up on its own. Unsupported types and lookup failures are logged
            // only at FINE and dropped, so tagged objects can go missing quietly. An object held
            // by two matching groups is added twice.
            ids.forEach((id) -> {
                // Get the appropriate type back for the resource we want
                try {
                    taggedObjects.add(OVMUtils.getObjectFromId(connection, id));
                } catch(HypervisorException e) {
                    LOG.log(Level.FINE, "Ignoring unexpected tagged object id {0} : {1}", new Object[] {id, e});
                } catch(WsException e) {
                    LOG.log(Level.FINE, "OVM error while finding tagged object id {0} : {1}", new Object[] {id, e});
                }
            });
        });
        // We have a new list of baseobjects that we found above and we have our list
        // which was coming in, so it is new and we are not modifying that ( the incoming param ).
        return taggedObjects;
    }
}
