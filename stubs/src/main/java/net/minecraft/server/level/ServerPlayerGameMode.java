// Stand-in for Minecraft's ServerPlayerGameMode: the player's game type and block breaking.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private boolean isDestroyingBlock;
    private BlockPos destroyPos;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    public void changeGameModeForPlayer(GameType type) { gameModeForPlayer = type; }

    public boolean isDestroyingBlock() { return isDestroyingBlock; }

    /** Starting a break on a block; creative breaks at once, others finish with the stop action. */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction direction,
                                       int maxBuildHeight, int sequence) {
        switch (action) {
            case START_DESTROY_BLOCK -> {
                if (gameModeForPlayer == GameType.CREATIVE) {
                    destroyBlock(pos);
                } else {
                    isDestroyingBlock = true;
                    destroyPos = pos;
                }
            }
            case STOP_DESTROY_BLOCK -> {
                // Breaks on any matching stop with no check of time spent, where Minecraft wants
                // the break to be nearly done.
                if (isDestroyingBlock && pos.equals(destroyPos)) destroyBlock(pos);
                isDestroyingBlock = false;
            }
            case ABORT_DESTROY_BLOCK -> isDestroyingBlock = false;
            default -> { }
        }
    }

    public boolean destroyBlock(BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        if (state.isAir()) return false;
        // Drops nothing and wears the held item by one in every mode, where Minecraft drops loot
        // and spares tools in creative.
        player.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        player.getMainHandItem().hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        return true;
    }
}
