package com.solvalor.CodeMeter.util.network;

import com.solvalor.CodeMeter.util.StaticLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;

/**
 * A TCP connection to the runtime. The timeout applies to connecting and to every read.
 */
class NetworkConnectionSocket implements NetworkConnectionInterface {

	/**
	 * Reads go in pieces of this size, so an announced length is never allocated up front.
	 */
	private static final int CHUNK_SIZE = 8192;

	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;

	/**
	 * @param timeout
	 *            connect and read timeout in milliseconds
	 */
	NetworkConnectionSocket(InetAddress host, int port, int timeout) throws IOException {
		socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
			socket.setSoTimeout(timeout);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IOException e) {
			socket.close();
			throw e;
		}
	}

	@Override
	public byte[] readBytes(int n) {
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		byte[] chunk = new byte[CHUNK_SIZE];
		try {
			while (received.size() < n) {
				int read = in.read(chunk, 0, Math.min(chunk.length, n - received.size()));
				if (read < 0)
					break;
				received.write(chunk, 0, read);
			}
		} catch (IOException e) {
			// A timeout or a broken connection ends the read; the caller sees a short result.
			StaticLogger.log(Level.FINE, "reading failed: " + e);
		}
		return received.toByteArray();
	}

	@Override
	public void writeBytes(byte[] data) throws CmNetworkException {
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new CmNetworkException(100, "error sending request");
		}
	}

	@Override
	public void closeConnection() {
		try {
			socket.close();
		} catch (IOException e) {
			StaticLogger.log(Level.FINER, "Error closing socket");
		}
	}
}
