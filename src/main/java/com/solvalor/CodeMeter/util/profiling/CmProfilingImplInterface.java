package com.solvalor.CodeMeter.util.profiling;

import java.util.List;

/**
 * A source of the server settings. Every load method returns null when the value is not set.
 */
public interface CmProfilingImplInterface {

    String loadBindAddress();

    Integer loadPortNumber();

    Integer loadCmLanDirect();

    /**
     * The direct LAN servers of both list formats; empty, not null, when there are none.
     */
    List<String> loadCmLanDirectServers();

    String loadExePath();

    Integer loadStartAlways();

    Integer loadNetworkTimeout();

    Integer loadApiCommunicationMode();

    Boolean loadJniForced();

    Boolean loadJniAllowed();
}
