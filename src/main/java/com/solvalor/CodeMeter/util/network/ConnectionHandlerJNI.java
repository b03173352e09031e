/*
 * Sends a request through the native CmUniversalCall instead of a socket. The request builder
 * wraps the body, native code handles it, and the same builder decrypts the bytes that come back.
 */
package com.solvalor.CodeMeter.util.network;

import com.solvalor.CodeMeter.cmd.CmJniFunctions;
import com.solvalor.CodeMeter.util.StaticLogger;

/**
 * Implements communication over the JNI interface.
 *
 */
class ConnectionHandlerJNI implements ClientProtocolInterfaceInternal {

	private RequestBuilderDM requestBuilder;

	/**
	 * 
	 * @param requestBuilder
	 *            Builder to be used
	 */
	public ConnectionHandlerJNI(RequestBuilderDM requestBuilder) {
		this.requestBuilder = requestBuilder;
	}

	@Override
	public byte[] executeRequest(long command, byte[] requestBody, int timeout)
			throws CmNetworkException {

		// This header is never sent. It only gives the builder the length it needs.
		CmCommHeader hdr = CmCommHeader.getCommHeaderFromRequestData(requestBody);
		if (hdr == null)
			throw new CmNetworkException(102, "error building request header");

		byte[] inputData = requestBuilder.getRequest(command, requestBody, hdr);
		if (inputData == null)
			throw new CmNetworkException(102, "error building request data");
		byte[] outputData = null;

		try {
			outputData = CmJniFunctions.CmUniversalCall(inputData, 1);
		} catch (CmNetworkException e) {
			StaticLogger.log(e);
			// The error is logged and then rethrown, so ClientProtocol can read its error code and
			// retry.
			throw e;
		}
		byte[] retval = requestBuilder.decryptAnswer(outputData);
		if (retval == null)
			throw new CmNetworkException(103, "decryption failed");

		return retval;
	}

	/**
	 * This handler holds no socket or stream, so there is nothing to release.
	 */
	@Override
	public void close() {
		// NOP
	}

}
