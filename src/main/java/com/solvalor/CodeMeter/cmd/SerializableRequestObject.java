package com.solvalor.CodeMeter.cmd;

/**
 * A request that names the handle it works on.
 */
public abstract class SerializableRequestObject implements SerializableObject {
	public long handle;
}
