package com.solvalor;

import com.solvalor.CodeMeter.CodeMeter;

import java.util.Arrays;

/**
 * Dispatches to one of two CodeMeter entry points, based on the first argument.
 */
public class CodeMeterMain {
    public static void main(String[] args) {
        // A case-insensitive "-v2" selects the com.solvalor.CodeMeter implementation. Any other first
        // argument, or no arguments, goes to com.solvalor.cm.
        if (args.length > 0 && args[0].compareToIgnoreCase("-v2") == 0) {
            // "-v2" is dropped only when more arguments follow. A lone "-v2" is passed on
            // unchanged.
            if (args.length > 1) {
                args = Arrays.copyOfRange(args, 1, args.length);
            }
            CodeMeter.main(args);
        } else {
            com.solvalor.cm.CodeMeter.main(args);
        }
    }
}
