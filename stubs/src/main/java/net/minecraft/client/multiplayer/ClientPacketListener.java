// Stand-in for Minecraft's ClientPacketListener: in the one integrated game, serverbound packets
// go straight to the server's handler for this player.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ClientPacketListener {
    private final ServerGamePacketListenerImpl server;

    public ClientPacketListener(ServerGamePacketListenerImpl server) {
        this.server = server;
    }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        ((Packet<ServerGamePacketListenerImpl>) packet).handle(server);
    }
}
