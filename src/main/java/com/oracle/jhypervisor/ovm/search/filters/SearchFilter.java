package com.oracle.jhypervisor.ovm.search.filters;

import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.ovm.OVMHypervisorConnection;
import com.oracle.ovm.mgr.ws.model.BaseObject;

import java.util.List;

/**
 * Interface defining general filters to gather and filter lists of objects
 * Filters take a list of input objects. They may either filter that list using the provided parameters
 * to produce a list of objects of the same type or derive a new list of objects based on the specified parameters
 * and the incoming list.
 * At the start of the list if the incoming list is null then the filter is expected to gather the objects
 * from the manager.
 */
public interface SearchFilter<I extends BaseObject,O extends BaseObject> {
    /**
     * A null list asks the filter to fetch its input from the manager. Each implementation returns
     * a new list and leaves the given one unchanged.
     */
    List<O> evaluate(List<I> list, List<String> params, OVMHypervisorConnection connection) throws HypervisorException;
}
