// Stand-in for Minecraft's ServerboundContainerButtonClickPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ServerboundContainerButtonClickPacket(int containerId, int buttonId)
        implements Packet<ServerGamePacketListenerImpl> {
    @Override
    public void handle(ServerGamePacketListenerImpl listener) { listener.handleContainerButtonClick(this); }
}
