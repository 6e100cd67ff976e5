// Stand-in for Fabric Loader's FabricLoader: answers from the fabric.mod.json files on the classpath.
// Game dir is run/ (relative to the working directory), config dir run/config.
// System properties: -Dfabric.development=true makes isDevelopmentEnvironment() true;
// -Dfabric.stub.mods=id1,id2@1.0 adds other mods as loaded (metadata only, no files).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Optional<ModContainer> getModContainer(String id);

    Collection<ModContainer> getAllMods();

    boolean isModLoaded(String id);

    boolean isDevelopmentEnvironment();

    EnvType getEnvironmentType();

    Path getGameDir();

    Path getConfigDir();

    String[] getLaunchArguments(boolean sanitize);

    <T> List<T> getEntrypoints(String key, Class<T> type);
}
