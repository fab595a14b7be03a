// Stand-in for Minecraft's ServerPlayer: the server's player with its game mode, menus and
// connection.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public final ServerGamePacketListenerImpl connection;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level, null);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(this);
        setGameMode(GameType.SURVIVAL);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public MinecraftServer getServer() { return server; }

    @Override
    public GameType gameMode() { return gameMode.getGameModeForPlayer(); }

    public void setGameMode(GameType type) {
        gameMode.changeGameModeForPlayer(type);
        type.updatePlayerAbilities(getAbilities());
    }

    /** Opens a chest menu on the container; the client's screen follows on its next tick. */
    public ChestMenu openChest(Container container) {
        if (hasContainerOpen()) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        // Unlike Minecraft's openMenu, no open-screen packet is sent and no menu listener is set
        // up here.
        ChestMenu menu = new ChestMenu(containerCounter, getInventory(), container, container.getContainerSize() / 9);
        containerMenu = menu;
        return menu;
    }
}
