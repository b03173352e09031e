/*
 * Holds one named ini section as an ordered list of unique key/value entries plus optional raw
 * lines. setValue removes any existing entry before appending, so updating a key moves it to the
 * end. Split values are stored as numbered chunks under key01, key02 and so on.
 */
package com.solvalor.CodeMeter.cmd.RemoteActivation;

import java.text.DecimalFormat;
import java.util.ArrayList;

class Section implements ISection 
{
	String title;

	ArrayList<Entry> entries = new ArrayList<Entry>();
	String[] lines = null;

	public Section(String title) {
		this.title = title;
	}

	@Override
	public boolean deleteKey(String key) {
		int keyNumber = getKeyNumber(key);
		if (keyNumber == -1)
			return false;
		entries.remove(keyNumber);
		return true;
	}
	void setLines(String[] lines)
	{
		this.lines = lines;
		
	}
	@Override
	public boolean setValue(String key, String value) 
	{
		int keyNumber = getKeyNumber(key);
		if (keyNumber > -1)
			entries.remove(keyNumber);

		Entry entry = new Entry(key, value);
		entries.add(entry);
		return true;
	}

	@Override
	public boolean hasKey(String key) 
	{
		return (getKeyNumber(key) != -1);
	}

	/**
	 * Linear, case-sensitive search that returns the entry index or -1.
	 */
	int getKeyNumber(String key) 
	{
		for (int i = 0; i < entries.size(); i++) 
		{
			if (entries.get(i).key.equals(key)) 
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public String getValue(String key) {
		// Callers must check hasKey first, because a missing key makes entries.get(-1) throw.
		return entries.get(getKeyNumber(key)).value;
	}

	@Override
	public void setSplitValue(String key, String value, int chunkSize) {
		// Chunk count is rounded up: 250 characters with chunkSize 100 become key01, key02 and
		// key03 holding 100, 100 and 50 characters. An empty value stores nothing, and a chunkSize
		// of 0 throws ArithmeticException.
		int anz = value.length() / chunkSize;
		if (value.length() % chunkSize != 0)
			anz++;

		DecimalFormat df = new DecimalFormat("00");

		String chunks[] = new String[anz];
		for (int i = 0; i < chunks.length; i++) 
		{
			chunks[i] = value.substring(chunkSize * i, Math.min((chunkSize * (i + 1)), value.length()));
			setValue(key + df.format(i + 1), chunks[i]);
		}
	}

	@Override
	public String getSplitValue(String key) {
		int count = 0;
		StringBuffer all = new StringBuffer();
		DecimalFormat df = new DecimalFormat("00");
		// Joins key01, key02 and so on until the first missing number, so a gap ends the value.
		while (true) {
			String nextKey = key + df.format(count + 1);
			boolean result = hasKey(nextKey);
			if (result)
				all.append(getValue(nextKey));
			else
				break;
			count++;
		}
		return all.toString();
	}
}
