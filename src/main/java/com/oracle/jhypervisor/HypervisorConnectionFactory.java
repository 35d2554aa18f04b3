/*
 * Supplies new HypervisorConnection instances; its single abstract method lets lambdas implement
 * it.
 */
package com.oracle.jhypervisor;

@FunctionalInterface
public interface HypervisorConnectionFactory {
	HypervisorConnection create() throws HypervisorException;
}
