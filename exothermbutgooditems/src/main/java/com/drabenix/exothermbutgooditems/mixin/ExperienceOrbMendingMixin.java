package com.drabenix.exothermbutgooditems.mixin;

import com.drabenix.exothermbutgooditems.MendingHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ExperienceOrb.class)
public class ExperienceOrbMendingMixin {

    /**
     * Replaces the orb's repair step: MendingHelper spends the XP on mending items anywhere in the
     * inventory, nested stacks and the ender chest, and the orb gives the leftover to the player.
     */
    @Inject(method = "repairPlayerItems", at = @At("HEAD"), cancellable = true)
    private void exotherm$repairAllMending(ServerPlayer player, int amount, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(MendingHelper.repairAllMending(player, amount));
    }
}
