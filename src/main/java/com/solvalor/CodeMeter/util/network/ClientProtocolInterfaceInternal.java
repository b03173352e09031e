package com.solvalor.CodeMeter.util.network;

import java.io.Closeable;

/**
 * One open connection to the runtime, as created by a {@link ConnectionInitializer}.
 */
public interface ClientProtocolInterfaceInternal extends Closeable {

	byte[] executeRequest(long command, byte[] input, int timeout)
			throws CmNetworkException;
}
