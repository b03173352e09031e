/*
 * Checks that CmProfilingConverter parses property text into numbers and booleans. In radix 16 a
 * "0x" prefix is accepted, and text that is not a number, or null, gives null rather than an
 * exception.
 */
package com.solvalor.CodeMeter.util.profiling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CmProfilingConverterTest {

    @Test
    void readsRegistryAndPropertyText() {
        // 0x56ce is 5·4096 + 6·256 + 12·16 + 14 = 22222.
        assertEquals(22222, CmProfilingConverter.getPropertyInteger("0x56ce", 16));
        assertEquals(22350, CmProfilingConverter.getPropertyInteger("22350", 10));
        assertNull(CmProfilingConverter.getPropertyInteger("REG_SZ", 16));
        assertNull(CmProfilingConverter.getPropertyInteger(null, 10));
        assertTrue(CmProfilingConverter.getPropertyBoolean("0x1", 16));
        assertFalse(CmProfilingConverter.getPropertyBoolean("0x0", 16));
    }
}
