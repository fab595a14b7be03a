// Stand-in for Minecraft's ServerLevel: the server's world, ticking its entities.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super();
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /**
     * Only ticks and prunes entities, unlike Minecraft's full world tick.
     */
    public void tick() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }
}
