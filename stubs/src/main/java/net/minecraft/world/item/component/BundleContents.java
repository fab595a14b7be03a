// Stand-in for Minecraft's BundleContents: the templates of the stacks a bundle holds.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStackTemplate;

public record BundleContents(List<ItemStackTemplate> items) {
    public static final BundleContents EMPTY = new BundleContents(List.of());

    public BundleContents {
        items = List.copyOf(items);
    }

    public boolean isEmpty() { return items.isEmpty(); }
}
