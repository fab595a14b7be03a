// Stand-in for Minecraft's ItemEntity: a stack on the ground that a touching player picks up.
package net.minecraft.world.entity.item;

import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The stack never moves, merges or despawns here, unlike Minecraft's item entities; tick only
 * counts down the pickup delay.
 */
public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack item) { this.item = item; }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
    }

    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay > 0) return;
        ItemStack stack = getItem();
        int before = stack.getCount();
        var picked = stack.getItem();
        if (player.getInventory().add(stack)) {
            player.awardStat(Stats.ITEM_PICKED_UP.get(picked), before - stack.getCount());
            if (stack.isEmpty()) discard();
        }
    }
}
