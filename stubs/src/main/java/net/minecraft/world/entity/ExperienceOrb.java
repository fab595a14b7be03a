// Stand-in for Minecraft's ExperienceOrb: its touch repairs worn mending items with the XP and
// gives the rest to the player.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

/**
 * Each orb carries one value and is removed on its first pickup; Minecraft's orbs can hold a count
 * that is taken one at a time.
 */
public class ExperienceOrb extends Entity {
    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(EntityType.EXPERIENCE_ORB, level);
        this.value = value;
        setPos(x, y, z);
    }

    public int getValue() { return value; }

    @Override
    public void playerTouch(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || player.takeXpDelay > 0) return;
        player.takeXpDelay = 2;
        int left = repairPlayerItems(serverPlayer, value);
        if (left > 0) player.giveExperiencePoints(left);
        discard();
    }

    /** Repairs a random worn mending item with the XP; returns the XP left over. */
    private int repairPlayerItems(ServerPlayer player, int value) {
        Optional<ItemStack> found = EnchantmentHelper.getRandomItemWith(
                EnchantmentEffectComponents.REPAIR_WITH_XP, player, ItemStack::isDamaged);
        if (found.isEmpty()) return value;
        ItemStack stack = found.get();
        int durability = EnchantmentHelper.modifyDurabilityToRepairFromXp((ServerLevel) level(), stack, value);
        int repaired = Math.min(durability, stack.getDamageValue());
        stack.setDamageValue(stack.getDamageValue() - repaired);
        if (repaired <= 0) return value;
        int left = value - (int) Math.ceil((double) repaired * value / durability);
        return left > 0 ? repairPlayerItems(player, left) : 0;
    }
}
