// Stand-in for Minecraft's player Inventory: 41 slots (0-8 hotbar, 9-35 main, 36-39 armor with 38
// the chest, 40 offhand) and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(41, ItemStack.EMPTY);
    private int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    @Override
    public int getContainerSize() { return items.size(); }

    @Override
    public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    @Override
    public void setChanged() { timesChanged++; }

    public int getTimesChanged() { return timesChanged; }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("not a hotbar slot: " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() { return items.get(selected); }

    public int getFreeSlot() {
        for (int i = 0; i < 36; i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** Merges the stack into matching stacks, then into free slots; true if any of it went in. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack have = items.get(i);
            if (!have.isEmpty() && ItemStack.isSameItemSameComponents(have, stack) && have.getCount() < have.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), have.getMaxStackSize() - have.getCount());
                have.grow(move);
                stack.shrink(move);
            }
        }
        int free;
        while (!stack.isEmpty() && (free = getFreeSlot()) != -1) {
            int move = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(free, stack.copyWithCount(move));
            stack.shrink(move);
        }
        if (stack.getCount() != before) setChanged();
        return stack.getCount() != before;
    }
}
