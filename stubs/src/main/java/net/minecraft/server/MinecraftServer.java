// Stand-in for Minecraft's MinecraftServer: one level and its players, ticked on demand.
package net.minecraft.server;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();

    public ServerLevel overworld() { return overworld; }

    public PlayerList getPlayerList() { return playerList; }

    /**
     * Ignores hasTimeLeft and posts only the Post event; NeoForge also posts ServerTickEvent.Pre
     * before ticking.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
