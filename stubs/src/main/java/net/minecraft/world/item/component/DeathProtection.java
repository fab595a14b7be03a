// Stand-in for Minecraft's DeathProtection: on use, clears the effects and applies its own.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record DeathProtection(List<MobEffectInstance> deathEffects) {
    public static final DeathProtection TOTEM_OF_UNDYING = new DeathProtection(List.of(
            new MobEffectInstance("regeneration", 900, 1),
            new MobEffectInstance("absorption", 100, 1),
            new MobEffectInstance("fire_resistance", 800, 0)));

    public void applyEffects(ItemStack stack, LivingEntity entity) {
        // Always clears all effects first; Minecraft clears only through a listed consume effect.
        entity.removeAllEffects();
        for (MobEffectInstance effect : deathEffects) entity.addEffect(effect);
    }
}
