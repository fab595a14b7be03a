// Stand-in for Minecraft's EnchantmentHelper: effect lookups and the mending repair amount.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        for (Holder<Enchantment> enchantment : stack.getEnchantments().levels().keySet()) {
            if (enchantment.value().has(effect)) return true;
        }
        return false;
    }

    /** Mending repairs 2 durability per XP point. */
    public static int modifyDurabilityToRepairFromXp(ServerLevel level, ItemStack stack, int xp) {
        // Gives 0 without the effect, where Minecraft returns xp unchanged; the level goes unused.
        return has(stack, EnchantmentEffectComponents.REPAIR_WITH_XP) ? xp * 2 : 0;
    }

    /** A random equipped stack carrying the effect and passing the filter. */
    public static Optional<ItemStack> getRandomItemWith(DataComponentType<?> effect, LivingEntity entity, Predicate<ItemStack> filter) {
        List<ItemStack> found = new ArrayList<>();
        // Scans every slot; Minecraft checks only slots the enchantment applies in.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (has(stack, effect) && filter.test(stack)) found.add(stack);
        }
        return found.isEmpty() ? Optional.empty() : Optional.of(found.get(entity.getRandom().nextInt(found.size())));
    }
}
