/*
 * Declares how values are read, written, checked and removed under keys of one ini section.
 */
package com.solvalor.CodeMeter.cmd.RemoteActivation;

/**
 * Key/value access to one ini section.
 */
interface ISection
{
	boolean deleteKey(String key);

	boolean setValue(String key, String value);

	boolean hasKey(String key);

	String getValue(String key);

	void setSplitValue(String key, String value, int chunkSize);

	String getSplitValue(String key);
}
