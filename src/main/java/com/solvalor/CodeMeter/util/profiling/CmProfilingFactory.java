package com.solvalor.CodeMeter.util.profiling;

import com.solvalor.CodeMeter.util.network.ClientProtocol;
import com.solvalor.CodeMeter.util.network.ClientProtocolInterfaceExternal;
import com.solvalor.CodeMeter.util.network.ClientProtocolLoaderDM;
import com.solvalor.CodeMeter.util.network.ClientProtocolType;
import com.solvalor.CodeMeter.util.network.ConnectionInitializer;
import com.solvalor.CodeMeter.util.network.ConnectionInitializerJNI;
import com.solvalor.CodeMeter.util.network.ConnectionInitializerNetwork;
import com.solvalor.CodeMeter.util.network.NetworkConnectorLocalDM;
import com.solvalor.CodeMeter.util.network.NetworkConnectorMultiple;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the client protocol from the settings of this operating system.
 */
public class CmProfilingFactory {

    /**
     * Retries of a failed request in ClientProtocol, and further rounds over the hosts in each
     * connector.
     */
    private static final int RETRIES = 3;

    /**
     * JNI forced: JNI only. Direct LAN with servers: those servers (type DH). Otherwise the local
     * server, then JNI when it is allowed.
     *
     * @throws UnknownHostException
     *             if the bind address or a server name cannot be resolved
     */
    public static ClientProtocolInterfaceExternal getClientProtocol() throws UnknownHostException {
        OsAbstraction osAbstraction = System.getProperty("os.name").startsWith("Windows")
                ? new OsAbstractionWin() : new OsAbstractionLinux();
        CmProfiling profiling = new CmProfiling(osAbstraction.getDefaultProfiling());
        ArrayList<ConnectionInitializer> init = new ArrayList<ConnectionInitializer>();
        ClientProtocolType protocolType = ClientProtocolType.ProtocolTypeDM;
        List<String> servers = profiling.getCmLanDirect()
                ? profiling.getCmLanDirectServers() : Collections.<String>emptyList();

        if (profiling.getJniForced()) {
            init.add(new ConnectionInitializerJNI(new ClientProtocolLoaderDM(null)));
        } else if (!servers.isEmpty()) {
            List<InetAddress> hosts = new ArrayList<InetAddress>();
            for (String server : servers) {
                hosts.add(InetAddress.getByName(server));
            }
            NetworkConnectorMultiple connector = new NetworkConnectorMultiple(hosts,
                    profiling.getNetworkTimeout(), RETRIES);
            connector.setPort(profiling.getPort());
            init.add(new ConnectionInitializerNetwork<>(new ClientProtocolLoaderDM(connector)));
            protocolType = ClientProtocolType.ProtocolTypeDH;
        } else {
            NetworkConnectorLocalDM connector = new NetworkConnectorLocalDM(
                    Collections.singletonList(profiling.getBindAddress()), profiling.getNetworkTimeout(),
                    RETRIES, profiling, osAbstraction);
            connector.setPort(profiling.getPort());
            init.add(new ConnectionInitializerNetwork<>(new ClientProtocolLoaderDM(connector)));
            if (profiling.getJniAllowed()) {
                init.add(new ConnectionInitializerJNI(new ClientProtocolLoaderDM(null)));
            }
        }
        return new ClientProtocol(init, RETRIES, protocolType);
    }
}
