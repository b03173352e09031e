package com.solvalor.CodeMeter.util.network;

/**
 * An open byte stream to the runtime, used for many requests.
 */
public interface NetworkConnectionInterface {

	/**
	 * Returns the bytes actually read, at most n; fewer when the stream ends or fails.
	 */
	byte[] readBytes(int n);

	void writeBytes(byte[] data) throws CmNetworkException;

	void closeConnection();
}
