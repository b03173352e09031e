/*
 * Static helpers for matching masked values, rounding lengths up to an alignment, reading a stream
 * to its end and appending a zero terminator to strings or byte arrays.
 */
package com.solvalor.CodeMeter.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Helper {
    public static boolean isContainedInListMasked(long val, long bitmask, long[] targets) {
        boolean found = false;
        long tocheck = val & bitmask;
        // Checks every target without stopping early; an empty array gives false.
        for (long t : targets)
            if (tocheck == t)
                found = true;
        return found;
    }

    public static boolean isContainedInListMasked(long val, long bitmask, long target) {
        long tocheck = val & bitmask;
        if (tocheck == target)
            return true;
        return false;
    }


    /**
     * @param value
     * @param align eg. 8
     * @return length
     */
    public static int getPaddedLengthFor(int value, int align) {
        // 13 with align 8 gives 16 and 16 stays 16; align 0 throws ArithmeticException.
        return (value / align + (value % align == 0 ? 0 : 1)) * align;
    }

    public static int getPaddedLengthFor(int value, int align, int marginSize) {
        // Only the part past the margin is aligned: value 21, align 8, margin 4 gives 24 + 4 = 28.
        value -= marginSize;
        return getPaddedLengthFor(value, align) + marginSize;
    }

    public static byte[] inputStreamToByteArray(InputStream inputStream) throws IOException {
        int buffersize = 1024;
        byte[] buffer = new byte[buffersize];

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int bytesRead;
        while (-1 != (bytesRead = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, bytesRead);
        }
        return outputStream.toByteArray();
    }

    public static String addTrailingNullTerm(String in) {
        String out = in;
        if (null != out && !out.endsWith("\0"))
            out += "\0";
        return out;
    }

    public static byte[] addTrailingNullTerm(byte[] in) {
        byte[] out = in;
        // Null passes through; an empty array or one not ending in 0 gets a copy one byte longer
        // ending in 0.
        if (null != out && (out.length == 0 || 0 != out[out.length - 1]))
            out = Arrays.copyOf(out, out.length + 1);
        return out;
    }


}
