/*
 * Gives client code access to the private static list that orders key mapping categories.
 */
package com.drabenix.exothermbutgooditems.client.mixin;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accesses the private sort-order list in {@code KeyMapping.Category}.
 */
@Mixin(KeyMapping.Category.class)
@Environment(EnvType.CLIENT)
public interface CategorySortOrderAccessor {

    @Accessor("SORT_ORDER")
    static List<KeyMapping.Category> exotherm$sortOrder() {
        // Mixin swaps this body for the field read; reaching the throw means the accessor was not
        // applied.
        throw new AssertionError();
    }
}
