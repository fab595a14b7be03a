// Stand-in for Minecraft's Options: the key mappings, loaded from options.txt in the game folder.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, KeyMapping.Category.INVENTORY);
    public KeyMapping[] keyMappings = {keyAttack, keyUse, keyJump, keyShift, keyInventory};
    private final Path optionsFile;

    public Options(Minecraft minecraft, Path gameDirectory) {
        this.optionsFile = gameDirectory.resolve("options.txt");
        load();
    }

    /** Reads the saved binding of each mapping in keyMappings. */
    public void load() {
        // Only lines starting with key_ are read here, and an unreadable file throws
        // UncheckedIOException; Minecraft reads every option and logs a failed load instead of
        // throwing.
        if (Files.exists(optionsFile)) {
            try {
                for (String line : Files.readAllLines(optionsFile)) {
                    if (!line.startsWith("key_")) continue;
                    int colon = line.lastIndexOf(':');
                    String name = line.substring(4, colon);
                    for (KeyMapping mapping : keyMappings) {
                        if (mapping.getName().equals(name)) mapping.setKey(InputConstants.getKey(line.substring(colon + 1)));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        KeyMapping.resetMapping();
    }

    /**
     * Only the key lines are written, replacing the whole file, and a failed write throws;
     * Minecraft saves all of its options and logs a failed save.
     */
    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : keyMappings) lines.add("key_" + mapping.getName() + ":" + mapping.getKey().getName());
        try {
            Files.write(optionsFile, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Binds a mapping to a key, as the controls screen does, and saves. */
    public void setKey(KeyMapping mapping, InputConstants.Key key) {
        mapping.setKey(key);
        KeyMapping.resetMapping();
        save();
    }
}
