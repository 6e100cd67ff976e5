// Stand-in for Xaero's config profile writer. The stand-in keeps profiles in memory, so saving writes
// nothing.
package xaero.lib.client.config.io;

import xaero.lib.client.config.ClientConfigProfile;

public class ClientConfigProfileIO {
    public void save(ClientConfigProfile profile) {
    }
}
