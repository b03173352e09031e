package com.solvalor.CodeMeter.util.profiling;

/**
 * What differs between the operating systems: finding and starting the server, its settings and
 * the user's session.
 */
public interface OsAbstraction {

    boolean isProcessRunning(String filename);

    CmProfilingImplInterface getDefaultProfiling();

    String getCodeMeterFileName();

    boolean startingCodeMeterAllowed();

    /**
     * Starts the server file found in path; true when it was started.
     */
    boolean startCodeMeter(String path, String filename) throws InterruptedException;

    String getTerminalId();

    String getActiveDirectoryDomainName();

    String getActiveDirectoryUserName();
}
