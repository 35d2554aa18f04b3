/*
 * Keeps the objects whose getName value the ListMatcher built from the given names accepts,
 * returning a new list in input order.
 */
package com.oracle.jhypervisor.ovm.search.filters;

import com.oracle.jhypervisor.ovm.OVMHypervisorConnection;
import com.oracle.jhypervisor.util.ListMatcher;
import com.oracle.ovm.mgr.ws.model.BaseObject;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ObjectNameFilter<T extends BaseObject> implements SearchFilter<T,T> {

    private final Function<T,String> GET_OBJNAME = o -> o.getName();

    @Override
    public List<T> evaluate(List<T> list, List<String> params, OVMHypervisorConnection connection) {
        // The input list is left unchanged and must not be null, unlike the fetching filters.
        final ListMatcher<T> listMatcher = ListMatcher.getStringListMatcher(GET_OBJNAME, params);
        return list.stream().filter(listMatcher).collect(Collectors.toList());
    }
}
