package com.solvalor.CodeMeter.util.profiling;

/**
 * Linux and every other non-Windows system: the settings come from Java system properties.
 */
public class OsAbstractionLinux extends OsAbstractionUnix {

    @Override
    public CmProfilingImplInterface getDefaultProfiling() {
        return new CmProfilingImplSystemProperties();
    }

    /**
     * The server's process name, as ps shows it.
     */
    @Override
    public String getCodeMeterFileName() {
        return "CodeMeterLin";
    }
}
