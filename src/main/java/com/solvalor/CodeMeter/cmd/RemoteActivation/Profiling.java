package com.solvalor.CodeMeter.cmd.RemoteActivation;

/**
 * Topic/key storage under the remote activation files: an in-memory string
 * (ProfilingMemoryString) or an ini file (ProfilingWinIni).
 */
public abstract class Profiling
{
	public enum Mode
	{
		MemoryString, IniFile
	}

	/**
	 * Path that FlushData writes to; only the ini file uses it.
	 */
	String FileName;

	/**
	 * Only the memory string has a buffer; for the ini file this does nothing.
	 */
	void SetBuffer(String sBuffer, long nLength)
	{
	}

	/**
	 * Only the memory string has a buffer; the ini file gives "".
	 */
	String GetBuffer()
	{
		return "";
	}

	abstract boolean IsTopicAvailable();

	abstract void SetTopicText(String[] sText);

	abstract String[] GetTopicNames();

	abstract String[] GetKeyNames();

	abstract void SetString(String sKey, String sValue);

	abstract boolean FlushData();

	abstract String GetString(String sKey, String sDefault);

	abstract void SelectTopic(String topic);

	abstract String GetTopicText(char cStop);

	abstract boolean FindKey(String key);
}
