package com.solvalor.CodeMeter.util;

/**
 * Carries a CodeMeter error code. An aborting exception ends the running command; a non-aborting
 * one only becomes the last error.
 */
public class CmException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int error;
	private final boolean abort;

	public CmException(int error) {
		this(error, false);
	}

	public CmException(int error, boolean abort) {
		super("Error " + error);
		this.error = error;
		this.abort = abort;
	}

	public CmException(int error, boolean abort, Throwable cause) {
		this(error, abort);
		initCause(cause);
	}

	public int getError() {
		return error;
	}

	public boolean doAbort() {
		return abort;
	}
}
