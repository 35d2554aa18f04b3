package org.virtualbox_5_0;

/**
 * Stand-in for the VirtualBox web service client API: an out parameter that a call fills.
 */
public class Holder<T> {
    public T value;
}
