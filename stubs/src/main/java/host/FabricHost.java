// Stand-in host: Fabric Loader's start. It reads fabric.mod.json, calls the main and then the
// client entrypoints, builds the client (whose Options.load() runs) and the integrated server.
package host;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class FabricHost {
    private FabricHost() {}

    public static Game start(Path gameDir) {
        FabricLoader.start(gameDir);
        for (String name : ModMetadata.fabricEntrypoints("main")) ((ModInitializer) create(name)).onInitialize();
        for (String name : ModMetadata.fabricEntrypoints("client")) ((ClientModInitializer) create(name)).onInitializeClient();
        return Game.create(new Minecraft(gameDir));
    }

    /** Mod Menu's config button: the modmenu entrypoint's factory makes the screen. */
    public static Screen openModMenuConfig(Game game) {
        Screen parent = game.client.gui.screen();
        for (String name : ModMetadata.fabricEntrypoints("modmenu")) {
            Screen screen = ((ModMenuApi) create(name)).getModConfigScreenFactory().create(parent);
            if (screen != null) {
                game.client.gui.setScreen(screen);
                return screen;
            }
        }
        return null;
    }

    static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't create entrypoint " + className, e);
        }
    }
}
