package com.solvalor.CodeMeter.cmd.RemoteActivation;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Profiling backed by an in-memory string buffer.
 */
class ProfilingMemoryString extends Profiling 
{
	private ArrayList<String> TopicOrder = new ArrayList<String>();

	private Hashtable<String, Long> Data = new Hashtable<String, Long>();

	private final String DefaultTopic = "General";

	/**
	 * Writes go to Buffer, but reads only look at Lines, which only SetBuffer fills. Text written
	 * here is not found by the getters until SetBuffer is called again.
	 */
	private String Buffer; 

	private String[] Lines;
	
	/**
	 * Current active

	 * topic
	 */
	private String Topic;

	/**
	 * <summary>
	 * ProfilingMemoryString constructor
	 * </summary>
	 * 
	 */
	public ProfilingMemoryString() 
	{
		this.Buffer = "";
		// With no lines, every lookup reports "not found" or returns the default.
		Lines = new String[0];
	}

	/**
	 * <param name="sBuffer">
	 * The buffer

	 * to set from
	 * </param>
	 * @param nLength
	 *            if 1, the buffer is also split into trimmed lines
	 */
	@Override
	public void SetBuffer(String sBuffer, long nLength)
	{
		this.Buffer = sBuffer;
		// Any other length clears Lines. The text is kept, but every read afterwards finds
		// nothing.
		if (1 == nLength) {
			Lines = sBuffer.split("\n");
			for (int i = 0; i < Lines.length; i++) 
			{
				// Trimming drops the '\r' of CRLF input and any indentation, so headers can match
				// by plain equality.
				Lines[i] = Lines[i].trim();
			}
		} 
		else 
		{
			Lines = new String[0];
		}
	}

	/**
	 * <summary>
	 * Retrieves the buffer as string

	 * </summary>
	 * 
	 * <returns>
	 * The buffer as string
	 * </returns>
	 */
	@Override
	public String GetBuffer() {
		return this.Buffer;
	}

	/**
	 * <value>
	 * Returns true if the current topic is available in the buffer
	 * </value>
	 */
	@Override
	public boolean IsTopicAvailable() 
	{
		// SelectTopic must run first; otherwise the header searched for is "[null]". Matching is
		// case-sensitive on the whole line.
		String sTestTopic = "[" + Topic + "]";
		for (String sLine : Lines) 
		{
			// A header needs at least three characters, so "[]" never counts as a topic.
			if (sLine.length() > 2)
			if (sLine.equals(sTestTopic)) 
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * <summary>
	 * Set the text of the current topic

	 * </summary>
	 * 
	 * <param name="sText">
	 * The text an array of strings
	 * </param>
	 */
	@Override
	public void SetTopicText(String[] sText) 
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sText.length; i++) 
		{
			sb.append(sText[i]);
			sb.append('\n');
		}
		// Every line gets a trailing newline. The char argument is not used by the private
		// overload.
		SetTopicText(sb.toString(), '\0');
	}

