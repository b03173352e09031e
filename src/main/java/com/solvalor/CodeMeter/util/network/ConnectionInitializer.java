package com.solvalor.CodeMeter.util.network;

/**
 * Creates a new connection each time it is called.
 */
public interface ConnectionInitializer {

	ClientProtocolInterfaceInternal createConnection() throws CmNetworkException;
}
