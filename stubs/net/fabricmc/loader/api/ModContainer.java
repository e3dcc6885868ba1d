package net.fabricmc.loader.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** Stand-in for the Fabric loader's mod container. */
public final class ModContainer {
    /**
     * Only metadata and nesting are kept, whereas Fabric's ModContainer also gives root paths and
     * origin.
     */
    private final ModMetadata metadata;
    private final ModContainer parent;
    final List<ModContainer> contained = new ArrayList<>();

    ModContainer(ModMetadata metadata, ModContainer parent) {
        this.metadata = metadata;
        this.parent = parent;
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    public Optional<ModContainer> getContainingMod() {
        return Optional.ofNullable(parent);
    }

    public List<ModContainer> getContainedMods() {
        return contained;
    }
}
