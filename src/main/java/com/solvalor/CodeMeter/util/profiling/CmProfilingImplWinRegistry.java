/*
 * Reads server settings from the Windows registry by running `reg query` once per value and taking
 * the text that follows the type token in its output. Each public load method passes one query
 * string to readString, readInt or readBoolean. These go through readAndSeparateRegistryValue and
 * readRegistryValueWow64Compatible down to readRegistryValue. DWORD values are parsed with radix
 * 16, and null stands for a value that is missing or unreadable. Server lists are read by
 * appending 1, 2, 3 and so on until the first missing or empty entry.
 */
package com.solvalor.CodeMeter.util.profiling;

import com.solvalor.CodeMeter.util.StaticLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

class CmProfilingImplWinRegistry extends CmProfilingImplBase {

    private static final String REGQUERY_UTIL = "reg query ";
    private static final String REGSTR_TOKEN = "REG_SZ";
    private static final String REGDWORD_TOKEN = "REG_DWORD";

    private static final String registryDirectory = "HKLM\\SOFTWARE\\WIBU-SYSTEMS\\CodeMeter\\Server\\CurrentVersion";

    private static final String cmd_portnummer = "\"" + registryDirectory + "\" /v NetworkPort";
    private static final String cmd_bindadress = "\"" + registryDirectory + "\" /v BindAddress";
    private static final String cmd_networkTimeout = "\"" + registryDirectory + "\" /v NetworkTimeout";
    private static final String cmd_startAlways = "\"" + registryDirectory + "\" /v StartAlways";
    private static final String cmd_exePath = "\"" + registryDirectory + "\" /v ExePath";
    private static final String cmd_cmLanDirect = "\"" + registryDirectory + "\" /v CmLanDirect";
    private static final String cmd_cmLanServerOld = "\"" + registryDirectory + "\" /v Server";
    /**
     * Leaves its quote open: loadCmLanDirectServersPostCm5 appends the index, the closing quote
     * and /v Address or /v User, so index 2 gives "...\ServerSearchList\Server2" /v Address.
     */
    private static final String cmd_cmLanServerNewPath = "\"" + registryDirectory + "\\ServerSearchList\\Server";
    private static final String cmd_cmLanServerNewAddress = "Address";
    private static final String cmd_cmLanServerNewUser = "User";

    private static final String cmd_apiCommuncationMode = "\"" + registryDirectory + "\" /v ApiCommunicationMode";
    private static final String cmd_entryJniAllowed = "\"" + registryDirectory + "\" /v JavaApiJniAllowed";
    private static final String cmd_entryJniForced = "\"" + registryDirectory + "\" /v JavaApiJniForced";

    /**
     * Selects the 64-bit registry view; it is appended only when the query in the default view
     * returns null.
     */
    private static final String switchWin64 = " /reg:64";

    /**
     * reg query prints REG_DWORD data in hexadecimal, so the converter is given radix 16.
     */
    private static final int defaultRadix = 16;

    public CmProfilingImplWinRegistry() {
        StaticLogger.log("Using Windows Registry Profiling");
    }

    /**
     * Appends a counter starting at 1, so with cmd_cmLanServerOld it queries Server1, Server2 and
     * so on. The first null or empty result ends the list: if Server3 is missing, Server1 and
     * Server2 are returned and Server4 is never read.
     */
    private List<String> readStringList(String path) {
        List<String> servers = new LinkedList<String>();

        boolean endOfServerList = false;
        int count = 1;
        while (!endOfServerList) {
            String result = readString(path + count);
            if ((result != null) && !result.isEmpty()) {
                servers.add(result);
            } else {
                endOfServerList = true;
            }
            count++;
        }
        return servers;
    }

    /**
     * Returns the trimmed text after the first occurrence of reqToken, and the trim also drops the
     * trailing line break. Null means the query failed or the token is absent, so a value stored
     * as REG_SZ but read through readInt yields null.
     */
    private String readAndSeparateRegistryValue(String hive, String reqToken) {
        String ret;

        // zunaechst mit Standard Parametern
        String tmp = readRegistryValueWow64Compatible(hive);

        if (tmp == null)
            return null;

        int index = tmp.indexOf(reqToken);
        if (index == -1)
            ret = null;
        else
            ret = tmp.substring(index + reqToken.length()).trim();

        return ret;
    }

