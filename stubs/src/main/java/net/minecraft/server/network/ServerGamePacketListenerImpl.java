// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's handling of one player's
// serverbound packets.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void handleContainerButtonClick(ServerboundContainerButtonClickPacket packet) {
        if (player.containerMenu.containerId != packet.containerId() || player.isSpectator()) return;
        if (player.containerMenu.clickMenuButton(player, packet.buttonId())) player.containerMenu.broadcastChanges();
    }

    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        if (player.containerMenu.containerId == packet.containerId()) player.closeContainer();
    }

    public void handleSetCarriedItem(ServerboundSetCarriedItemPacket packet) {
        // An out-of-range slot is dropped silently here; Minecraft logs it, and a real change also
        // stops main-hand item use.
        if (packet.getSlot() >= 0 && packet.getSlot() < 9) player.getInventory().setSelectedSlot(packet.getSlot());
    }

    public void handlePlayerCommand(ServerboundPlayerCommandPacket packet) {
        // Sprint actions do nothing here, while Minecraft sets the player sprinting or not.
        if (packet.action() == ServerboundPlayerCommandPacket.Action.START_FALL_FLYING && !player.tryToStartFallFlying()) {
            player.stopFallFlying();
        }
    }

    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        player.gameMode.handleBlockBreakAction(packet.pos(), packet.action(), packet.direction(), 320, packet.sequence());
    }

    public void handleInteract(ServerboundInteractPacket packet) {
        AABB reach = player.getBoundingBox().inflate(player.entityInteractionRange() + 1.0);
        for (Entity target : player.level().getEntities(player, reach, e -> e.getId() == packet.entityId())) {
            player.attack(target);
        }
    }
}
