package com.solvalor.CodeMeter.cmd;

import com.solvalor.CodeMeter.util.Serialization.SerializationItem;

/**
 * A request or answer whose public fields are sent in the layout getSerializer returns.
 */
public interface SerializableObject {
	public SerializationItem[] getSerializer();
}
