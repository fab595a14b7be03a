// Stand-in for Minecraft's enchantment effect component types.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;

public final class EnchantmentEffectComponents {
    /**
     * Object-typed here; Minecraft's carry specific value types.
     */
    public static final DataComponentType<Object> REPAIR_WITH_XP = new DataComponentType<>("repair_with_xp");
    public static final DataComponentType<Object> PREVENT_ARMOR_CHANGE = new DataComponentType<>("prevent_armor_change");

    private EnchantmentEffectComponents() {}
}
