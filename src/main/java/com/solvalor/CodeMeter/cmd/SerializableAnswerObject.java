package com.solvalor.CodeMeter.cmd;

/**
 * An answer that starts with the command's return value.
 */
public abstract class SerializableAnswerObject implements SerializableObject {
	public long retValue;
}
