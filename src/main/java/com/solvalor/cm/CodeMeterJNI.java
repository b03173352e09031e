package com.solvalor.cm;

import com.solvalor.CodeMeter.util.StaticLogger;

/**
 * Java side of the runtime's native library CodeMeterJNI. A library that cannot be loaded is only
 * reported by LibLoaded.
 */
public class CodeMeterJNI {

	private boolean libLoaded = false;

	public CodeMeterJNI() {
		try {
			System.loadLibrary("CodeMeterJNI");
			libLoaded = true;
		} catch (UnsatisfiedLinkError | SecurityException e) {
			StaticLogger.log("Loading CodeMeterJNI failed: " + e.getMessage());
		}
	}

	public boolean LibLoaded() {
		return libLoaded;
	}

	/**
	 * Sends one request slot to the runtime and returns its answer frame.
	 */
	public static native byte[] cmUniversalCall(byte[] request, int size);
}
