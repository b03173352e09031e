/*
 * Opens a connection through the loader's connector, lets the loader create a request builder for
 * it, and pairs the two in a ConnectionHandlerNetwork. ClientProtocol calls this each time it
 * needs a fresh connection.
 */
package com.solvalor.CodeMeter.util.network;

/**
 * Create network connections using the connector of the client protocol
 * loader.
 *
 * @param <T>
 *            T determines what type of ClientProtocol to be loaded
 */
public class ConnectionInitializerNetwork<T extends RequestBuilderBase> implements ConnectionInitializer {
	private NetworkConnectorInterface connector;
	private ClientProtocolLoader<T> clientProtocolLoader;

	public ConnectionInitializerNetwork(ClientProtocolLoader<T> clientProtocolLoader) {
		connector = clientProtocolLoader.getNetworkConnector();
		this.clientProtocolLoader = clientProtocolLoader;
	}

	@Override
	public ClientProtocolInterfaceInternal createConnection()
			throws CmNetworkException {
		ClientProtocolInterfaceInternal handler = null;
		RequestBuilderBase requestBuilder = null;
		NetworkConnectionInterface nci = null;
		try {
			nci = connector.createConnection();
			// NetworkConnectorLocalDM returns null when the local server is not running, and that
			// shows up here as error 100.
			if (nci == null) {
				throw new CmNetworkException(100,
						"error initializing connection");
			}

			requestBuilder = clientProtocolLoader
					.loadClientProtocol(nci);

			handler = new ConnectionHandlerNetwork<>(nci,
					requestBuilder);
		} catch (CmNetworkException e) {
			if (nci != null) {
				// Closes the connection that was already opened, so a failed builder load does not
				// leave it open.
				nci.closeConnection();
			}
			handler = null;
			requestBuilder = null;
			throw e;
		}

		return handler;
	}

}
