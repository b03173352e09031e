/*
 * Narrows the factory contract so getSerializer yields a SerPrimitive, as count and element
 * factories require.
 */
package com.solvalor.CodeMeter.util.Serialization;

interface ISerializationPrimitiveConstructor extends ISerializationExtendedBaseConstructor{
	public abstract SerPrimitive getSerializer();
}
