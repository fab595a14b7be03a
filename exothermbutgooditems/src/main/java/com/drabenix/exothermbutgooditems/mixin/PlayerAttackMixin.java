/*
 * Before a player's attack is handled, hands the attack target to AutoSwitchHelper, but only when
 * autoWeaponMode is 2 and the player is neither in creative nor in spectator mode.
 */
package com.drabenix.exothermbutgooditems.mixin;

import com.drabenix.exothermbutgooditems.AutoSwitchHelper;
import com.drabenix.exothermbutgooditems.GoodItemsConfig;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerAttackMixin {

    @Inject(method = "attack", at = @At("HEAD"))
    private void exotherm$autoSwitchForAttack(Entity target, CallbackInfo ci) {
        if (GoodItemsConfig.autoWeaponMode != 2) return;
        Player self = (Player) (Object) this;
        if (self.isCreative() || self.isSpectator()) return;
        // A null or dead target never triggers a switch.
        if (target == null) return;
        if (!target.isAlive()) return;
        AutoSwitchHelper.tryAutoSwitchForEntity(self, target);
    }
}
