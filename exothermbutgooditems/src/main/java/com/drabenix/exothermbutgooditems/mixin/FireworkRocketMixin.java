/*
 * When a firework rocket is used while the player wears an elytra in inventory slot 38 and is not
 * already gliding, starts gliding before the rocket's normal use runs, provided the player is on
 * the ground or, as a server player, recently swapped to the elytra.
 */
package com.drabenix.exothermbutgooditems.mixin;

import com.drabenix.exothermbutgooditems.GoodItemsShared;
import com.drabenix.exothermbutgooditems.GoodItemsTrace;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FireworkRocketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FireworkRocketItem.class)
public class FireworkRocketMixin {

    /**
     * Injects at HEAD without cancelling, so the original use still runs after gliding is started.
     */
    @Inject(method = "use", at = @At("HEAD"))
    private void exotherm$ensureGlideForRocket(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(Items.FIREWORK_ROCKET)) return;

        // Check chestplate slot (slot 38) for elytra.
        ItemStack chest = player.getInventory().getItem(38);
        if (!chest.is(Items.ELYTRA)) return;

        if (player.isFallFlying()) return;

        // Only server players are checked for a recent swap; for any other player recent stays
        // false and the ground check alone decides.
        boolean recent = false;
        if (player instanceof ServerPlayer sp) {
            recent = GoodItemsShared.recentlySwappedToElytra(sp);
        }
        if (!recent && !player.onGround()) return;

        GoodItemsShared.ensureGliding(player);
        if (GoodItemsTrace.ENABLED) {
            GoodItemsTrace.log("rocket boost glide");
        }
    }
}
