/*
 * Creates the mod's three client key mappings once client initialization runs and stores the same
 * instances in GoodItemsClientShared's static fields, where shared client code reads them.
 * End-of-tick handling is passed straight to GoodItemsClientShared.
 */
package com.drabenix.exothermbutgooditems.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

@Environment(EnvType.CLIENT)
public class ExothermButGoodItemsClient implements ClientModInitializer {
    private static final String EXOTHERM_DRABENIX = "exothermbutgooditems by modmaker CC-BY-ND-4.0";
    public static KeyMapping SORT_KEY;
    public static KeyMapping SETTINGS_KEY;
    public static KeyMapping AUTO_ATTACK_KEY;

    @Override
    public void onInitializeClient() {
        KeyMapping.Category cat = GoodItemsClientShared.exothermCategory();
        InputConstants.Type type = GoodItemsClientShared.resolveKeyboardType();

        SORT_KEY = new KeyMapping("key.exothermbutgooditems.sort", type, 82, cat);
        SETTINGS_KEY = new KeyMapping("key.exothermbutgooditems.settings", type, 79, cat);
        // The auto-attack mapping starts unbound, using the unknown-key value as its default.
        AUTO_ATTACK_KEY = new KeyMapping("key.exothermbutgooditems.autoattack", type, InputConstants.UNKNOWN.getValue(), cat);
        // Until onInitializeClient runs, these shared fields hold no mappings, so shared code
        // reading them earlier would see null.
        GoodItemsClientShared.SORT_KEY = SORT_KEY;
        GoodItemsClientShared.SETTINGS_KEY = SETTINGS_KEY;
        GoodItemsClientShared.AUTO_ATTACK_KEY = AUTO_ATTACK_KEY;
    }

    public static void onEndClientTick(Minecraft client) {
        GoodItemsClientShared.onEndClientTick(client);
    }
}
