// Stand-in for Minecraft's ServerboundPlayerCommandPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public record ServerboundPlayerCommandPacket(int entityId, Action action) implements Packet<ServerGamePacketListenerImpl> {
    public ServerboundPlayerCommandPacket(Entity entity, Action action) {
        this(entity.getId(), action);
    }

    @Override
    public void handle(ServerGamePacketListenerImpl listener) { listener.handlePlayerCommand(this); }

    /**
     * Only three of the actions that Minecraft's packet defines.
     */
    public enum Action { START_SPRINTING, STOP_SPRINTING, START_FALL_FLYING }
}
