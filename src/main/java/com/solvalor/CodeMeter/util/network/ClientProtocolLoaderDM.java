package com.solvalor.CodeMeter.util.network;

/**
 * Loads the DM request builder, which needs no connection.
 */
public class ClientProtocolLoaderDM implements ClientProtocolLoader<RequestBuilderDM> {

	private NetworkConnectorInterface connector;

	/**
	 * @param connector
	 *            the connector to use, null on the JNI path
	 */
	public ClientProtocolLoaderDM(NetworkConnectorInterface connector) {
		this.connector = connector;
	}

	@Override
	public NetworkConnectorInterface getNetworkConnector() {
		return connector;
	}

	@Override
	public RequestBuilderDM loadClientProtocol(NetworkConnectionInterface nci) {
		return new RequestBuilderDM();
	}
}
