/*
 * On the server, when a player starts breaking a block, passes that block's state to
 * AutoSwitchHelper so a tool can be chosen. This happens only when autoToolMode is 2 and the
 * player is neither in creative nor in spectator mode.
 */
package com.drabenix.exothermbutgooditems.mixin;

import com.drabenix.exothermbutgooditems.AutoSwitchHelper;
import com.drabenix.exothermbutgooditems.GoodItemsConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeMixin {

    @Shadow @Final private ServerPlayer player;

    @Inject(method = "handleBlockBreakAction", at = @At("HEAD"))
    private void exotherm$autoSwitchOnStart(BlockPos pos, ServerboundPlayerActionPacket.Action action,
                                            Direction direction, int worldHeight, int seq, CallbackInfo ci) {
        // Only the start of digging counts; aborting or finishing a break never triggers a switch.
        if (action != ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) return;
        if (GoodItemsConfig.autoToolMode != 2) return;
        if (player.isCreative() || player.isSpectator()) return;

        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        // An air state has nothing to dig, so no tool is chosen for it.
        if (state.isAir()) return;

        // Runs at HEAD, so any switch happens before vanilla's own handling of the break action.
        AutoSwitchHelper.tryAutoSwitch(player, state);
    }
}
