package com.solvalor.CodeMeter.util.network;

import com.solvalor.CodeMeter.util.StaticLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.logging.Level;

/**
 * Connects to the first host of a list that answers.
 *
 */
public class NetworkConnectorMultiple implements NetworkConnectorInterface {

	/**
	 * The runtime's port unless the settings name another.
	 */
	private static final int DEFAULT_PORT = 22350;

	private final List<InetAddress> hosts;
	private final int timeout;
	private final int connectionRetries;
	private int port = DEFAULT_PORT;

	/**
	 * @param hosts
	 *            the hosts in the order they are tried
	 * @param timeout
	 *            connect and read timeout in milliseconds
	 * @param connectionRetries
	 *            how many more times the whole list is tried after a round without a connection
	 */
	public NetworkConnectorMultiple(List<InetAddress> hosts, int timeout,
			int connectionRetries) {
		this.hosts = hosts;
		this.timeout = timeout;
		this.connectionRetries = connectionRetries;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public NetworkConnectionInterface createConnection() {
		for (int round = 0; round <= connectionRetries; round++) {
			for (InetAddress host : hosts) {
				try {
					return new NetworkConnectionSocket(host, port, timeout);
				} catch (IOException e) {
					StaticLogger.log(Level.FINE, "Connecting to " + host + ":" + port + " failed");
				}
			}
		}
		return null;
	}
}
