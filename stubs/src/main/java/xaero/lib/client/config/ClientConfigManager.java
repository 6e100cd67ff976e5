// Stand-in for Xaero's ClientConfigManager: holds the profile in use.
package xaero.lib.client.config;

public class ClientConfigManager {
    private final ClientConfigProfile currentProfile = new ClientConfigProfile();

    public ClientConfigProfile getCurrentProfile() {
        return currentProfile;
    }
}
