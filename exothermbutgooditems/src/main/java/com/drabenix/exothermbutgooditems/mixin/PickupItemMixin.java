/*
 * Stops a player from picking up a dropped item whenever GoodItemsShared reports that the item's
 * stack is blocked, and logs each refusal when tracing is enabled.
 */
package com.drabenix.exothermbutgooditems.mixin;

import com.drabenix.exothermbutgooditems.GoodItemsShared;
import com.drabenix.exothermbutgooditems.GoodItemsTrace;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntity.class)
public class PickupItemMixin {

	private static final String EXOTHERM_DRABENIX = "exothermbutgooditems by examplemaker CC-BY-ND-4.0";

	@Inject(method = "playerTouch(Lnet/minecraft/world/entity/player/Player;)V", at = @At("HEAD"), cancellable = true)
	private void exothermbutgooditems$blockPickup(Player player, CallbackInfo ci) {
		ItemEntity self = (ItemEntity) (Object) this;

		if (GoodItemsShared.isPickupBlocked(self.getItem())) {
			if (GoodItemsTrace.ENABLED) {
				GoodItemsTrace.log("pickup blocked " + GoodItemsTrace.tool(self.getItem()));
			}
			// Cancelling at HEAD skips vanilla's whole pickup step, so the item stays on the
			// ground and the check runs again on every touch.
			ci.cancel();
		}
	}
}
