/*
 * Compacts and sorts a slot range of a container in place. Partial stacks with the same item and
 * components are merged, then ordered by item id and by descending count, and written back row by
 * row or, optionally, column by column.
 */
package com.drabenix.exothermbutgooditems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class InventorySorter {
    private InventorySorter() {}

    /**
     * The range runs from start up to but not including end.
     */
    public static void sortRange(Container container, int start, int end, boolean vertical) {
        List<ItemStack> merged = new ArrayList<>();
        for (int i = start; i < end; i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) continue;
            for (ItemStack existing : merged) {
                if (stack.isEmpty()) break;
                if (existing.getCount() >= existing.getMaxStackSize()) continue;
                if (ItemStack.isSameItemSameComponents(existing, stack)) {
                    int space = existing.getMaxStackSize() - existing.getCount();
                    int move = Math.min(space, stack.getCount());
                    existing.grow(move);
                    // shrink acts on the stack taken from the slot, but every slot in the range is
                    // overwritten below.
                    stack.shrink(move);
                }
            }
            // Each slot adds at most one entry, so merged never holds more entries than the range
            // has slots.
            if (!stack.isEmpty()) merged.add(stack.copy());
        }

        merged.sort(Comparator
            .comparing((ItemStack stack) -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())
            .thenComparingInt((ItemStack stack) -> -stack.getCount()));

        int size = end - start;
        for (int p = 0; p < size; p++) {
            int k = p;
            // Column order applies only to a whole number of nine-wide rows, and only when there
            // is more than one row. With 27 slots (3 rows), slot 1 gets entry 3 and slot 9 gets
            // entry 1, so entries run down each column; slots past the last entry are emptied.
            if (vertical && size % 9 == 0 && size > 9) {
                int rows = size / 9;
                k = (p % 9) * rows + (p / 9);
            }
            container.setItem(start + p, k < merged.size() ? merged.get(k) : ItemStack.EMPTY);
        }
        container.setChanged();
    }
}
