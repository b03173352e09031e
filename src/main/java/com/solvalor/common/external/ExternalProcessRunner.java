package com.solvalor.common.external;

import java.io.OutputStream;

/**
 * Runs an external program to its end.
 */
public class ExternalProcessRunner {

    private final String[] commandLine;

    public ExternalProcessRunner(String[] commandLine) {
        this.commandLine = commandLine;
    }

    /**
     * Starts the program, drains its output (so it never blocks on a full pipe) and waits for it.
     * A failure to start or an interrupt comes back in the result, with return value -1.
     */
    public ExternalProcessResult run() {
        try {
            Process process = new ProcessBuilder(commandLine).redirectErrorStream(true).start();
            process.getInputStream().transferTo(OutputStream.nullOutputStream());
            return new ExternalProcessResult(process.waitFor(), null);
        } catch (Exception e) {
            return new ExternalProcessResult(-1, e);
        }
    }
}
