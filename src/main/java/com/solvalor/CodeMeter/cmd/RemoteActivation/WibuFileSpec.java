package com.solvalor.CodeMeter.cmd.RemoteActivation;

import java.util.UUID;

/**
 * What the header topic of a new WBC file says about it: kind, description, file GUID and format
 * version.
 */
class WibuFileSpec
{
	long kind;
	String description;
	UUID guid;
	int major;
	int minor;

	WibuFileSpec(long kind, String description, UUID guid, int major, int minor)
	{
		this.kind = kind;
		this.description = description;
		this.guid = guid;
		this.major = major;
		this.minor = minor;
	}
}
