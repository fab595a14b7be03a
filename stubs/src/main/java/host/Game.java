// Stand-in host: one integrated game, a server with a level and one player, and the client
// joined to it as that player.
package host;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

public final class Game {
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft client;

    private Game(MinecraftServer server, ServerPlayer player, Minecraft client) {
        this.server = server;
        this.player = player;
        this.client = client;
    }

    /** A stone floor at y 63 around the origin, and the player standing on it. */
    static Game create(Minecraft client) {
        MinecraftServer server = new MinecraftServer();
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) server.overworld().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        }
        ServerPlayer player = new ServerPlayer(server, server.overworld());
        player.setPos(0.5, 64, 0.5);
        player.setOnGround(true);
        server.getPlayerList().placeNewPlayer(player);
        client.joinGame(server, player);
        return new Game(server, player, client);
    }

    /** One server tick, then one client tick. */
    public void tick() {
        server.tickServer(() -> true);
        client.tick();
    }

    /** Presses and releases a key on the keyboard. */
    public void pressKey(int key) {
        client.keyboardHandler.keyPress(key, true);
        client.keyboardHandler.keyPress(key, false);
    }
}
