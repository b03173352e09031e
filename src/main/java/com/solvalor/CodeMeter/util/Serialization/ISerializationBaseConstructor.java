/*
 * Narrows the serializer factory contract so that getSerializer yields a SerBase.
 */
package com.solvalor.CodeMeter.util.Serialization;

public interface ISerializationBaseConstructor extends ISerializationConstructor{
	public abstract SerBase getSerializer();
}
