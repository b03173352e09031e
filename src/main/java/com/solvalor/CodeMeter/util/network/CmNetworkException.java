package com.solvalor.CodeMeter.util.network;

/**
 * A failed connection or transfer, carrying a CodeMeter error code.
 */
public class CmNetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int error;

	public CmNetworkException(int code, String message) {
		super(message);
		this.error = code;
	}

	public int getError() {
		return error;
	}
}
