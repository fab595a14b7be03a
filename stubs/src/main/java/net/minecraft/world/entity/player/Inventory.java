// Stand-in for Minecraft's player Inventory: 41 slots (0-8 hotbar, 9-35 main, 36-39 armor with 38
// the chest, 40 offhand) and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public final Player player;
    private int selected;

    public Inventory(Player player) {
        super(41);
        this.player = player;
    }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("not a hotbar slot: " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() { return getItem(selected); }

    public int getFreeSlot() {
        for (int i = 0; i < 36; i++) if (getItem(i).isEmpty()) return i;
        return -1;
    }

    /** Merges the stack into matching stacks, then into free slots; true if any of it went in. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack have = getItem(i);
            if (!have.isEmpty() && ItemStack.isSameItemSameComponents(have, stack) && have.getCount() < have.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), have.getMaxStackSize() - have.getCount());
                have.grow(move);
                stack.shrink(move);
            }
        }
        int free;
        while (!stack.isEmpty() && (free = getFreeSlot()) != -1) {
            int move = Math.min(stack.getCount(), stack.getMaxStackSize());
            setItem(free, stack.copyWithCount(move));
            stack.shrink(move);
        }
        if (stack.getCount() != before) setChanged();
        return stack.getCount() != before;
    }
}
