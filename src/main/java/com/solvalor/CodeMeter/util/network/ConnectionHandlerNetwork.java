/*
 * Carries one request and its answer over a NetworkConnectionInterface. sendRequestData writes the
 * header, the comm mode byte and the builder output in one write. receiveData then reads the
 * answer header, reads exactly the number of bytes it announces and decrypts them with the same
 * request builder. Answers are matched to requests only by their order on the connection, and
 * ClientProtocol.executeRequest is synchronized around each send and receive pair.
 */
package com.solvalor.CodeMeter.util.network;

/**
 * Handles local/remote connections. Sends requests to the server and
 * receives and decrypts its answers.
 *
 * @param <T>
 *            Type of {@link RequestBuilderBase}
 */
class ConnectionHandlerNetwork<T extends RequestBuilderBase> implements ClientProtocolInterfaceInternal {
	private RequestBuilderBase requestBuilder;
	private NetworkConnectionInterface connection;


	ConnectionHandlerNetwork(NetworkConnectionInterface connection,
			RequestBuilderBase requestBuilder) throws CmNetworkException {
		this.connection = connection;
		this.requestBuilder = requestBuilder;
	}

	private byte[] receiveData(int timeout) throws CmNetworkException {
		byte[] s = connection.readBytes(CmCommHeader.CM_LAN_COMM_HEADER_SIZE);

		CmCommHeader commHeader = CmCommHeader.readCmCommHeaderFromByteArray(s);
		if (null == commHeader) {
			throw new CmNetworkException(103,
					"null header received");
		}
		

		// ch_length is read as an unsigned 32-bit value, so a value above Integer.MAX_VALUE would
		// turn negative in the int cast below.
		if (commHeader.ch_length < 0 || commHeader.ch_length > Integer.MAX_VALUE) {
			throw new CmNetworkException(103,
					"invalid length received");
		}

		s = connection.readBytes((int) commHeader.ch_length);
		
		// Rejects the answer if readBytes returned fewer bytes than the header announced.
		if (commHeader.ch_length != s.length) {
			throw new CmNetworkException(103,
					"length mismatch");
		}

		byte[] retval = requestBuilder.decryptAnswer(s);
		if (retval == null)
			throw new CmNetworkException(103,
					"decryption failed");
		
		return retval;
	}

	private void sendRequestData(long command, byte[] requestBody)
			throws CmNetworkException {
		CmCommHeader hdr = CmCommHeader.getCommHeaderFromRequestData(requestBody);
		if (hdr == null)
			throw new CmNetworkException(102, "error building request header");

		byte[] arrInputBuffer = requestBuilder.getRequest(command, requestBody, hdr);
		if (arrInputBuffer == null)
			throw new CmNetworkException(102, "error building request data");

		byte[] arrHeaderBuffer = hdr.toByteArray();
		// The layout is 16 header bytes, then the comm mode byte, then the builder output.
		// ch_length already counts the one mode byte.
		byte[] out = new byte[arrHeaderBuffer.length + (int) hdr.ch_length];

		System.arraycopy(arrHeaderBuffer, 0, out, 0, arrHeaderBuffer.length);
		out[arrHeaderBuffer.length] = requestBuilder.getCommMode();
		System.arraycopy(arrInputBuffer, 0, out, arrHeaderBuffer.length + 1,
				arrInputBuffer.length);

		connection.writeBytes(out);
	}

	@Override
	public byte[] executeRequest(long command, byte[] requestData, int timeout)
			throws CmNetworkException {

		sendRequestData(command, requestData);

		return receiveData(timeout);
	}

	@Override
	public void close() {
		connection.closeConnection();
	}
}
