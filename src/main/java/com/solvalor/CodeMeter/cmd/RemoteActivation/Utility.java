package com.solvalor.CodeMeter.cmd.RemoteActivation;

import com.solvalor.CodeMeter.CodeMeter;

/**
 * Holds static helpers only.
 */
class Utility
{
	private Utility()
	{
	}

	/**
	 * True when the runtime reports at least version min (version, then subVersion). A failed
	 * version query gives false.
	 */
	static boolean CheckServerVersions(long hcmse, CodeMeter.CMVERSION min)
	{
		CodeMeter.CMVERSION version = new CodeMeter.CMVERSION();
		if (!CodeMeter.cmGetInfo(hcmse, 11L, version))
		{
			return false;
		}
		if (version.version != min.version)
		{
			return version.version > min.version;
		}
		return version.subVersion >= min.subVersion;
	}
}
