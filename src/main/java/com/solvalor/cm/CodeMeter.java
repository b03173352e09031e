package com.solvalor.cm;

import com.solvalor.CodeMeter.cmd.CmCommandAbstract;
import com.solvalor.CodeMeter.util.network.ClientProtocol;
import com.solvalor.CodeMeter.util.network.ClientProtocolLoaderDM;
import com.solvalor.CodeMeter.util.network.ClientProtocolType;
import com.solvalor.CodeMeter.util.network.ConnectionInitializer;
import com.solvalor.CodeMeter.util.network.ConnectionInitializerJNI;

import java.util.ArrayList;

/**
 * Entry point of the native client: the same job as the pure Java one, but the runtime is reached
 * through the native library CodeMeterJNI only.
 */
public class CodeMeter {

	/**
	 * Retries of a failed request.
	 */
	private static final int RETRIES = 3;

	public static void main(String[] args) {
		ArrayList<ConnectionInitializer> init = new ArrayList<ConnectionInitializer>();
		init.add(new ConnectionInitializerJNI(new ClientProtocolLoaderDM(null)));
		CmCommandAbstract.initLib(new ClientProtocol(init, RETRIES, ClientProtocolType.ProtocolTypeDM));
		com.solvalor.CodeMeter.CodeMeter.main(args);
	}
}
