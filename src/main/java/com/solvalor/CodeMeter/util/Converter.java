package com.solvalor.CodeMeter.util;

import java.util.Base64;

/**
 * Conversions for the CmAct wrapper files.
 */
public class Converter {

    /**
     * XORs byte i with byte (i mod 4) of key, taken as a little-endian 32-bit value: key 0x11223344
     * gives 44 33 22 11 44 33 ... The key is the wrapper's TimeStamp. Applying it twice with the
     * same key gives the input back.
     */
    public static byte[] obfuscate(byte[] data, long key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ (key >>> (8 * (i % 4))));
        }
        return out;
    }

    /**
     * Undoes obfuscate with the same key.
     */
    public static byte[] deobfuscate(byte[] data, long key) {
        return obfuscate(data, key);
    }

    /**
     * Standard base64 (with padding) of data, cut into lines of lineLength characters; no lines
     * for empty data.
     */
    public static String[] byteArrayToBase64LineArray(byte[] data, int lineLength) {
        String text = Base64.getEncoder().encodeToString(data);
        String[] lines = new String[(text.length() + lineLength - 1) / lineLength];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = text.substring(i * lineLength, Math.min((i + 1) * lineLength, text.length()));
        }
        return lines;
    }
}
