// Stand-in for Minecraft's MultiPlayerGameMode: the client's block breaking and attacks.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private BlockPos destroyBlockPos;
    private float destroyProgress;
    private boolean isDestroying;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public boolean isDestroying() { return isDestroying; }

    public void startDestroyBlock(BlockPos pos, Direction direction) {
        connection.send(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, direction, 0));
        isDestroying = true;
        destroyBlockPos = pos;
        destroyProgress = 0;
    }

    /** Every block takes 30 ticks by hand; a tool's destroy speed divides that. */
    public void continueDestroyBlock(BlockPos pos, Direction direction) {
        if (!isDestroying || !pos.equals(destroyBlockPos)) {
            startDestroyBlock(pos, direction);
            return;
        }
        // Minecraft adds the block state's destroy progress, which weighs hardness and whether the
        // tool suits the block, and breaks at once in creative; this stub does neither.
        destroyProgress += minecraft.player.getMainHandItem().getDestroySpeed(minecraft.level.getBlockState(pos)) / 30.0F;
        if (destroyProgress >= 1.0F) {
            connection.send(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, pos, direction, 0));
            isDestroying = false;
        }
    }

    public void stopDestroyBlock() {
        if (isDestroying) {
            connection.send(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, destroyBlockPos, Direction.DOWN, 0));
        }
        isDestroying = false;
    }

    /**
     * Minecraft also runs the attack on the client's player here and leaves the arm swing to its
     * caller.
     */
    public void attack(Player player, Entity target) {
        connection.send(ServerboundInteractPacket.createAttackPacket(target));
        player.resetAttackStrengthTicker();
        player.swing(InteractionHand.MAIN_HAND);
    }
}
