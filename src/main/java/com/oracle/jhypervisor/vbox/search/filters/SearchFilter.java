/*
 * One search step: it narrows candidate inputs, or null, to the outputs that match string
 * patterns, using a VBox connection.
 */
package com.oracle.jhypervisor.vbox.search.filters;

import com.oracle.jhypervisor.HypervisorException;
import com.oracle.jhypervisor.vbox.VBoxHypervisorConnection;

import java.util.List;

public interface SearchFilter<I, O> {

    public List<O> evaluate(List<I> inputs, List<String> searchParams, VBoxHypervisorConnection hvConnection)
            throws HypervisorException;
}
