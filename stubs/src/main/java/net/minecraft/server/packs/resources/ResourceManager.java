// Stand-in for Minecraft's ResourceManager: the packs' resources, read from the class path.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Set<String> getNamespaces();

    Optional<InputStream> open(Identifier id);

    /** The vanilla pack, the minecraft namespace, and a pack for each other namespace given. */
    static ResourceManager of(ClassLoader loader, Set<String> namespaces) {
        return new ResourceManager() {
            @Override
            public Set<String> getNamespaces() { return namespaces; }

            @Override
            public Optional<InputStream> open(Identifier id) {
                return namespaces.contains(id.getNamespace())
                        ? Optional.ofNullable(loader.getResourceAsStream("assets/" + id.getNamespace() + "/" + id.getPath()))
                        : Optional.empty();
            }
        };
    }
}
