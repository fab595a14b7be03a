// Stand-in for Minecraft's LocalPlayer: the client's player. In the one integrated game it shares
// its server twin's inventories, menus and game mode, and has a body of its own.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ClientPacketListener connection, ServerPlayer serverPlayer) {
        super(level, serverPlayer);
        this.connection = connection;
        this.serverPlayer = serverPlayer;
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
    }

    public ServerPlayer serverPlayer() { return serverPlayer; }

    @Override
    public GameType gameMode() { return serverPlayer.gameMode(); }

    @Override
    public void closeContainer() {
        connection.send(new ServerboundContainerClosePacket(containerMenu.containerId));
        containerMenu = inventoryMenu;
    }
}
