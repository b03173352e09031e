package com.solvalor.CodeMeter.util.network;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.StaticLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Executes CodeMeter commands, retrying and switching to the next connection
 * on errors.
 *
 */
public class ClientProtocol implements ClientProtocolInterfaceExternal {

	/**
	 * Copied once; executeRequest works on its own local copy, so raising the limit for one call
	 * never changes later calls.
	 */
	private final int retriesOnError;
	/**
	 * Every new connection takes the next initializer, so a reconnect after a failure uses the
	 * following entry.
	 */
	private RingListIterator<ConnectionInitializer> init;

	private ClientProtocolInterfaceInternal connection = null;
	private ClientProtocolType protocolType;

	/**
	 * Create an instance.
	 * 
	 * @param init
	 *            A list of ConnectionInitializer to iterate
	 * @param retriesOnError
	 *            Number of retries on a network error
	 * @param protocolType
	 *            Type of protocol
	 */
	public ClientProtocol(ArrayList<ConnectionInitializer> init,
			int retriesOnError, ClientProtocolType protocolType) {
		this.init = new RingListIterator<>(init);
		this.retriesOnError = retriesOnError;
		this.protocolType = protocolType;
	}

	/**
	 * Create a connection using the next ConnectionInitializer of the list.
	 * 
	 * @throws CmNetworkException
	 *             if no initializer is left or the connection could not be
	 *             created
	 */
	private void createConnection() throws CmNetworkException {
		// The old handler is closed before it is replaced, so it is never left open.
		if (connection != null) {
			StaticLogger.log("Connection still open, closing first");
			closeConnection();
		}
		if (init == null || !init.hasNext()) {
			throw new CmNetworkException(100,
					"no possible connection");
		}

		connection = init.next().createConnection();

		if (connection == null) {
			throw new CmNetworkException(100,
					"error creating connection");
		}
	}

	@Override
	public synchronized byte[] executeRequest(long command, byte[] input,
			int timeout) throws InterruptedException, CmException {
		byte[] retval = null;
		boolean success;
		int counter = 0;
		int lastErrorCode = 0;
		// The special error codes below raise this copy to 20 for this call only.
		int retries = retriesOnError;
		// The counter is compared before it is incremented, so retriesOnError 3 allows 4 attempts.
		do {
			success = false;

			try {
				if (connection == null)
					createConnection();
				retval = connection.executeRequest(command, input, timeout);
				// A null answer counts as a failed attempt, the same as an exception.
				success = retval != null;
			} catch (CmNetworkException e) {
				lastErrorCode = e.getError();
				StaticLogger.log(Level.FINE, "Execute request failed with error " + lastErrorCode);
			}

			// This reads the global last error code, not a value tied to this attempt. Code 238
			// forces up to 20 retries, each with a reconnect.
			if (238 == CodeMeter
					.cmGetLastErrorCode()) {
				success = false;
				retries = 20;
			}

			// Code 309 keeps the connection and waits longer each time: 1 s, then 2 s, and so on,
			// up to 21 s on the 21st attempt.
			if (309 == CodeMeter.cmGetLastErrorCode()) {
				Thread.sleep((counter + 1) * 1000);
				success = false;
				retries = 20;
			} else {
				if (!success) {
					StaticLogger.log("reconnecting, remaining tries = "
							+ (retries - counter));
					closeConnection();
					Thread.sleep(1000);
				}
			}
		} while (!success && counter++ < retries);

		if (!success) {
			StaticLogger.log("Command failed due to network error "
					+ lastErrorCode);
			// A null answer leaves the code at 0, so 100 is reported instead.
			if (0 == lastErrorCode) {
				lastErrorCode = 100;
			}
			throw new CmException(lastErrorCode, true);
		}

		return retval;
	}

	/**
	 * Close the current connection.
	 */
	private void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
				StaticLogger.log(Level.FINER, "Error closing connection");
			} finally {
				connection = null;
			}
		}
	}

	@Override
	public ClientProtocolType getProtocolType() {
		return protocolType;
	}
}
