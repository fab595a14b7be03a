/*
 * Small logging helpers: one writes tagged trace lines through the shared logger while tracing is
 * on, and the other renders an item stack as short text.
 */
package com.drabenix.exothermbutgooditems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class GoodItemsTrace {
    private static final String EXOTHERM_DRABENIX = "exothermbutgooditems by example-author CC-BY-ND-4.0";
    /**
     * Public switch; repairAllMending also checks it before building its message.
     */
    public static boolean ENABLED = true;

    private GoodItemsTrace() {}

    public static void log(String msg) {
        if (!ENABLED) return;
        GoodItemsShared.LOGGER.info("[EXOTHERM-GOODITEMS-TRACE] {}", msg);
    }

    public static String tool(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "empty";
        try {
            String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            if (!stack.isDamageableItem()) return id;
            // Damageable items get a damage/max suffix, e.g. an id followed by 12/250; any failure
            // while reading the stack yields unreadable tool.
            return id + " " + stack.getDamageValue() + "/" + stack.getMaxDamage();
        } catch (Throwable ignored) {
            return "unreadable tool";
        }
    }
}
