package com.solvalor.CodeMeter.util.network;

/**
 * DM talks to the local runtime (network or JNI), DH to the servers of the direct LAN list.
 */
public enum ClientProtocolType {
	ProtocolTypeDM, ProtocolTypeDH
}
