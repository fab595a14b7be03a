/*
 * Gives Mod Menu a factory that builds this mod's settings screen.
 */
package com.drabenix.exothermbutgooditems.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Mod Menu integration: opens the settings screen.
 */
@Environment(EnvType.CLIENT)
public final class ExothermButGoodItemsModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The parent screen is ignored, and each call builds a fresh GoodItemsScreen.
        return parent -> new GoodItemsScreen();
    }
}
