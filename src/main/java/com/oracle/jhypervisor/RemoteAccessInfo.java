package com.oracle.jhypervisor;

import java.net.InetAddress;

/**
* Information about how to connect to a virtual machine
*/
public interface RemoteAccessInfo {

	public InetAddress getNetworkAddress() throws HypervisorException;

	public InetAddress getNetworkAddressBySubnet(String subnet, String mask)
                throws HypervisorException ;
	
	/**
	 * Unlike the address getters, this declares no checked exception.
	 */
	public String getConsoleUrl();
}
