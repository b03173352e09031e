/*
 * Narrows the factory contract further so that getSerializer yields a SerExtendedBase.
 */
package com.solvalor.CodeMeter.util.Serialization;

interface ISerializationExtendedBaseConstructor extends ISerializationBaseConstructor{
	public abstract SerExtendedBase getSerializer();
}
