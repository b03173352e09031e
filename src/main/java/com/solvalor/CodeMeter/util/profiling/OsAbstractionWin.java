/*
 * Windows side of OsAbstraction: it looks for a running process with tasklist, supplies the
 * registry-backed CmProfilingImplWinRegistry, and starts the server executable through cmd.exe.
 * startCodeMeter asks ServiceQueryWin for the service start type. It then either installs the
 * service and waits for it, or launches the executable as a user process and waits a fixed time.
 * Terminal id, domain and user name come from environment variables.
 */
package com.solvalor.CodeMeter.util.profiling;

import com.solvalor.CodeMeter.util.Helper;
import com.solvalor.CodeMeter.util.StaticLogger;
import com.solvalor.common.external.ExternalProcessResult;
import com.solvalor.common.external.ExternalProcessRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class OsAbstractionWin implements OsAbstraction {

    @Override
    public boolean isProcessRunning(String filename) {
        // tasklist is run from WINDIR\system32 rather than found through PATH, filtered by image
        // name. A case-insensitive search for the name in its output decides the result.
        String taskList = new File(getSystem32Directory(), "tasklist.exe").getAbsolutePath() + " /FI \"IMAGENAME eq " + filename + "\" /FO csv";
        try {
            Process p1 = Runtime.getRuntime().exec(taskList);
            p1.waitFor();
            String result = new String(Helper.inputStreamToByteArray(p1.getInputStream()));
            String error = new String(Helper.inputStreamToByteArray(p1.getErrorStream()));
            boolean found = result.toLowerCase().contains(filename.toLowerCase());
            if (!found) {
                if (!error.isEmpty()) {
                    StaticLogger.log("Error looking for CodeMeter.exe: " + error);
                }
                StaticLogger.log("CodeMeter.exe not found: '" + result + "'.");
            }
            return found;
        } catch (Exception e) {
            StaticLogger.log(e);
        }
        return false;
    }

    @Override
    public CmProfilingImplInterface getDefaultProfiling() {
        return new CmProfilingImplWinRegistry();
    }

    /**
     * If WINDIR is unset the parent is null, and the result is the relative path system32.
     */
    public File getSystem32Directory() {
        return new File(System.getenv("WINDIR"), "system32");
    }

    @Override
    public String getCodeMeterFileName() {
        return "CodeMeter.exe";
    }

    /**
     * Puts the executable path in quotes and each parameter in its own element; path
     * C:\Tools\server.exe with "/i" gives [cmd.exe, /c, "C:\Tools\server.exe", /i].
     */
    private String[] getExecCommandLine(String codeMeterExeFilePath, String... parameters) {
        ArrayList<String> arrCmd = new ArrayList<String>();
        arrCmd.add("cmd.exe");
        arrCmd.add("/c");
        arrCmd.add("\"" + codeMeterExeFilePath + "\"");
        arrCmd.addAll(Arrays.asList(parameters));

        String[] cmd = arrCmd.toArray(new String[0]);
        return cmd;
    }

    @Override
    public boolean startingCodeMeterAllowed() {
        return true;
    }

    /**
     * Only sessions whose name starts with RDP-Tcp yield an id; other sessions, or an unset
     * SESSIONNAME, give null.
     */
    @Override
    public String getTerminalId() {
        String sessionName = System.getenv("SESSIONNAME");
        if ((sessionName != null) && sessionName.startsWith("RDP-Tcp")) {
            return sessionName;
        } else {
            return null;
        }
    }

    /**
     * The return value is checked before the exception, and either one counts as failure.
     */
    private boolean startCodeMeterExe(String[] commandLine) {

        ExternalProcessRunner exprocRun = new ExternalProcessRunner(commandLine);
        ExternalProcessResult result = exprocRun.run();

        if (result.getReturnValue() != 0) {
            StaticLogger.log("Starting CodeMeter.exe - Return value " + result.getReturnValue());
            return false;
        }

        if (result.getException() != null) {
            StaticLogger.log("Starting CodeMeter.exe - Exception " + result.getException());
            return false;
        }

        return true;
    }

    /**
     * Runs the executable with /i, then polls every 500 ms, with no upper bound, while the service
     * is START_PENDING. It returns true only when the service is RUNNING afterwards; an interrupt
     * is logged and gives false.
     */
    private boolean startCodeMeterAsService(String codeMeterPathName) {
        try {
            ServiceQueryWin serviceQuery = new ServiceQueryWin(getCodeMeterFileName());
            boolean result;

            if (!startCodeMeterExe(getExecCommandLine(codeMeterPathName, "/i"))) {
                return false;
            }

            while (serviceQuery.getStatus() == ServiceQueryWin.Status.START_PENDING) {
                Thread.sleep(500);
            }

            if (serviceQuery.getStatus() == ServiceQueryWin.Status.RUNNING) {
                result = true;
            } else {
                result = false;
            }
            return result;
        } catch (InterruptedException e) {
            StaticLogger.log(e);
            return false;
        }
    }

    /**
     * A successful launch is followed by a fixed 8 second pause and true, without checking that
     * the process is up.
     */
    private boolean startCodeMeterAsUser(String codeMeterPathName) {
        try {
            if (!startCodeMeterExe(getExecCommandLine(codeMeterPathName))) {
                return false;
            }

            Thread.sleep(8 * 1000);
            return true;
        } catch (InterruptedException e) {
            StaticLogger.log(e);
            return false;
        }
    }

    /**
     * For AUTO_START or DEMAND_START, a RUNNING service returns true at once, a STOPPED one is
     * started as a service, and any other status gives false. Every other start type launches the
     * executable as a user process.
     */
    @Override
    public boolean startCodeMeter(String path, String filename) throws InterruptedException {
        String codeMeterPathName = path + File.separator + filename;
        ServiceQueryWin serviceQuery = new ServiceQueryWin(filename);
        ServiceQueryWin.StartType startType = serviceQuery.getStartType();

        if (startType == ServiceQueryWin.StartType.AUTO_START || startType == ServiceQueryWin.StartType.DEMAND_START) {
            ServiceQueryWin.Status status = serviceQuery.getStatus();
            if (status == ServiceQueryWin.Status.RUNNING) {
                return true;
            } else if (status == ServiceQueryWin.Status.STOPPED) {
                return this.startCodeMeterAsService(codeMeterPathName);
            } else {
                return false;
            }
        } else {
            return this.startCodeMeterAsUser(codeMeterPathName);
        }

    }

    /**
     * Taken from USERDOMAIN, and USERNAME below likewise; each is null when its variable is unset.
     */
    @Override
    public String getActiveDirectoryDomainName() {
        return System.getenv("USERDOMAIN");
    }

    @Override
    public String getActiveDirectoryUserName() {
        return System.getenv("USERNAME");
    }

}
