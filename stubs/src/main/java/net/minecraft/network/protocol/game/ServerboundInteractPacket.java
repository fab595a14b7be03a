// Stand-in for Minecraft's ServerboundInteractPacket, for attacks.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public record ServerboundInteractPacket(int entityId) implements Packet<ServerGamePacketListenerImpl> {
    /**
     * Takes no sneaking flag, unlike Minecraft's createAttackPacket.
     */
    public static ServerboundInteractPacket createAttackPacket(Entity target) {
        return new ServerboundInteractPacket(target.getId());
    }

    @Override
    public void handle(ServerGamePacketListenerImpl listener) { listener.handleInteract(this); }
}
