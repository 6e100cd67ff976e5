// Stand-in for Jade's IPluginConfig: the plugin settings handed to providers (the stand-in keeps none).
package snownee.jade.api.config;

public interface IPluginConfig {
}
