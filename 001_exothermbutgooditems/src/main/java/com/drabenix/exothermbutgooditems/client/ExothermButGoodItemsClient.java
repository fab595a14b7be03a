/*
 * Registers, on the client, the sort key mapping under its own category, bound to R by default.
 * Both are static fields, so they are registered when the class is initialized, and
 * onInitializeClient has nothing left to do.
 */
package com.drabenix.exothermbutgooditems.client;

import com.drabenix.exothermbutgooditems.ExothermButGoodItems;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public class ExothermButGoodItemsClient implements ClientModInitializer {
    /**
     * Java runs static initializers in order, so the category must be declared before SORT_KEY.
     */
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(ExothermButGoodItems.id("sorting"));

    public static final KeyMapping SORT_KEY = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                    "key.exothermbutgooditems.sort",
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_R,
                    CATEGORY
            )
    );

    @Override
    public void onInitializeClient() {
    }
}
