// Stand-in for the server protocol's error.
package com.vd.communication.exception;

public class CloudConnectorException extends Exception {

	private static final long serialVersionUID = 1L;

	public CloudConnectorException(String message) {
		super(message);
	}

	public CloudConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
