package com.solvalor.CodeMeter.cmd.RemoteActivation;

import java.util.Base64;

/**
 * A WBC control file held as text in memory ('\n' line ends), as used for the CmAct wrapper. A new
 * file starts with the header topic written by WriteHeader, followed by the topics set here.
 */
class WibuCtrlFile
{
	/**
	 * The WBC magic that WibuFileType looks for; it is the header topic's line, title in brackets.
	 */
	static final String WbcMagic = new String(WibuFileType.szWbcMagicBytes);

	private final Profiling profiling = new ProfilingMemoryString();

	private WibuFileSpec spec;

	/**
	 * The text is always kept in memory; the mode is not used.
	 */
	WibuCtrlFile(Profiling.Mode mode)
	{
	}

	/**
	 * Writes the header topic of a new file:
	 * <pre>
	 * [WBC title]
	 * FileType=2
	 * Description=...
	 * Guid={00020006-0001-1100-8005-0000C06B5161}
	 * Version=1.0
	 * </pre>
	 * The GUID is in upper case, as ImportFileType matches it as text. The title line is set as the
	 * buffer itself, because SetTopicText would put a newline before it; an ini file has no buffer
	 * and gets the header as its first section.
	 */
	static void WriteHeader(Profiling profiling, WibuFileSpec spec)
	{
		profiling.SetBuffer(WbcMagic + "\n", 0);
		profiling.SelectTopic(WbcMagic.substring(1, WbcMagic.length() - 1));
		profiling.SetString("FileType", Long.toString(spec.kind));
		profiling.SetString("Description", spec.description);
		profiling.SetString("Guid", "{" + spec.guid.toString().toUpperCase() + "}");
		profiling.SetString("Version", spec.major + "." + spec.minor);
	}

	public void SetSpecification(WibuFileSpec spec)
	{
		this.spec = spec;
	}

	/**
	 * nMode 1 parses sBuffer; nMode 2 starts a new file from the specification and ignores
	 * sBuffer.
	 */
	public void OpenBuffer(String sBuffer, long nMode)
	{
		if (1 == nMode)
		{
			profiling.SetBuffer(sBuffer, 1);
		}
		else if (2 == nMode)
		{
			WriteHeader(profiling, spec);
		}
	}

	public void SelectTopic(String topic)
	{
		profiling.SelectTopic(topic);
	}

	/**
	 * The decimal value of sKey in the current topic, 0 when it is missing or not a number.
	 */
	public long GetUnsignedNumber(String sKey)
	{
		try
		{
			return Long.parseLong(profiling.GetString(sKey, "0"));
		}
		catch (RuntimeException e)
		{
			return 0;
		}
	}

	/**
	 * The lines of the current topic read as one base64 text; an empty array when it is not
	 * base64.
	 */
	public byte[] GetTopicData()
	{
		try
		{
			return Base64.getDecoder().decode(profiling.GetTopicText('\0'));
		}
		catch (IllegalArgumentException e)
		{
			return new byte[0];
		}
	}

	public void SetTopicText(String[] sText)
	{
		profiling.SetTopicText(sText);
	}

	public void Close()
	{
		profiling.FlushData();
	}

	public String GetBuffer()
	{
		return profiling.GetBuffer();
	}
}
