package com.drabenix.exothermbutgooditems;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

/**
 * Fabric entry point. Every static method below delegates to GoodItemsShared.
 */
public class ExothermButGoodItems implements ModInitializer {

    private static final String EXOTHERM_DRABENIX = "exothermbutgooditems by example-dev CC-BY-ND-4.0";

    public static final String MOD_ID = "exothermbutgooditems";
    public static final Logger LOGGER = GoodItemsShared.LOGGER;

    /**
     * Menu-signal ids. handleMenuSignal treats SWAP_ID as a swap request and sort ids as sort
     * requests.
     */
    public static final int SORT_BASE = GoodItemsShared.SORT_BASE;
    public static final int SWAP_ID = GoodItemsShared.SWAP_ID;

    @Override
    public void onInitialize() {
        // Point the config at Fabric's config directory before the first load.
        try {
            // The loader is reached through reflection. If any lookup fails, init is skipped and
            // load still runs.
            Class<?> fabricLoader = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Object instance = fabricLoader.getMethod("getInstance").invoke(null);
            Path dir = (Path) instance.getClass().getMethod("getConfigDir").invoke(instance);
            GoodItemsConfig.init(dir);
        } catch (ReflectiveOperationException ignored) {
        }
        // Must come after init so the first load reads from the directory set there.
        GoodItemsConfig.load();
        LOGGER.info("[EXOTHERM-BUT-GOODITEMS] loaded, hover a slot and hit R to sort it");
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /** Menu-signal id requesting a sort of the given container slot. */
    public static int sortSignal(int slotIndex) {
        return GoodItemsShared.sortSignal(slotIndex);
    }

    /**
     * Dispatch a C2S menu-signal (sort id or SWAP_ID) for the player's open menu.
     */
    public static void handleMenuSignal(ServerPlayer player, int id) {
        // Ids other than a sort id or SWAP_ID are left to GoodItemsShared to handle.
        GoodItemsShared.handleMenuSignal(player, id);
    }

    /** Per-tick server work; see {@link GoodItemsShared#onEndServerTick}. */
    public static void onEndServerTick(MinecraftServer server) {
        GoodItemsShared.onEndServerTick(server);
    }

    /** Sort the open container for the given slot index. */
    public static void onSortSignal(ServerPlayer player, int slotIndex) {
        GoodItemsShared.onSortSignal(player, slotIndex);
    }

    /** Whether the auto-switch-to-elytra swap was just performed (see GoodItemsShared). */
    public static boolean recentlySwappedToElytra(ServerPlayer player) {
        return GoodItemsShared.recentlySwappedToElytra(player);
    }

    /** Report that the auto-switch-to-elytra swap was performed (see GoodItemsShared). */
    public static void markElytraSwap(ServerPlayer player) {
        GoodItemsShared.markElytraSwap(player);
    }

    /**
     * See {@link GoodItemsShared#ensureGliding}.
     */
    public static void ensureGliding(Player player) {
        GoodItemsShared.ensureGliding(player);
    }
}
