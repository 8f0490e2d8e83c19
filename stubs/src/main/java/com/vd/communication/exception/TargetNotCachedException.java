// Stand-in for the server protocol's error when the server holds no content for a target it is asked to transform.
package com.vd.communication.exception;

public class TargetNotCachedException extends CloudConnectorException {

	private static final long serialVersionUID = 1L;

	public TargetNotCachedException(String message) {
		super(message);
	}
}
