/*
 * Unix side of OsAbstraction: it detects a process by scanning `ps` output for a substring and
 * refuses to start the server. It returns empty directory names and builds a terminal id from the
 * DISPLAY, SSH_CONNECTION and SSH_TTY environment variables. The class is abstract, so the
 * interface methods it does not implement are left to subclasses.
 */
package com.solvalor.CodeMeter.util.profiling;

import com.solvalor.CodeMeter.util.StaticLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

abstract class OsAbstractionUnix implements OsAbstraction {

    /**
     * Matches when any output line contains filename anywhere, including in another process's
     * arguments, and returns on the first hit. The finally block still closes the streams and
     * destroys the ps process. Exceptions are logged and give false.
     */
    @Override
    public boolean isProcessRunning(String filename) {
        String procname = "ps -a -ef";
        Process p1;
        try {
            p1 = Runtime.getRuntime().exec(procname);
            InputStream is1 = null;
            InputStreamReader isr1 = null;
            BufferedReader br1 = null;

            try {
                is1 = p1.getInputStream();
                isr1 = new InputStreamReader(is1);
                br1 = new BufferedReader(isr1);
                String line1 = null;

                do {
                    line1 = br1.readLine();
                    if (line1 != null && line1.contains(filename)) {
                        return true;
                    }
                } while (line1 != null);
                p1.waitFor();
            } finally {
                if (br1 != null) {
                    br1.close();
                }
                if (isr1 != null) {
                    isr1.close();
                }
                if (is1 != null) {
                    is1.close();
                }
                p1.getErrorStream().close();
                p1.getOutputStream().close();
                p1.destroy();
            }

        } catch (Exception e) {
            StaticLogger.log(e);
        }
        return false;
    }

    @Override
    public boolean startingCodeMeterAllowed() {
        return false;
    }

    @Override
    public boolean startCodeMeter(String path, String filename) {
        return false;
    }

    @Override
    public String getActiveDirectoryDomainName() {
        return "";
    }

    @Override
    public String getActiveDirectoryUserName() {
        return "";
    }

    /**
     * Concatenates the parts without separators. Example: DISPLAY unset with no SSH variables
     * gives ":0.0"; DISPLAY ":1" with SSH_TTY "/dev/pts/2" gives ":1/dev/pts/2".
     */
    @Override
    public String getTerminalId() {
        String userDisplay = System.getenv("DISPLAY");
        String tty = null;
        String sshTty = null;

        if ((userDisplay == null) || userDisplay.isEmpty()) {
            userDisplay = ":0.0";
        }

        tty = System.getenv("SSH_CONNECTION");
        // userDisplay is never empty here, so only a null SSH_CONNECTION skips the append.
        if ((tty != null) && !userDisplay.isEmpty()) {
            userDisplay += tty;
        }

        sshTty = System.getenv("SSH_TTY");
        if ((sshTty != null) && !sshTty.isEmpty()) {
            userDisplay += sshTty;
        }

        return userDisplay;
    }

}
