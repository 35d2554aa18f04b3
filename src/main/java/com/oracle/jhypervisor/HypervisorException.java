package com.oracle.jhypervisor;

/**
 * Wraps exceptions specific to the currently connected management service
 * such that users don't have to handle different types of exceptions
 * for each implementation.
 * 
 */
public class HypervisorException extends Exception {

	public HypervisorException(String message) {
		super(message);
	}

	/**
	 * Keeps the service-specific exception as the cause, so its type and stack trace survive the
	 * wrapping.
	 */
	public HypervisorException(String message, Throwable cause) {
		super(message, cause);
	}
}
