package com.solvalor.CodeMeter.util.Serialization;

/**
 * In and out parameter of deserialize: holds the current target on the way in and the result on
 * the way out.
 */
public class ObjectPointer {
	public Object o;
}
