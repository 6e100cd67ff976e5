// Stand-in for Fabric Loader's ModContainer: one loaded mod, its metadata and its files.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();

    /** A file inside the mod's resources (e.g. "assets/x/menukit"), if it exists. */
    Optional<Path> findPath(String file);
}
