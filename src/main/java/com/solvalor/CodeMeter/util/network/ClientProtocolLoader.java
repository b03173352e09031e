package com.solvalor.CodeMeter.util.network;

/**
 * Supplies the connector and a request builder for each new connection.
 *
 * @param <T>
 *            Type of {@link RequestBuilderBase}
 */
public interface ClientProtocolLoader<T extends RequestBuilderBase> {

	NetworkConnectorInterface getNetworkConnector();

	/**
	 * Returns a new builder for the connection.
	 * 
	 * @param nci
	 *            the opened connection, null on the JNI path
	 */
	T loadClientProtocol(NetworkConnectionInterface nci) throws CmNetworkException;
}
