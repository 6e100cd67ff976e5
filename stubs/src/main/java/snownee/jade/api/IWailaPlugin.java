// Stand-in for Jade's IWailaPlugin: the "jade" entrypoint; Jade hands it the client registration.
package snownee.jade.api;

public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {
    }
}
