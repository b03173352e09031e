package com.solvalor.CodeMeter.util.profiling;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges the two formats of the direct LAN server list.
 */
abstract class CmProfilingImplBase implements CmProfilingImplInterface {

    /**
     * The old format: Server1, Server2, ...
     */
    protected abstract List<String> loadCmLanDirectServersPreCm5();

    /**
     * The ServerSearchList format: Server1, Server2, ... each with Address and User.
     */
    protected abstract List<String> loadCmLanDirectServersPostCm5();

    /**
     * The ServerSearchList entries come first, then the old ones.
     */
    @Override
    public List<String> loadCmLanDirectServers() {
        List<String> servers = new ArrayList<String>(loadCmLanDirectServersPostCm5());
        servers.addAll(loadCmLanDirectServersPreCm5());
        return servers;
    }
}
