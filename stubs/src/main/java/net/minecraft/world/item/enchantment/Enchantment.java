// Stand-in for Minecraft's Enchantment: the effect components it carries.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;

public final class Enchantment {
    private final Set<DataComponentType<?>> effects;

    public Enchantment(Set<DataComponentType<?>> effects) {
        this.effects = effects;
    }

    public boolean has(DataComponentType<?> effect) { return effects.contains(effect); }
}
