/*
 * Compacts and orders the slots from start up to but not including end of any container. Stacks
 * with the same item and components are merged into as few full stacks as possible. They are then
 * sorted by item registry id, with larger stacks first, and written back from start onward.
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

    public static void sortRange(Container container, int start, int end) {
        List<ItemStack> sorted = new ArrayList<>();

        // Merge stacks of the same item into as few full stacks as possible
        for (int i = start; i < end; i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) continue;

            for (ItemStack existing : sorted) {
                if (stack.isEmpty()) break;
                // Example with a 64-item stack size: slots holding 40 and 30 give a copy of 40
                // first. The 30 then moves 24 into it, so the list ends with 64 and 6.
                if (existing.getCount() < existing.getMaxStackSize()
                        && ItemStack.isSameItemSameComponents(existing, stack)) {
                    int space = existing.getMaxStackSize() - existing.getCount();
                    int move = Math.min(space, stack.getCount());
                    existing.grow(move);
                    stack.shrink(move);
                }
            }
            if (!stack.isEmpty()) {
                // A copy is stored so that growing list entries never changes a stack still in the
                // container.
                sorted.add(stack.copy());
            }
        }

        // Order by item id, larger stacks first
        sorted.sort(
                Comparator.comparing((ItemStack stack) -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())
                        .thenComparingInt(stack -> -stack.getCount())
        );

        // Merging can leave fewer stacks than slots, so every slot past the sorted list is set to
        // EMPTY.
        for (int i = start; i < end; i++) {
            int index = i - start;
            container.setItem(i, index < sorted.size() ? sorted.get(index) : ItemStack.EMPTY);
        }

        container.setChanged();
    }
}
