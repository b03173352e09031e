package com.solvalor.common.util;

import java.nio.ByteBuffer;

/**
 * Byte pattern tests on buffers.
 */
public class ByteOperations {

    /**
     * True when buf holds pattern at its position. False when fewer bytes remain than the pattern
     * has. The position is not moved.
     */
    public static boolean isContainedInFromCurrentPosition(byte[] pattern, ByteBuffer buf) {
        if (buf.remaining() < pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (buf.get(buf.position() + i) != pattern[i]) {
                return false;
            }
        }
        return true;
    }
}
