package com.oracle.jhypervisor;

import java.util.List;
import java.util.Map;

/**
* Interface for a connection to a hypervisor management service ("Hypervisor"). 
* 
*/
public interface HypervisorConnection {

	/**
	 * Keys for the parameters map passed to findVMs. Implementations may accept further keys of
	 * their own.
	 */
	String SEARCH_PARAM_NAMES = "jhv.search.names";
	String SEARCH_PARAM_GROUPS = "jhv.search.groups";
	String SEARCH_PARAM_OSTYPES = "jhv.search.ostypes";
	

	/**
	* Creates a connection to the specified management service URL using the 
      * provided username and password.
	*/
	void connect(String managementServiceUrl, String username, char[] password) 
                throws HypervisorException;


	/**
	* Finds all VMs whose attributes match the specified parameters.
	* @return A List of VirtualMachine instances.
	*/
	List<VirtualMachine> findVMs(Map<String, Object> parameters)
                throws HypervisorException;
	
	
	/**
	* Starts the specified virtual machine
	*/
	void startVM(VirtualMachine vm) throws HypervisorException;


 	/**
	* Stops the specified virtual machine
	*/
	void stopVM(VirtualMachine vm) throws HypervisorException;
  

	/**
	* Gets information about how to connect to the specified virtual machine
	*/
	RemoteAccessInfo getRemoteAccessInfo(VirtualMachine vm)
                throws HypervisorException;
	

	/**
	 * Closes the connection
	 */
	void disconnect() throws HypervisorException;
}
