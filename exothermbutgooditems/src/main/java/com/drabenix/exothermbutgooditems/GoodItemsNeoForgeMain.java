/*
 * NeoForge entry point: it points the config at the loader's config folder, loads the settings,
 * and hands the end of every server tick to the shared tick handler.
 */
package com.drabenix.exothermbutgooditems;

import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod("exothermbutgooditems")
public final class GoodItemsNeoForgeMain {
    private static final String EXOTHERM_DRABENIX = "exothermbutgooditems by example-author CC-BY-ND-4.0";

    public GoodItemsNeoForgeMain(IEventBus modBus, ModContainer container) {
        // If the reflective lookup fails, init is skipped and the config falls back to its own
        // folder detection.
        try {
            Class<?> fmlPaths = Class.forName("net.neoforged.fml.loading.FMLPaths");
            Object cfgDir = fmlPaths.getField("CONFIGDIR").get(null);
            Path path = (Path) cfgDir.getClass().getMethod("get").invoke(cfgDir);
            GoodItemsConfig.init(path);
        } catch (ReflectiveOperationException ignored) {}
        // Runs after init so the file is read from the chosen folder.
        GoodItemsConfig.load();
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
            GoodItemsShared.onEndServerTick(event.getServer());
        });
        GoodItemsShared.LOGGER.info(
            "[EXOTHERM-BUT-GOODITEMS] loaded, hover a slot and hit R to sort it"
        );
    }
}
