// Stand-in for Minecraft's ResourceManager: the game's own resources, read from the class path.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Optional<InputStream> open(Identifier id);

    /** The vanilla pack: only the minecraft namespace, as no mod's pack is registered here. */
    static ResourceManager vanilla(ClassLoader loader) {
        return id -> id.getNamespace().equals("minecraft")
                ? Optional.ofNullable(loader.getResourceAsStream("assets/minecraft/" + id.getPath()))
                : Optional.empty();
    }
}
