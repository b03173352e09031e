package com.solvalor.CodeMeter.util.network;

/**
 * Opens connections to the runtime.
 */
public interface NetworkConnectorInterface {

	/**
	 * Returns a new open connection, or null when none could be opened.
	 */
	NetworkConnectionInterface createConnection();
}
