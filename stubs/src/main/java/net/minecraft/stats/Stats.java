// Stand-in for Minecraft's stat types.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

/**
 * Two stat types only, not registered as in Minecraft.
 */
public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>("used");
    public static final StatType<Item> ITEM_PICKED_UP = new StatType<>("picked_up");

    private Stats() {}
}
