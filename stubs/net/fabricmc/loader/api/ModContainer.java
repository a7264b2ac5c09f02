// Stand-in for Fabric Loader's ModContainer: a loaded mod's metadata and where it came from.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

public record ModContainer(Metadata getMetadata, Origin getOrigin) {
    public record Metadata(String getId, Version getVersion) {}

    public record Version(String getFriendlyString) {}

    public record Origin(Kind getKind, List<Path> getPaths) {}

    public enum Kind { PATH, NESTED }
}
