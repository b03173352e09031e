package com.solvalor.CodeMeter.util.network;

/**
 * Creates connections that communicate over the JNI interface.
 *
 */
public class ConnectionInitializerJNI implements ConnectionInitializer {

	private ClientProtocolLoader<RequestBuilderDM> clientProtocolLoader;

	/**
	 * Create a new Connection Initializer for JNI connection
	 * @param clientProtocolLoader
	 *            loader of the request builder
	 */
	public ConnectionInitializerJNI(ClientProtocolLoader<RequestBuilderDM> clientProtocolLoader) {
		this.clientProtocolLoader = clientProtocolLoader;
	}

	@Override
	public ClientProtocolInterfaceInternal createConnection()
			throws CmNetworkException {

		ClientProtocolInterfaceInternal handler = null;
		RequestBuilderDM requestBuilder = null;
		try {

			// No network connection exists for JNI, so the loader gets null.
			requestBuilder = clientProtocolLoader.loadClientProtocol(null);

			handler = new ConnectionHandlerJNI(requestBuilder);

		} catch (CmNetworkException e) {
			// Nothing was opened, so the exception goes straight to ClientProtocol, which counts
			// it as a failed attempt.
			handler = null;
			requestBuilder = null;
			throw e;
		}

		return handler;
	}

}
