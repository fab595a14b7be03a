// Stand-in for Minecraft's ClientLevel: in the one integrated game it sees the server level's
// blocks and entities, with the local player standing in for its server twin.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private LocalPlayer player;

    public ClientLevel(ServerLevel server) {
        super(server);
    }

    public void setPlayer(LocalPlayer player) { this.player = player; }

    @Override
    protected List<Entity> visibleEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!(e instanceof ServerPlayer)) out.add(e);
        if (player != null) out.add(player);
        return out;
    }
}
