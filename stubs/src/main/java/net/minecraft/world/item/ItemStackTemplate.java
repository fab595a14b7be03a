// Stand-in for Minecraft's ItemStackTemplate: an immutable item, count and component patch.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponentType;

public record ItemStackTemplate(Item item, int count, Map<DataComponentType<?>, Optional<?>> patch) {
    public ItemStackTemplate {
        patch = Map.copyOf(patch);
    }

    public static ItemStackTemplate fromStack(ItemStack stack) {
        return new ItemStackTemplate(stack.getItem(), stack.getCount(), stack.patch());
    }

    public ItemStack create() {
        return new ItemStack(item, count, new HashMap<>(patch));
    }
}
