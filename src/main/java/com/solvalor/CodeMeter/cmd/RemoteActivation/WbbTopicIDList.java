package com.solvalor.CodeMeter.cmd.RemoteActivation;

/**
 * Topic numbers of the WBB entries. The numbers are chosen here: only Guid is looked for,
 * and its entry carries the 16-byte file GUID.
 */
enum WbbTopicIDList
{
	None(0),
	Guid(1);

	private final int value;

	private WbbTopicIDList(int value)
	{
		this.value = value;
	}

	public int toInt()
	{
		return value;
	}
}
