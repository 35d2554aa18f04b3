package org.virtualbox_5_0;

/**
 * Stand-in for the VirtualBox web service client API: the states a machine can be in.
 */
public enum MachineState {
    PoweredOff, Paused, Running
}
