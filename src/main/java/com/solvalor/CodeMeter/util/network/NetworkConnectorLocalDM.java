/*
 * Checks that the local CodeMeter process is running before any local connection is opened, and
 * starts it when the profiling settings and the OS allow. If the check fails, createConnection
 * returns null instead of connecting.
 */
package com.solvalor.CodeMeter.util.network;

import com.solvalor.CodeMeter.util.StaticLogger;
import com.solvalor.CodeMeter.util.profiling.CmProfiling;
import com.solvalor.CodeMeter.util.profiling.OsAbstraction;

import java.net.InetAddress;
import java.util.List;

/**
 * This connector is using a local connection to the CodeMeter server. If the
 * server is not running, it is started first when starting is allowed.
 *
 */
public class NetworkConnectorLocalDM extends NetworkConnectorMultiple {

	CmProfiling profiling;
	OsAbstraction osAbstraction;
	
	public NetworkConnectorLocalDM(List<InetAddress> hosts, int timeout,
			int connectionRetries, CmProfiling profiling,
			OsAbstraction osAbstraction) {
		super(hosts, timeout, connectionRetries);
		this.profiling = profiling;
		this.osAbstraction = osAbstraction;
	}

	/**
	 * Returns true only if the process was found running, or was started and then found running.
	 * It returns false when osAbstraction is null. The method is synchronized, so two threads
	 * using this connector cannot start the process at the same time.
	 */
	private synchronized boolean checkServer() {
		boolean retval = false;

		if (osAbstraction != null) {
			String exeFileName = osAbstraction.getCodeMeterFileName();
			StaticLogger.log("Checking Server " + exeFileName);

			if (osAbstraction.isProcessRunning(exeFileName)) {
				StaticLogger.log("Checking Server: found");
				retval = true;
			}
			else if (profiling.getStartAlways() && osAbstraction.startingCodeMeterAllowed()) {
				StaticLogger.log("Checking Server: restarting");
				try {
					if (osAbstraction.startCodeMeter( profiling.getExePath(),
								exeFileName)) {						
						retval = osAbstraction.isProcessRunning(exeFileName);
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag. retval stays false, so no connection is
					// attempted.
					Thread.currentThread().interrupt();
				}
							
			}
			else {
				StaticLogger.log("Checking Server: not restarting");
			}
		}
		
		return retval;
	}
		
	@Override
	public NetworkConnectionInterface createConnection() {
		if (!checkServer()) {
			return null;
		}
		return super.createConnection();
	}
}
