/*
 * Reserves menu button ids at or above GoodItemsShared.SORT_BASE for the mod's own signals and
 * routes them to GoodItemsShared on the server.
 */
package com.drabenix.exothermbutgooditems.mixin;

import com.drabenix.exothermbutgooditems.GoodItemsShared;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerMenu.class)
public class MenuButtonSignalMixin {

    @Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
    private void exothermbutgooditems$onSignal(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        // Button ids from 1000000 upwards carry the mod's own signals
        if (id < GoodItemsShared.SORT_BASE) return;
        // Only the server acts on a signal; a client-side player just gets the cancel below.
        if (player instanceof ServerPlayer serverPlayer) {
            GoodItemsShared.handleMenuSignal(serverPlayer, id);
        }
        // Setting a result at HEAD cancels vanilla's clickMenuButton, so a signal id never reaches
        // the menu's own button handling.
        cir.setReturnValue(true);
    }
}
