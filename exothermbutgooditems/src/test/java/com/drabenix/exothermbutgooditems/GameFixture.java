/*
 * Gives the tests their starting game. Each call to fabric() puts every GoodItemsConfig static
 * back to a fixed baseline and then starts a Fabric game in the given folder. neoForge() instead
 * starts a single NeoForge game lazily and hands the same game to every later caller. The stack
 * builders make shulker boxes and bundles whose contents are set directly through data components,
 * and damaged() changes the given stack in place.
 */
package com.drabenix.exothermbutgooditems;

import host.FabricHost;
import host.Game;
import host.NeoForgeHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;

/** Starts the stand-in game with the mod from the default settings, in a fresh game folder. */
final class GameFixture {
    private GameFixture() {}

    /**
     * Tests change these statics freely, so this must run before each game start; blockedItems is
     * cleared in place rather than replaced.
     */
    static void resetConfig() {
        GoodItemsConfig.vertical = false;
        GoodItemsConfig.autoRefill = true;
        GoodItemsConfig.autoSwap = true;
        GoodItemsConfig.autoSwapAt = 1;
        GoodItemsConfig.mendingMostDamaged = true;
        GoodItemsConfig.elytraAutoLand = true;
        GoodItemsConfig.smarterElytra = true;
        GoodItemsConfig.smarterElytraSensitivity = 50;
        GoodItemsConfig.autoSwitchMode = 0;
        GoodItemsConfig.autoToolMode = 0;
        GoodItemsConfig.autoWeaponMode = 0;
        GoodItemsConfig.autoAttack = false;
        GoodItemsConfig.pickupBlocker = false;
        GoodItemsConfig.blockedItems.clear();
    }

    static Game fabric(Path gameDir) {
        resetConfig();
        return FabricHost.start(gameDir);
    }

    private static Game neoForge;
    static Path neoForgeDir;

    /** NeoForge starts once per JVM, as in the game, so its tests share one game. */
    static Game neoForge() throws IOException {
        // The config is reset only on the first call, so later NeoForge tests see whatever values
        // an earlier test left.
        if (neoForge == null) {
            resetConfig();
            neoForgeDir = Files.createTempDirectory("exotherm-neoforge");
            neoForge = NeoForgeHost.start(neoForgeDir);
        }
        return neoForge;
    }

    static ItemStack shulker(ItemStack... items) {
        ItemStack box = new ItemStack(Items.SHULKER_BOX);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(items)));
        return box;
    }

    static ItemStack bundle(ItemStack... items) {
        ItemStack bundle = new ItemStack(Items.BUNDLE);
        bundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(Stream.of(items).map(ItemStackTemplate::fromStack).toList()));
        return bundle;
    }

    /**
     * Returns the very stack it was given, so a caller still holding the argument sees the damage
     * too.
     */
    static ItemStack damaged(ItemStack stack, int damage) {
        stack.setDamageValue(damage);
        return stack;
    }
}
