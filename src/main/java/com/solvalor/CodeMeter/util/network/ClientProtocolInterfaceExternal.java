package com.solvalor.CodeMeter.util.network;

import com.solvalor.CodeMeter.util.CmException;

/**
 * What the commands use to reach the runtime.
 */
public interface ClientProtocolInterfaceExternal {

	/**
	 * Sends one request and returns the answer bytes.
	 * 
	 * @param command
	 *            the command id
	 * @param input
	 *            the serialized request
	 * @param timeout
	 *            the expected answer size, as the commands pass it; not used
	 */
	byte[] executeRequest(long command, byte[] input, int timeout)
			throws InterruptedException, CmException;

	ClientProtocolType getProtocolType();
}