	/**
	 * <summary>
	 * Get all topic names

	 * </summary>
	 * 
	 * <returns>
	 * The array of topic names
	 * </returns>
	 */
	@Override
	public String[] GetTopicNames() 
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String sLine : Lines) 
		{
			if (sLine.length() > 2)
				if ((sLine.charAt(0) == '[') && (sLine.charAt(sLine.length() - 1) == ']')) 
				{
					// Names come back in buffer order with their brackets removed. Duplicates are
					// kept.
					list.add(sLine.substring(1, sLine.length() - 1));
				}
			}
		return list.toArray(new String[0]);
	}

	/**
	 * <summary>
	 * Get all key names of current topic

	 * </summary>
	 * 
	 * <returns>
	 * The array of key names
	 * </returns>
	 */
	@Override
	public String[] GetKeyNames() 
	{
		String[] sNames = new String[0];
		boolean bInTopic = false;
		ArrayList<String> list = new ArrayList<String>();
		for (String sLine : Lines) 
		{
			if (sLine.length() >= 2) 
			{
				if (bInTopic)
				{
					if (sLine.length() > 2)
					if ((sLine.charAt(0) == '[') && (sLine.charAt(sLine.length() - 1) == ']')) // new topic starts
					{
						break;
					}
					// A line without '=' has no key and is skipped.
					if (sLine.indexOf('=') > -1)
						list.add(sLine.substring(0, sLine.indexOf('=')).trim());
				}
				else 
				{
					String sTestTopic = "[" + Topic + "]";
					if (sLine.length() > 2)
						if (sLine.equals(sTestTopic))
					{
						bInTopic = true;
					}
				}
			}
		}
		return list.toArray(new String[0]);
	}

	/**
	 * <summary>
	 * Appends a key/value line to the buffer

	 * </summary>
	 * 
	 * <param name="sKey">
	 * The key to append
	 * </param>
	 */
	@Override
	public void SetString(String sKey, String sValue) 
	{
		// The pair goes to the end of Buffer no matter which topic is selected, and Lines is not
		// updated.
		Buffer += sKey + "=" + sValue + "\n";
	}

	/**
	 * <summary>
	 * Nothing to flush for a memory buffer

	 * </summary>
	 * 
	 * <returns>
	 * Always true
	 * </returns>
	 */
	@Override
	public boolean FlushData() {
		return true;
	}

	/**
	 * <seealso cref="Profiling.SetString()"/>
	 */
	@Override
	public String GetString(String sKey, String sDefault) 
	{
		boolean bInTopic = false;
		int offset;
		for (String sLine : Lines) 
		{
			if (bInTopic) 
			{
				if (sLine.length() > 2)
					if ((sLine.charAt(0) == '[') && (sLine.charAt(sLine.length() - 1) == ']')) // new topic starts
					{
						return sDefault;
					}
				offset = sLine.indexOf('=');
				// The first matching key in the topic wins. The value after the first '=' is
				// returned trimmed. A line without '=', a blank one too, has no key.
				if (offset > -1 && sKey.compareTo(sLine.substring(0, offset).trim()) == 0) {
					if (sLine.length() > offset)
						return sLine.substring(offset + 1).trim();
					else
						return "";
				}
			} else {
				String sTestTopic = "[" + Topic + "]";
				if (sLine.length() > 2)
					if (sLine.compareTo(sTestTopic) == 0) 
					{
						bInTopic = true;
					}
			}
		}
		return sDefault;
	}

	/**
	 * <value>
	 * Sets the current topic for following key/value get/set actions.
	 * </value>
	 */
	@Override
	public void SelectTopic(String topic) {
		// An empty name selects the "General" topic.
		if (topic.length() == 0) {
			Topic = DefaultTopic;
		} else {
			Topic = topic;
		}
		if (!TopicOrder.contains(Topic))
			TopicOrder.add(Topic);
	}


	/**
	 * Lines are joined without separators, so the returned text has no line breaks. cStop is not
	 * used.
	 */
	@Override
	public String GetTopicText(char cStop) 
	{
		String sText = "";
		boolean bInTopic = false;
		for (String sLine : Lines) 
		{
			if (bInTopic) 
			{
				if (sLine.length() > 2)
					if ((sLine.charAt(0) == '[') && (sLine.charAt(sLine.length() - 1) == ']')) 
					{
						return sText;
					}
				sText += sLine;
			} else {
				String sAppendTopic = "[" + Topic + "]";
				if (sLine.length() > 2)
					if (sLine.compareTo(sAppendTopic) == 0) 
					{
						bInTopic = true;
					}
			}
		}
		return sText;
	}

	@Override
	public boolean FindKey(String key) 
	{
		boolean bInTopic = false;
		for (String sLine : Lines) 
		{
			if (bInTopic)
			{
				if (sLine.length() > 2)
					if ((sLine.charAt(0) == '[') && (sLine.charAt(sLine.length() - 1) == ']')) // new topic starts
					{
						break;
					}
				if (sLine.indexOf('=') > -1 && key.equals(sLine.substring(0, sLine.indexOf('=')).trim())) // we should match now
				{
					return true;
				}
			}
			else 
			{
				String sAppendTopic = "[" + Topic + "]";
				if (sLine.length() > 2)
					if (sLine.equals(sAppendTopic)) 
					{
						bInTopic = true;
					}
			}
		}
		return false;
	}

	private void SetTopicText(String sText, char cStop) 
	{
		DeleteTopic();
		String sAppendTopic = "[" + Topic + "]" + "\n";
		// The leading newline puts the header on its own line even when Buffer does not end with
		// one.
		Buffer += "\n" + sAppendTopic + sText;
	}

	private void DeleteTopic() 
	{
	}
}
