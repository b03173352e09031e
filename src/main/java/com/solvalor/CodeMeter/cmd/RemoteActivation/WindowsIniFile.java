/*
 * Keeps an ini file in memory as an ordered list of Section objects. It is filled from a file or
 * from lines and written back with CRLF line ends. Lookups match titles exactly, and the first
 * section with a given title wins. getSection is the shared lookup and can optionally create or
 * replace a section. Written text for each section is its heading, then its key=value entries,
 * then its raw lines.
 */
package com.solvalor.CodeMeter.cmd.RemoteActivation;

import com.solvalor.CodeMeter.util.StaticLogger;
import com.solvalor.common.StreamConverter;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class WindowsIniFile
{
	ArrayList<Section> sections;
	/**
	 * Every written line ends with CRLF, whatever the platform.
	 */
	private String endMark;

	public WindowsIniFile()
	{
		this.endMark = "\r\n";
		sections = new ArrayList<Section>();
	}

	private void readSectionsFromFile(String filePath)
	{
		List<String> lines = null;
		try
		{
			File file = new File(filePath);
			// Read failures are only logged, and the section list is left as it was.
			lines = StreamConverter.readFileToLines(file, Charset.defaultCharset());
		}
		catch (Exception e)
		{
			StaticLogger.log("Reading ini-file failed " + filePath);
		}
		if (lines != null)
		{
			readSectionFromLines(lines);
		}
	}

	/**
	 * Appends to the existing sections without clearing them, so reading twice can duplicate
	 * titles. Lines are trimmed, and each section is stored when the next heading arrives or at
	 * the end. Key and value are not trimmed separately: "a = b" gives key "a " and value " b".
	 * "Name=" splits into one part and is skipped. Pairs before any heading, and blank or other
	 * lines without '=', are logged.
	 */
	public void readSectionFromLines(final List<String> lines)
	{
		Section lastSection = null;
		for (String line : lines)
		{
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]"))
			{
				if (lastSection != null)
				{
					sections.add(lastSection);
				}
				String title = line.substring(1, line.length() - 1);
				lastSection = new Section(title);
				continue;
			}
			if (line.contains("="))
			{
				String[] pair = line.split("=");
				if (lastSection != null && pair.length >= 2)
				{
					lastSection.setValue(pair[0], pair[1]);
				}
				else
				{
					if (pair.length == 1)
					{
						// a key without value is ignored
					}
					else
					{
						StaticLogger.log("No section heading or no valid key-value pair");
					}
				}
			}
			else
			{
				StaticLogger.log("Invalid line in " + line + "");
			}
		}
		if (lastSection != null)
		{
			sections.add(lastSection);
		}
	}

	public void loadFromFile(String filePath)
	{
		readSectionsFromFile(filePath);
	}

	public void saveToFile(String filePath)
	{
		writeSectionsToFile(filePath);
	}

	private void writeSectionsToFile(String filePath)
	{
		// Opening the stream truncates the file; any Throwable is logged and not rethrown.
		try (FileOutputStream fos = new FileOutputStream(filePath))
		{
			DataOutputStream out = new DataOutputStream(fos);
			BufferedWriter bwr = new BufferedWriter(new OutputStreamWriter(out));

			for (Section section : sections)
			{
				bwr.write(getAppendedSectionText(section, true));
			}

			bwr.close();
			out.close();
			fos.close();
		}
		catch (Throwable e)
		{
			StaticLogger.log("Writing ini-file failed " + filePath);
		}
	}

	/**
	 * Returns null for an unknown title.
	 */
	public String getAppendedSectionText(String title, boolean makeHeading) 
	{
		Section sec = getSection(title, false, false);
		if (null == sec)
		{
			return null;
		}
		return getAppendedSectionText(sec, makeHeading);
	}



	private String getAppendedSectionText(Section section, boolean makeHeading) 
	{
		if (null == section)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer();

		if (makeHeading) 
		{
			sb.append("[" + section.title + "]" +this.endMark);
		}

		for (Entry entry : section.entries) 
		{
			sb.append(entry.key + "=" + entry.value + this.endMark);
		}
		if (section.lines != null)
		{
			for (String line : section.lines)
			{
				sb.append(line + this.endMark);
			}
		}

		return sb.toString();
	}

	/**
	 * With bDelete set, an existing section is replaced by an empty one at the end of the list.
	 */
	public void setSection(String title) {
		// getSection already adds the new section to the list
		getSection(title, true, true);
	}

	public boolean hasSection(String title) {
		return getSectionNumber(title) != -1;
	}

	public boolean hasKey(String title, String key) 
	{
		Section section = getSection(title, false, false);
		if (null == section)
		{
			return false;
		}

		return section.hasKey(key);
	}

	/**
	 * Creates the section if it does not exist, so this never gets null.
	 */
	public boolean setKey(String title, String key, String value) {
		return getSection(title, false, true).setValue(key, value);
	}

	/**
	 * Returns null for a missing section, but Section.getValue throws for a missing key;
	 * ProfilingWinIni.GetString catches that.
	 */
	public String getValue(String title, String key) {
		Section section = getSection(title, false, false);
		if (null == section)
		{
			return null;
		}
		return section.getValue(key);
	}

	public String[] getSections() {
		String titles[] = new String[sections.size()];
		for (int i = 0; i < sections.size(); i++) {
			titles[i] = sections.get(i).title;
		}
		return titles;
	}

	/**
	 * Returns null for an unknown title.
	 */
	public String[] getKeys(String title) {
		Section section = null;
		try {
			section = getSection(title, false, false);
		} catch (Exception ex) {
			section = null;
		}
		if (null == section)
		{
			return null;
		}

		String keys[] = new String[section.entries.size()];
		for (int i = 0; i < keys.length; i++)
		{
			keys[i] = section.entries.get(i).key;
		}

		return keys;

	}

	public boolean deleteKey(String title, String key)
	{
		Section section = getSection(title, false, false);
		if (null == section)
		{
			return false;
		}
		return section.deleteKey(key);
	}

	public boolean deleteSection(String sectionTitle) {
		int sectionNumber = getSectionNumber(sectionTitle);
		if (sectionNumber == -1)
			return false;
		sections.remove(sectionNumber);
		return true;
	}

	/**
	 * If the title is absent, bCreate appends a new section and otherwise null is returned. If it
	 * is present, bDelete removes it and appends a fresh empty one, and otherwise the existing
	 * section is returned.
	 */
	private Section getSection(String title, boolean bDelete, boolean bCreate) {
		int sectionNumber = getSectionNumber(title);
		if (sectionNumber == -1) 
		{
			if (bCreate) 
			{
				Section section = new Section(title);
				sections.add(section);
				return section;
			} 
			else
			{
				return null;
			}

		} 
		else 
		{
			if (bDelete) 
			{
				sections.remove(sectionNumber);
				Section section = new Section(title);
				sections.add(section);
				return section;
			} 
			else 
			{
				return sections.get(sectionNumber);
			}
		}
	}

	private int getSectionNumber(String title) {
		for (int i = 0; i < sections.size(); i++) {
			if (sections.get(i).title.equals(title))
				return i;
		}
		return -1;
	}

	/**
	 * Creates the section if needed; the raw lines replace earlier ones, while key entries are
	 * kept.
	 */
	public void setSectionText(String sectionTitle, String[] sText) {
		Section section = getSection(sectionTitle, false, true);
		section.setLines(sText);
	}
	
}
