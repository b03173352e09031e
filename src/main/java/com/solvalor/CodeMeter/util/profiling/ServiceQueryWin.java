package com.solvalor.CodeMeter.util.profiling;

import com.solvalor.CodeMeter.util.Helper;
import com.solvalor.CodeMeter.util.StaticLogger;

/**
 * Asks the Windows service control manager (sc.exe) about one service.
 */
public class ServiceQueryWin {

    /**
     * The states of "sc query"; UNKNOWN when the query fails.
     */
    public enum Status {
        STOPPED, START_PENDING, STOP_PENDING, RUNNING, CONTINUE_PENDING, PAUSE_PENDING, PAUSED, UNKNOWN
    }

    /**
     * The start types of "sc qc"; UNKNOWN when the query fails.
     */
    public enum StartType {
        BOOT_START, SYSTEM_START, AUTO_START, DEMAND_START, DISABLED, UNKNOWN
    }

    private final String serviceName;

    public ServiceQueryWin(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Queries the service again on every call.
     */
    public Status getStatus() {
        String output = runSc("query");
        for (Status status : Status.values()) {
            if (output.contains(" " + status.name())) {
                return status;
            }
        }
        return Status.UNKNOWN;
    }

    public StartType getStartType() {
        String output = runSc("qc");
        for (StartType startType : StartType.values()) {
            if (output.contains(" " + startType.name())) {
                return startType;
            }
        }
        return StartType.UNKNOWN;
    }

    /**
     * Returns the output of "sc command serviceName", or "" when it cannot be run.
     */
    private String runSc(String command) {
        try {
            Process process = new ProcessBuilder("sc", command, serviceName).redirectErrorStream(true).start();
            String output = new String(Helper.inputStreamToByteArray(process.getInputStream()));
            process.waitFor();
            return output;
        } catch (Exception e) {
            StaticLogger.log(e);
            return "";
        }
    }
}
