// Stand-in for Xaero's Minimap HUD config holder: the profile manager and the profile writer.
package xaero.common.config;

import xaero.lib.client.config.ClientConfigManager;
import xaero.lib.client.config.io.ClientConfigProfileIO;

public class HudConfigs {
    private final ClientConfigManager clientConfigManager = new ClientConfigManager();
    private final ClientConfigProfileIO clientConfigProfileIO = new ClientConfigProfileIO();

    public ClientConfigManager getClientConfigManager() {
        return clientConfigManager;
    }

    public ClientConfigProfileIO getClientConfigProfileIO() {
        return clientConfigProfileIO;
    }
}
