package com.solvalor.CodeMeter.util.profiling;

/**
 * Turns the text of a setting into a number or a flag.
 */
public class CmProfilingConverter {

    private static final String HEX_PREFIX = "0x";

    /**
     * Reads an unsigned 32-bit value, as reg query prints a DWORD ("0x56ce" with radix 16). A
     * leading 0x is dropped. Null or text that is no number gives null.
     */
    public static Integer getPropertyInteger(String value, int radix) {
        if (value == null) {
            return null;
        }
        if (value.startsWith(HEX_PREFIX)) {
            value = value.substring(HEX_PREFIX.length());
        }
        try {
            return Integer.parseUnsignedInt(value, radix);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Any value but 0 is true; null as for getPropertyInteger.
     */
    public static Boolean getPropertyBoolean(String value, int radix) {
        Integer number = getPropertyInteger(value, radix);
        if (number == null) {
            return null;
        }
        return number != 0;
    }
}
