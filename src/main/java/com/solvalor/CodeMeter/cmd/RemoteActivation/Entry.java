package com.solvalor.CodeMeter.cmd.RemoteActivation;

/**
 * One key/value pair of an ini section.
 */
class Entry
{
	String key;
	String value;

	Entry(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
}
