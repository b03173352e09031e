/*
 * Reads each server setting from a Java system property whose name is the prefix followed by the
 * setting's key, and hands numeric and flag values to the converter with radix 10. The two list
 * loaders walk numbered keys from 1 upward and stop at the first missing or empty one, so a gap
 * ends the list. The base class joins both lists with the search-list entries first. Every call
 * reads the properties afresh, so properties set after construction are still seen.
 */
package com.solvalor.CodeMeter.util.profiling;

import com.solvalor.CodeMeter.util.StaticLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server settings from Java system properties named "CodeMeter." plus the registry
 * value name, e.g. -DCodeMeter.NetworkPort=22350. Numbers are decimal.
 */
class CmProfilingImplSystemProperties extends CmProfilingImplBase {

    private static final String PREFIX = "CodeMeter.";
    /**
     * Gets the index and a field name appended after it, so after the prefix the full key reads
     * e.g. CodeMeter.ServerSearchList.Server1.Address.
     */
    private static final String serverSearchList = "ServerSearchList.Server";

    private static final int defaultRadix = 10;

    public CmProfilingImplSystemProperties() {
        StaticLogger.log("Using System Properties Profiling");
    }

    /**
     * Every setting is looked up under the prefix, so the result is null when that property is not
     * set.
     */
    private String readString(String name) {
        return System.getProperty(PREFIX + name);
    }

    private Integer readInt(String name) {
        return CmProfilingConverter.getPropertyInteger(readString(name), defaultRadix);
    }

    private Boolean readBoolean(String name) {
        // Flags go through the same converter as numbers and also get the decimal radix.
        return CmProfilingConverter.getPropertyBoolean(readString(name), defaultRadix);
    }

    @Override
    public String loadBindAddress() {
        return readString("BindAddress");
    }

    @Override
    public Integer loadPortNumber() {
        return readInt("NetworkPort");
    }

    @Override
    public Integer loadCmLanDirect() {
        return readInt("CmLanDirect");
    }

    /**
     * Server1, Server2, ... up to the first missing or empty one.
     */
    @Override
    protected List<String> loadCmLanDirectServersPreCm5() {
        List<String> servers = new ArrayList<String>();
        String server;
        // With Server1 and Server2 set and Server3 missing, two entries are returned; if Server1
        // is empty, the result is empty even when Server2 is set.
        for (int count = 1; (server = readString("Server" + count)) != null && !server.isEmpty(); count++) {
            servers.add(server);
        }
        return servers;
    }

    /**
     * ServerSearchList.Server1.Address, ... up to the first missing or empty one; entries with a
     * User are CmWAN connections and skipped.
     */
    @Override
    protected List<String> loadCmLanDirectServersPostCm5() {
        List<String> servers = new ArrayList<String>();
        String address;
        for (int count = 1; (address = readString(serverSearchList + count + ".Address")) != null
                && !address.isEmpty(); count++) {
            // Only the User of the same index is checked; a skipped entry still advances the
            // count, so the entries after it are read.
            String user = readString(serverSearchList + count + ".User");
            if ((user == null) || user.isEmpty()) {
                servers.add(address);
            } else {
                StaticLogger.log("Skipping CmWAN connection " + address);
            }
        }
        return servers;
    }

    @Override
    public String loadExePath() {
        return readString("ExePath");
    }

    @Override
    public Integer loadStartAlways() {
        return readInt("StartAlways");
    }

    @Override
    public Integer loadNetworkTimeout() {
        return readInt("NetworkTimeout");
    }

    @Override
    public Integer loadApiCommunicationMode() {
        return readInt("ApiCommunicationMode");
    }

    @Override
    public Boolean loadJniForced() {
        return readBoolean("JavaApiJniForced");
    }

    @Override
    public Boolean loadJniAllowed() {
        return readBoolean("JavaApiJniAllowed");
    }
}
