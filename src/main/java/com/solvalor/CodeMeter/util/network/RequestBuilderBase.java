package com.solvalor.CodeMeter.util.network;

/**
 * Packs a request into the slot behind the header and unpacks the answer.
 */
public abstract class RequestBuilderBase {

	/**
	 * Returns the request slot of hdr.getChLength() - 1 bytes, or null when it cannot be built
	 * (error 102).
	 */
	public abstract byte[] getRequest(long command, byte[] body, CmCommHeader hdr);

	/**
	 * Returns the answer carried by the frame, or null when the frame is invalid (error 103).
	 */
	public abstract byte[] decryptAnswer(byte[] answer);

	/**
	 * The byte sent between the header and the request slot.
	 */
	public abstract byte getCommMode();
}
