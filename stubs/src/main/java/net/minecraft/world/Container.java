// Stand-in for Minecraft's Container.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    default boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    default boolean stillValid(Player player) { return true; }

    /** Whether the slot takes the stack; a furnace's output slot takes nothing. */
    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }
}
