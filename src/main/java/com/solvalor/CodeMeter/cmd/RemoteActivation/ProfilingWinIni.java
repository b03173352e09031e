package com.solvalor.CodeMeter.cmd.RemoteActivation;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * <summary>

 * Profiling backed by a Windows ini file
 * </summary>
 */
class ProfilingWinIni extends Profiling 
{
	/**
	 * Every topic operation goes through this in-memory model. Only FlushData touches the disk.
	 */
	WindowsIniFile wif = null;

	/**
	 * Currently selected topic
	 */
	private String Topic;

	private ArrayList<String> TopicOrder = new ArrayList<String>();

	private Hashtable<String, Long> Data = new Hashtable<String, Long>();

	private final String DefaultTopic = "General";

	public ProfilingWinIni() 
	{
		wif = new WindowsIniFile();
	}


	/**
	 * <value>
	 * Returns true if the current topic is available in the buffer
	 * </value>
	 */

	public boolean IsTopicAvailable() 
	{
		// Requires a selected topic. Section titles compare case-sensitively.
		return wif.hasSection(Topic);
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
	public void SetTopicText(String[] sText) 
	{
		// The raw lines are kept apart from key entries and are written after them.
		wif.setSectionText(Topic, sText);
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
	public String[] GetTopicNames() 
	{
		return wif.getSections();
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
	public String[] GetKeyNames()
	{
		// Returns null, not an empty array, when the topic has no section.
		return wif.getKeys(Topic);
	}

	/**
	 * <summary>
	 * Set the key value of the current topic

	 * </summary>
	 * 
	 * <param name="sKey">
	 * The key to set, if the key not exists it will be created
	 * </param>
	 */
	public void SetString(String sKey, String sValue) 
	{
		wif.setKey(Topic, sKey, sValue);
	}

	/**
	 * <summary>
	 * If the Profiling object is bound to a file, the method will store the
	 * cached values in the file

	 * </summary>
	 * 
	 * <returns>
	 * Always true
	 * </returns>
	 */
	public boolean FlushData() 
	{
		// Without a FileName nothing is written, and the result is still true.
		if (wif != null && FileName != null && FileName.length() > 0)
			wif.saveToFile(FileName);
		return true;
	}

	/**
	 * <seealso cref="Profiling.SetString()"/>
	 */
	public String GetString(String sKey, String sDefault) 
	{
		String sResult = null;
		try {
			// A missing key makes Section.getValue throw. The catch turns that, and a missing
			// section, into the default.
			sResult = wif.getValue(Topic, sKey);
		} catch (Exception e) {
			sResult = null;
		}
		if (sResult == null)
			sResult = sDefault;

		return sResult;
	}

	/**
	 * <value>
	 * Sets the current topic for following key/value get/set actions.
	 * </value>
	 */
	public void SelectTopic(String topic) 
	{
		if (topic.length() == 0) 
		{
			Topic = DefaultTopic;
		} else 
		{
			Topic = topic;
		}
		if (!TopicOrder.contains(Topic))
			TopicOrder.add(Topic);
	}


	public String GetTopicText(char cStop) 
	{
		// Returns null when the section is missing. cStop is not used.
		return wif.getAppendedSectionText(Topic, false);
	}


	public boolean FindKey(String key) 
	{
		return wif.hasKey(Topic, key);
	}

	private void SetTopicText(String sText, char cStop) 
	{
		// The text is used as a section title. An existing section with that title is replaced by
		// an empty one at the end.
		wif.setSection(sText);
	}
}
