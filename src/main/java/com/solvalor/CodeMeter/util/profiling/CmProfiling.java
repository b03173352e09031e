package com.solvalor.CodeMeter.util.profiling;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * The server settings of one source, with the defaults applied for values that are not set.
 */
public class CmProfiling {

    /**
     * The runtime's port.
     */
    private static final int DEFAULT_PORT = 22350;
    /**
     * Connect and read timeout in milliseconds, chosen here.
     */
    private static final int DEFAULT_NETWORK_TIMEOUT = 10000;

    private final CmProfilingImplInterface impl;

    public CmProfiling(CmProfilingImplInterface impl) {
        this.impl = impl;
    }

    private static boolean isSet(Integer value) {
        return (value != null) && (value != 0);
    }

    public int getPort() {
        Integer port = impl.loadPortNumber();
        return (port == null) ? DEFAULT_PORT : port;
    }

    /**
     * The address the local server listens on. Unset or the wildcard address give the loopback
     * address.
     */
    public InetAddress getBindAddress() throws UnknownHostException {
        String bindAddress = impl.loadBindAddress();
        if ((bindAddress == null) || bindAddress.isEmpty()) {
            return InetAddress.getLoopbackAddress();
        }
        InetAddress address = InetAddress.getByName(bindAddress);
        return address.isAnyLocalAddress() ? InetAddress.getLoopbackAddress() : address;
    }

    public int getNetworkTimeout() {
        Integer timeout = impl.loadNetworkTimeout();
        return (timeout == null) ? DEFAULT_NETWORK_TIMEOUT : timeout;
    }

    public boolean getCmLanDirect() {
        return isSet(impl.loadCmLanDirect());
    }

    public List<String> getCmLanDirectServers() {
        return impl.loadCmLanDirectServers();
    }

    public boolean getStartAlways() {
        return isSet(impl.loadStartAlways());
    }

    /**
     * The directory of the server executable; a setting that names the file gives its directory.
     * Unset gives "".
     */
    public String getExePath() {
        String exePath = impl.loadExePath();
        if (exePath == null) {
            return "";
        }
        File file = new File(exePath);
        return file.isFile() ? file.getParent() : exePath;
    }

    public boolean getJniAllowed() {
        return Boolean.TRUE.equals(impl.loadJniAllowed());
    }

    public boolean getJniForced() {
        return Boolean.TRUE.equals(impl.loadJniForced());
    }
}