    /**
     * Waits for the process to exit before reading its output; a nonzero exit status, as for a
     * missing value, or any exception gives null.
     */
    private static String readRegistryValue(String hive) {
        String result = null;
        try {
            Process proc = Runtime.getRuntime().exec(REGQUERY_UTIL + hive);
            proc.waitFor();
            proc.getOutputStream().close();
            proc.getErrorStream().close();

            if (proc.exitValue() != 0) {
                proc.getInputStream().close();
                return result;
            }

            result = inputStreamToString(proc.getInputStream());
            proc.getInputStream().close();
            return result;

        } catch (Exception ex) {
            StaticLogger.log("reading from registry " + hive + " failed");
            return result;
        }

    }

    /**
     * Reads exactly the byte count reported by available() and decodes it with the default
     * charset. Zero bytes, an early end of stream or an IOException give null rather than a
     * partial string.
     */
    private static String inputStreamToString(InputStream inStream) {
        String result = null;

        try {
            int totalRead = 0;
            int size = inStream.available();

            byte[] bytes = new byte[size];
            while (totalRead < size) {
                int read = inStream.read(bytes, totalRead, size - totalRead);
                if (read <= 0) {
                    break;
                }
                totalRead += read;
                StaticLogger.log(Level.FINEST, "read");
            }
            if ((size > 0) && (size == totalRead)) {
                result = new String(bytes);
            }
        } catch (IOException e) {
            result = null;
        }
        return result;
    }

    /**
     * Only a null result triggers the retry in the 64-bit view; a value found in the default view
     * is returned as is.
     */
    private static String readRegistryValueWow64Compatible(String hive) {
        String tmp = readRegistryValue(hive);
        if (tmp == null)
            tmp = readRegistryValue(hive + switchWin64);
        return tmp;
    }

    private String readString(String key) {
        return readAndSeparateRegistryValue(key, REGSTR_TOKEN);
    }

    private Integer readInt(String key) {
        return CmProfilingConverter.getPropertyInteger(readAndSeparateRegistryValue(key, REGDWORD_TOKEN), defaultRadix);
    }

    private Boolean readBoolean(String key) {
        return CmProfilingConverter.getPropertyBoolean(readAndSeparateRegistryValue(key, REGDWORD_TOKEN), defaultRadix);
    }

    @Override
    public String loadBindAddress() {
        return readString(cmd_bindadress);
    }

    @Override
    public Integer loadPortNumber() {
        return readInt(cmd_portnummer);
    }

    @Override
    public Integer loadCmLanDirect() {
        return readInt(cmd_cmLanDirect);
    }

    @Override
    protected List<String> loadCmLanDirectServersPreCm5() {
        return readStringList(cmd_cmLanServerOld);
    }

    /**
     * Reads the newer layout of numbered subkeys, each with an Address and optionally a User.
     * Entries with a non-empty User are logged and skipped without ending the scan; only a missing
     * or empty Address stops it. Example: Server1 has Address a, Server2 has Address b and User u,
     * and Server3 has no Address, so the result is [a].
     */
    @Override
    protected List<String> loadCmLanDirectServersPostCm5() {
        List<String> servers = new ArrayList<String>();

        boolean endOfServerList = false;
        int count = 1;
        while (!endOfServerList) {
            String address = readString(cmd_cmLanServerNewPath + count + "\" /v " + cmd_cmLanServerNewAddress);
            if ((address != null) && !address.isEmpty()) {
                String user = readString(cmd_cmLanServerNewPath + count + "\" /v " + cmd_cmLanServerNewUser);
                if ((user == null) || user.isEmpty()) {
                    servers.add(address);
                } else {
                    StaticLogger.log("Skipping CmWAN connection " + address);
                }
            } else {
                endOfServerList = true;
            }
            count++;
        }
        return servers;
    }

    @Override
    public String loadExePath() {
        return readString(cmd_exePath);
    }

    @Override
    public Integer loadStartAlways() {
        return readInt(cmd_startAlways);
    }

    @Override
    public Integer loadNetworkTimeout() {
        return readInt(cmd_networkTimeout);
    }

    @Override
    public Integer loadApiCommunicationMode() {
        return readInt(cmd_apiCommuncationMode);
    }

    @Override
    public Boolean loadJniForced() {
        return readBoolean(cmd_entryJniForced);
    }

    @Override
    public Boolean loadJniAllowed() {
        return readBoolean(cmd_entryJniAllowed);
    }
}
