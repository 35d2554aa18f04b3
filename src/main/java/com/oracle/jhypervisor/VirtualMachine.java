package com.oracle.jhypervisor;

/**
* Type exposed by HypervisorConnection implementations, to represent virtual
* machines managed by a management service. Implementations may provide 
* additional capabilities or metadata through getter methods.
* 
*/
public interface VirtualMachine {

	String getName();
	

	/**
	 * For OVM this is the Id's string value, while getProperty(PROP_ID) returns the Id object
	 * itself.
	 */
	String getId();
	

	boolean isRunning();

	
	/**
	* Returns information about the specified hypervisor-specific attribute.
	*/
	Object getProperty(String name);
}
